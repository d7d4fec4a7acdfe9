/*
 * Shared base for the comparison nodes (=, ≥, >, ≤, <), which start with no operands and are never
 * numeric, one or zero. Its static helpers rebuild a comparison from an existing node's type. One
 * keeps the same relation and the other mirrors it, and both return null when the node is null or
 * is not a comparison.
 */
package common.MathNodes;

public abstract class EqualityOp  extends BinaryOp {
	
	public EqualityOp(String ID, NodeType type) {
		// Both operands start null and are attached later by subclasses or callers.
		super(ID, type, null, null);
	}
	
	
	public boolean isNumeric() {
        return false;
    }

    public boolean isOne() {
        return false;
    }

    public boolean isZero() {
        return false;
    }

    /**
     * Returns the variable under a plain negation, or null. Three shapes are accepted: a minus
     * node with no left and a Var on the right, a PlusMinusChain with exactly one son that is
     * Minus on a Var, or a TimesFracChain with exactly one Times son that passes this check again
     * recursively. For example, "-x" yields x, while "y-x" yields null because its minus node has
     * a left operand.
     */
    private Var isMinusVar(INode subtree) {
        Var var=null;
        if(subtree!=null) {
            if (subtree.GetNodeType()==NodeType.minus &&
                subtree.GetLeft() == null &&
                subtree.GetRight()!=null && subtree.GetRight().isVar() ) 
            {
                var=(Var)subtree.GetRight();
            }
            else if (subtree.GetNodeType()==NodeType.PlusMinusChain) {
                PlusMinusChain chain = (PlusMinusChain)subtree;
                if (chain.sons.length>1)
                    return var;
                if (chain.sons[0].op==Op.Minus && chain.sons[0].node.isVar()) 
                    return (Var)chain.sons[0].node;
            }
            else if (subtree.GetNodeType()==NodeType.TimesFracChain) {
                TimesFracChain chain = (TimesFracChain)subtree;
                if (chain.sons.length>1)
                    return var;
                if (chain.sons[0].op==Op.Times) 
                    var=isMinusVar(chain.sons[0].node);
            }
            
            
        }
        return var;
    }


    /**
     * Maps the node's type to a new node of the same relation over the given operands, so a ≥ node
     * gives Ge(left, right).
     */
    public static INode equalityOpLike(INode node, INode left, INode right) {
        BinaryOp BO=null;
        if (node!=null) {
            if (node.GetNodeType() == NodeType.equal)
                    BO = new Eq(left,right);
            else if (node.GetNodeType() == NodeType.ge)
                    BO = new Ge(left,right);
            else if (node.GetNodeType() == NodeType.gt)
                    BO = new Gt(left,right);
            else if (node.GetNodeType() == NodeType.le)
                    BO = new Le(left,right);
            else if (node.GetNodeType() == NodeType.lt)
                    BO = new Lt(left,right);
        }
        return BO;
    }
    /**
     * Mirrors the direction: ≥ becomes ≤, > becomes <, and = stays. Rebuilding a ≥ b with the
     * operands swapped, as (b, a), gives b ≤ a, which states the same relation.
     */
    public static INode equalityOpOpposite(INode node, INode left, INode right) {
        BinaryOp BO=null;
        if (node!=null) {
            if (node.GetNodeType() == NodeType.equal)
                    BO = new Eq(left,right);
            else if (node.GetNodeType() == NodeType.ge)
                    BO = new Le(left,right);
            else if (node.GetNodeType() == NodeType.gt)
                    BO = new Lt(left,right);
            else if (node.GetNodeType() == NodeType.le)
                    BO = new Ge(left,right);
            else if (node.GetNodeType() == NodeType.lt)
                    BO = new Gt(left,right);
        }
        return BO;
    }
    
}
