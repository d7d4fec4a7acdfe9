/*
 * Editable box node covering the span from..to of a CursorPosition's text and holding the parsed
 * terminals of that span. setText re-tokenizes with Termer and NodeParser.miniParse, and
 * getInnerNodeContaining descends through terminals, child nodes and chain sons to the deepest box
 * whose range contains an offset. CursorPosition uses that search to place and move the cursor.
 * toFlatString wraps the contents in braces.
 */
package common.MathNodes;

import common.Parser.NodeParser;
import common.Parser.ParsedStringStatus;
import common.Parser.Termer;
import common.Parser.Terminal;

import java.util.HashMap;
import java.util.Vector;

public class EditBoxNode extends BaseNode
{

  public int from = 0;
  public int to = 0;
  private String txt = null;
  private boolean textChanged = false;
  public Vector<Terminal> terminals = new Vector<Terminal>();
  public CursorPosition cursorPosition;
  /**
   * Static and shared by every instance: the box currently holding the cursor, set by
   * CursorPosition.
   */
  public static EditBoxNode activeNode = null;
  
  public EditBoxNode(String txt, int from, int to, CursorPosition cursorPosition)
  {
    super(null, NodeType.EditBoxNode);
    this.cursorPosition = cursorPosition;
    setText(txt, from, to);
  }

  /**
   * Takes terminals that are already parsed and skips re-tokenizing, as
   * CursorPosition.createParentNode does.
   */
  public EditBoxNode(String txt, int from, int to, CursorPosition cursorPosition, Vector<Terminal> terminals)
  {
    super(null, NodeType.EditBoxNode);
    this.txt = txt;
    this.from = from;
    this.to = to;
    this.cursorPosition = cursorPosition;
    this.terminals = terminals;
  }

  public boolean getTextChanged(){return textChanged;}
  public void setTextChanged(boolean val){ textChanged = val; }
  
  public void setText(String txt, int from, int to)
  {
    
    System.out.println("setText: txt=" + txt + " from="+from+" to="+to);

    // Pushes differing text into the cursor position, which rebuilds that cursor's parent tree
    // before this box recomputes its own terminals.
    if (cursorPosition.getText().compareTo(txt) != 0){
    	cursorPosition.setText(txt);
    }
    
    this.from = from;
    this.to = to;
    String str;
    // The span is from..to when to lies inside the text, from to the end otherwise, or the whole
    // text when from is negative.
    if (from >= 0 && to < txt.length()){str = txt.substring(from, to);}
    else if (from >= 0){str = txt.substring(from);}
    else {str = txt;}
    
    terminals  = Termer.Termin(txt, new ParsedStringStatus(str, false, -1 ,from), false,this.cursorPosition);
    NodeParser.miniParse(terminals, cursorPosition);
    
    // Flags the update for readers of getTextChanged.
    textChanged = true;
          
    
    
  }

  /**
   * Returns the flattened brace form built from the terminals, not the stored txt.
   */
  public String getText()
  {
    return toFlatString();
  }
  
  /**
   * Returns the last terminal that starts before posInText, or at it when that terminal is plain
   * text; a node terminal starting exactly there stops the scan. At the box end, null replaces the
   * last terminal, and null is also returned when there are no terminals.
   */
  public Terminal findTerminal(int posInText)
  {
    if (terminals == null || terminals.size()==0) return null;
    Terminal res = null;
    for (int i=0; i< terminals.size(); i++)
    {
      Terminal t = terminals.get(i);
      if (t.posInString > posInText || (  t.posInString == posInText && t.node != null)  )break;
      res = t;
    }
    if (res == terminals.get(terminals.size()-1) && posInText == this.to)res= null;
    
    return res;
  }
  
  /**
   * When pos is within from..to inclusive, terminals are tried in order and the first nested box
   * found ends the loop; otherwise this box is returned, and null when pos is out of range. With a
   * box 0..10 holding an inner box 3..6, pos 4 gives the inner box and pos 8 gives this one.
   */
  public EditBoxNode getInnerNodeContaining(int pos)
  {
    EditBoxNode res = null;
    if (this.from <= pos && this.to >= pos){
      EditBoxNode tmp = null;
      if (terminals != null)
      {
        for (int i=0; i<terminals.size() && tmp == null; i++)
        {
          Terminal t = terminals.get(i); 
          if (t.node != null && t.node.is(NodeType.EditBoxNode)){
            tmp = ((EditBoxNode)t.node).getInnerNodeContaining(pos);
            if (tmp != null)res = tmp;
          }
          else if (t.node != null)
          {
            tmp = getInnerNodeContaining(t.node, pos);
            if (tmp != null)res = tmp;
          }
        }
      }
      
      if (res == null)res = this;
    }
    
    
    return res;
  }
  
  /**
   * Depth-first search through left, then right, then chain sons, returning the first EditBoxNode
   * that claims pos, or null.
   */
  private EditBoxNode getInnerNodeContaining(INode node, int pos){
    EditBoxNode res = null;
    if (node == null)return res;
    else if (node.is(NodeType.EditBoxNode))
    {
      res = ((EditBoxNode)node).getInnerNodeContaining(pos);
    }
    else 
    {
      if (node.GetLeft() != null)
      {
        res = getInnerNodeContaining(node.GetLeft(), pos);
        if (res != null)return res;
      }
      if (node.GetRight() != null)
      {
        res = getInnerNodeContaining(node.GetRight(), pos);
        if (res != null)return res;
      }
      if (node instanceof ChainOp)
      {
        ChainOp chain = (ChainOp)node;
        for (int i=0; i<chain.sons.length; i++)
        {
          res = getInnerNodeContaining(chain.sons[i].node, pos);
          if (res != null)return res;
        }
      }
      return null;
      
    }
    
    
    return res;
  }

  
  @Override
	 public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
		    positions.put(this.getID(), sb.length());
		
		    sb.append("{");

		    if (this.terminals != null && this.terminals.size()>0)
		    {
		    Terminal t;
		    for (int i=0; i<terminals.size(); i++)
		    {
		      t = terminals.get(i);
		      if (t.node != null) {
		    	  // Each terminal's ID maps to its start offset; node terminals print their own
		    	  // flat string, and text terminals print str or the sign's text.
		    	  positions.put(t.node.getID(), sb.length());
		        sb.append( t.node.toFlatString());
		      }
		      else {
		    	  positions.put(t.getID(), sb.length());
		        if (t.str == null){sb.append( t.terminalSign.getText());}
		        else{sb.append( t.str);}
		      }
		    }
		    }
		    
	    sb.append("}");
		  }

	  private String getInsideText()
	  {
	    
	    // Returns null for any out-of-range or reversed bounds.
	    if (txt == null || from < 0 || to < 0 || from > txt.length() || to > txt.length() || from > to)return null;
	    else return txt.substring(from,to);
	  }

	@Override
	public int findInFlatStringInner(INode node) {
		return -1;
	}

	
	
	@Override
		public boolean doINeedBracesText (INode par){
			return false;
		}
	


	  public NumType EvalWith(VarValue[] values)throws EvalNonNumericException{
		    throw new EvalNonNumericException();
		  }
	
	  /**
	   * Both ends are inclusive.
	   */
	  public boolean cursorIsInside(){return this.from <= this.cursorPosition.cursorPos && this.to >= this.cursorPosition.cursorPos;}
	  
	/**
	 * Parses the flat text and returns a node only when exactly one results.
	 */
	public INode getNode() {
		INode[] res = NodeParser.Parse(this.getText());
		if (res==null || res.length != 1)return null;
		return res[0];
	}

	/**
	 * Empty when there are no terminals, or every terminal has no non-empty str and its node is
	 * itself an empty box, e.g. "{{}}".
	 */
	public boolean isEmpty() {
		if (this.terminals.isEmpty())return true;
		for (int i=0; i<this.terminals.size(); i++){
			Terminal t = this.terminals.get(i);
			if (t.str !=null && t.str.length()>0)return false;
			if (t.node != null){
				if (!t.node.is(NodeType.EditBoxNode))return false;
				if (!((EditBoxNode)t.node).isEmpty())return false;
				
			}
		}
		return true;
	}
	  
	  
	}
