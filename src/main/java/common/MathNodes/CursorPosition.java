/*
 * Holds the text of a formula edit box and a cursor offset into it, and rebuilds the parsed
 * EditBoxNode tree after every change. createParentNode tokenizes txt with Termer, wraps the
 * terminals in a root EditBoxNode and runs NodeParser.miniParse. addKey and setText change txt or
 * cursorPos and then call it, so parentNode follows the text. Backspacing over a nested box takes
 * two presses: the first records its root in markedForDel, and the second removes its text.
 * getLeftPos and getRightPos step to the nearest offset that isLegalPos accepts, and the static
 * EditBoxNode.activeNode is shared with EditBoxNode.
 */
package common.MathNodes;

import common.Engine.MathEngine;
import common.MathDisplay.AbsGraphics.IBuilderLineLabel;
import common.Parser.NodeParser;
import common.Parser.ParsedStringStatus;
import common.Parser.Termer;
import common.Parser.Terminal;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.HashMap;
import java.util.Vector;

public class CursorPosition {
	  
	  
	  /**
	   * createParentNode runs while txt is still null, so the first tree is built from null text
	   * with a span of length 0.
	   */
	  public CursorPosition(int fontNum, IBuilderLineLabel bll)
	  {
	    this.fontNum = fontNum;
	    ID = Utils.GetNextID();
	    this.bll = bll;
	    createParentNode(fontNum);
	  }
	  
	  public PointF pos = new PointF(0,0);
	  private String txt = null;
	  private HashMap<String, Integer> positions = null;
	  private String ID = null;
	  public boolean showCursor = false;
	  public int cursorPos;
	  public EditBoxNode parentNode;
	  public Terminal currentT;
	  public EditBoxNode currentNode;
	  public IBuilderLineLabel bll = null;
	  public int fontNum;
	  public INode markedForDel = null;
	  
	  public String getText(){return txt;}
	  public void setText(String txt)
	  {
	    this.txt = txt;
	    // Setting text puts the cursor at the end, e.g. "ab" gives cursorPos 2.
	    if(txt != null)this.cursorPos = txt.length();
	    createParentNode(fontNum);
	  }
	  
	  
	  
	  public final void createParentNode(int fontNumber)
	  {
	    // This is checked before the rebuild because the rebuild replaces parentNode. If the
	    // active box belonged to this cursor, activeNode is then moved to the new inner box that
	    // contains cursorPos.
	    boolean activeNodeIsInside = EditBoxNode.activeNode != null && EditBoxNode.activeNode.cursorPosition ==  this;
	        
	    Vector<Terminal> terminals  = Termer.Termin(txt, new ParsedStringStatus(txt, false, cursorPos ,0), false, this);
	    this.parentNode = new EditBoxNode(txt, 0, (txt==null? 0 : txt.length() ) , this, terminals);
	    this.parentNode.getDisplay().setFontNum(fontNumber);
	    NodeParser.miniParse(terminals, this);
	        
	    if (activeNodeIsInside)
	    {
	      EditBoxNode.activeNode = parentNode.getInnerNodeContaining(cursorPos);
	    }
	  } 
	      
	  
	  
	  /**
	   * Returns the start offset of node n: it first scans e's direct terminals and returns the
	   * matching terminal's posInString, then recurses into every EditBoxNode found inside
	   * terminal nodes, accepting a recursive result only when it is greater than zero; otherwise
	   * it returns -1.
	   */
	  private int findStart(EditBoxNode e, INode n)
	  {
	    int pos = 0;
	    for (int i = 0; i < e.terminals.size(); i++)
	    {
	      Terminal t = e.terminals.get(i);
	      if (t.node != null)
	      {
	        if (t.node == n)return t.posInString; 
	        pos += t.node.toFlatString().length();
	      }
	      else
	      {
	        pos += t.getLen();
	      }
	    }
	    // not a direct terminal: search the nested edit boxes
	    for (int i = 0; i < e.terminals.size(); i++)
	    {
	      Terminal t = e.terminals.get(i);
	      if (t.node != null){INode[] nodes = MathEngine.findIn(t.node , NodeType.EditBoxNode);
	      for (int n2 = 0; n2<nodes.length;n2++)
	      {
	        int findStart = findStart((EditBoxNode)nodes[n2], n);
	        if (findStart>0)return findStart;
	      }
	      }
	    }
	    
	    return -1;
	  }
	  
	  
	  public boolean addKey(String ch)
	  {
	    boolean res = false;
	    
	    // The innermost box holding the cursor becomes current and the shared activeNode; if no
	    // box contains the cursor, nothing changes and false is returned.
	    currentNode = parentNode.getInnerNodeContaining(cursorPos);
	    if(currentNode == null)
	    {
	      currentNode = this.parentNode.getInnerNodeContaining(cursorPos);
	      return res;
	    }
	    EditBoxNode.activeNode = currentNode;
	    // Offset relative to the start of the box; 0 means the cursor sits at the box's left edge.
	    int posInNode = cursorPos - currentNode.from;
	    if (ch.equalsIgnoreCase("\b"))
	    {
	      if (posInNode > 0)//we are not on the left most pos. 
	      {
	        // Multi-character tokens that end right before the cursor are removed whole, tried in
	        // this order; "asin(" is tested before "sin(" so it is deleted entirely rather than
	        // leaving "a".
	        if (deleteIfPossible("x^2")){}
            else if (deleteIfPossible("asin(")){}
            else if (deleteIfPossible("acos(")){}
            else if (deleteIfPossible("atan(")){}
            else if (deleteIfPossible("sin(")){}
            else if (deleteIfPossible("cos(")){}
            else if (deleteIfPossible("tan(")){}
            else if (deleteIfPossible("cot(")){}
            else if (deleteIfPossible("sin2(")){}
            else if (deleteIfPossible("cos2(")){}
            else if (deleteIfPossible("tan2")){}
            else if (deleteIfPossible("ln(")){}
            else if (deleteIfPossible("log(")){}
            else if (deleteIfPossible("^(")){}
            else if (deleteIfPossible("sqrt(")){}
            else if (deleteIfPossible("root(")){}
            else if (deleteIfPossible("^(2)")){}
            else if (deleteIfPossible("log_")){}
	        else if (deleteIfPossible("^2")){}
	        else if (posInNode > 0 ) 
	        {
	            // A '}' before the cursor means the cursor is just after a nested box, so that
	            // box's root node and its start offset are looked up.
	            if (txt.charAt(cursorPos - 1) == '}') {
	              EditBoxNode insideNode = this.parentNode.getInnerNodeContaining(cursorPos -1 );
	              INode root = insideNode.getRoot();
	              int start = findStart(this.parentNode, root);
	              // Two-step delete: when the root is already marked, the text from its start (one
	              // position earlier for an EditBoxNode root) up to the cursor is cut, or
	              // everything before the cursor when start is below 1.
	              if (root == markedForDel)
	              {
	                if (start < 1)
	                {
	                  txt = txt.substring(cursorPos);
	                }
	                else
	                {
	                  if (root.is(NodeType.EditBoxNode))start--;
	                  txt = txt.substring(0, start) + txt.substring(cursorPos);
	                }
	                cursorPos = Math.max(start, 0);
	                createParentNode(fontNum);
	              }
	              else
	              {
	                markedForDel = root;
	              }
	            } else {
	              // A plain character is removed one position before the cursor, and the cursor
	              // steps left.
	              if (cursorPos > 0) {
	                txt = txt.substring(0, cursorPos - 1) + txt.substring(cursorPos);
	              }
	              cursorPos--;
	              createParentNode(fontNum);
	            }
	        }
	        else res = true;
	      }


	      else if (posInNode != 0)//delete the previous key.
	      {
	          // Reached only when posInNode is negative. It uses the same mark-then-delete rule,
	          // but the cursor moves back by the width (to - from) of the box found at
	          // cursorPos-1.
	          EditBoxNode b = this.parentNode.getInnerNodeContaining(cursorPos -1);
	          if (b != null)
	          {
	            INode root = b.getRoot();
	            int start = findStart(this.parentNode, root);
	            if (root == markedForDel)
	            {
	              if (start >= 0 )
	              {
	                txt = txt.substring(0, start) + txt.substring(cursorPos);
	              }
	              cursorPos -= b.to - b.from;
	              createParentNode(fontNum);
	            }
	            else
	            {
	              markedForDel = root;
	            }
	          }
	      }
	    } 

	    else//any other key typed, but delete
	    {
	      // Inserts ch at the cursor; a cursor at or past the end, or a negative cursor, appends
	      // instead.
	      if (cursorPos >= txt.length())
	      {
	        txt = txt + ch ;   
	      }
	      else if (cursorPos>=0)
	      {
	        txt =   txt.substring(0,cursorPos) + ch  +  txt.substring(cursorPos);
	      }
	      else 
	      {
	        txt = txt + ch;
	      }
	      // If the inserted text contains "{}", the cursor lands between the braces so that typing
	      // fills the new box, e.g. "sqrt{}" typed at 0 gives ind 4 and cursor 5. Otherwise the
	      // cursor moves past the inserted text.
	      int ind = ch.indexOf("{}");
	      if (ind < 0)
	      {
	        cursorPos = cursorPos + ch.length();
	      }
	      else
	      {
	        cursorPos += ind+1;
	      }

	      createParentNode(fontNum);
	    }
	    return res;
	  }

	  
	  /**
	   * Removes digit when it matches the text just before the cursor, ignoring case, moves the
	   * cursor back by its length and rebuilds. For example, "2sin(" with cursor 5 and "sin("
	   * becomes "2" with cursor 1.
	   */
	  private boolean deleteIfPossible(String digit)
	  {
	    int txtLen = digit.length();
        if (cursorPos >= digit.length() && cursorPos >= txtLen && txt.substring(cursorPos - txtLen, cursorPos).equalsIgnoreCase(digit)) 
        {
          txt = txt.substring(0, cursorPos - txtLen) + txt.substring(cursorPos);
          cursorPos-=txtLen;
          createParentNode(fontNum);                        
          return true;
        }
        else
        {
          return false;
        }
	  }

	  
	  /**
	   * Returns up to count characters before the cursor, first clamping cursorPos to the text
	   * length. For "abcd" with cursor 4 and count 2 the result is "cd"; with cursor 1 it is "a";
	   * null text gives "".
	   */
	  public String getPrevChars(int count)
	  {
	    String res = null;
	    String str = this.getText();
	    if(str==null)return "";
	    int len = str.length();
	    if (this.cursorPos > len)this.cursorPos = len;
	    if (this.cursorPos > count)
	    {
	      res = str.substring(this.cursorPos-count, this.cursorPos);
	    }
	    else if (this.cursorPos > 0)
	    {
	      res = str.substring(0, this.cursorPos);
	    }
	    else res = "";
	    return res;
	  }

	  
	  /**
	   * An offset is legal when it lies within the text and the terminal found there in the
	   * innermost box is absent or is plain text, so offsets inside node terminals are rejected.
	   */
	  public boolean isLegalPos(int pos)
	  {
	    boolean res = false;
	    if (pos >= 0 && getText() != null && pos <= getText().length()){
	      EditBoxNode e = parentNode.getInnerNodeContaining(pos);
	      Terminal t = e.findTerminal(pos);
	      if (t == null)res = true;
	      else if (t.node == null)res = true;
	    }
	    
      return res;
	  }
 

	  /**
	   * Scans right from cursorPos+1 (a cursor of -1 counts as the end) for the first legal
	   * offset, or returns -1 when none is found.
	   */
	  public int getRightPos()
	  {
	    if (this.txt != null)
	    {
	      int p = this.cursorPos;
	      if (p==-1)p=this.txt.length();
	      p++;
	      while (p <= this.txt.length())
	      {
	        if (isLegalPos(p))return p;
	        p++;
	      }
	      return -1;
	    }
	    else return -1;
	  }


	  /**
	   * Scans left, testing offsets only while they are above 0; offset 0 is returned when nothing
	   * legal is found.
	   */
	  public int getLeftPos()
	  {
	    if (this.txt != null)
	    {
	      int p = this.cursorPos;
	      if (p==-1)p=this.txt.length();
	      p--;
	      while (p > 0)
	      {
	        if (isLegalPos(p))return p;
	        p--;
	      }
	      return 0;
	    }
	    else return 0;
	  }
	  
	}
