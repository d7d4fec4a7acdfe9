/*
 * Node for Euler's number: it prints as "e", equals any node whose isE is true, clones to a new E
 * with the same ID and evaluates to NumType.E. EvalWith ignores the variable values and defers to
 * Eval.
 */
package common.MathNodes;

import java.util.HashMap;

public class E extends BaseNode{

	  public E(String ID){super(ID, NodeType.E);}
	
	@Override
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
        // The offset is recorded before "e" is appended.
        positions.put(this.getID(), sb.length());
	  sb.append("e");
	  
	}

	  public boolean isEqual(INode node){return (node!= null && node.isE());}
	  
	  public boolean isEquivalent(INode node){
		  return isEqual(node);
	  }

	  public INode BuildChains() {
		return this;}
		  public void flipSign(){}
	  
	  public INode Clone(){
		  E e = new E(m_strID);
		  
		  return e;
	  }
	  

	@Override
	public int findInFlatStringInner(INode node) {
		// Always reports the node as not found.
		return -1;
	}

	  public NumType getNumTypeValue(){
	    return NumType.E;
	  }
	  
	@Override
		public boolean doINeedBracesText (INode par){
			return false;
		}

	  
	@Override
	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
		 return Eval();
	}

	
}
