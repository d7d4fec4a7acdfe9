/*
 * The imaginary unit i as a leaf node. It prints as "i", equals any other i node, keeps its ID
 * when cloned, and refuses numeric evaluation by throwing EvalNonNumericException.
 */
package common.MathNodes;

import java.util.HashMap;

public class I extends BaseNode {

    public I() {
        super(null, NodeType.I);
    }
    public I(String ID) {
        super(ID, NodeType.I);
    }
    @Override
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions)
    {
        // Records where this node starts in the flat string, keyed by its ID, before writing its
        // text.
        positions.put(getID(), sb.length());
        sb.append("i");
    }

    @Override
	public boolean isEqual(INode node) {
        return (node!=null && node.isI());
    }
    @Override
	public boolean isEquivalent(INode node) {
        return isEqual(node);
    }

	public INode BuildChains() {
        return this;        
    }
    
    public void flipSign() {
        
    }
    public INode Clone() {
        I left=new I(m_strID);
        return left;
    }

    @Override
    public int findInFlatStringInner(INode node) {
        // Returns position 0 only for another i node and -1 for anything else.
        if (node.GetNodeType()==NodeType.I) {
              return 0;
        }
        else {
            return -1;
        }
    }

    public boolean doINeedBracesText(INode par) {
        return false;        
    }

	/* (non-Javadoc)
	 * @see common.MathNodes.INode#EvalWith(common.MathNodes.VarValue[])
	 */
	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
		throw new EvalNonNumericException();
	}
 
	
}
