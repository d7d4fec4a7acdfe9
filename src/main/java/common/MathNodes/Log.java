/*
 * Logarithm with a base, where the left operand is the base and the right is the argument, printed
 * as log_base(argument).
 */
package common.MathNodes;

import common.Utilities.Utils;

public class Log extends BinaryOp {


	public Log() {
		super(null, NodeType.log, null,null);
	}
	public Log(INode left, INode right) {
		super(null, NodeType.log, left, right);
	}
	public Log(String ID, INode left, INode right) {
		super(ID, NodeType.log, left, right);
	}


	public NodeType GetNodeType() {
		return NodeType.log;
	}


	public String GetOpString() {
		return "log";
	}


	/**
	 * Computes log10(x)/log10(b): base 2 and argument 8 give 0.90309/0.30103 = 3. With no base,
	 * the argument value comes back unchanged; with no argument, the base value does.
	 */
	public NumType BinEval(NumType lval, NumType rval) {
		if (lval==null)
			return rval;
		else if (rval==null)
			rval = lval;
		else
			rval = new NumType( Utils.log10(rval.Value)/Utils.log10(lval.Value) );
		return rval;
	}
	
	public INode BuildChains()
	{
		// Yields null instead of a chain.
		return null;
	}
    public String toFlatString()
    {
        return "log_"+GetLeft().toFlatString()+"("+GetRight().toFlatString()+")";
    }

    public boolean doINeedBracesText(INode par) {
        return false;
    }

}
