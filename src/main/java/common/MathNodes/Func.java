/*
 * Named function node with one argument, reported under the single func type whatever its name. It
 * has no numeric value: Eval always throws EvalNonNumericException, and EvalWith just calls Eval.
 */
package common.MathNodes;

public class Func extends UnaryOp {

	String m_strName = null;

	public Func(String Name) {
		super(null, NodeType.func);
		m_strName = Name;
	}

	public Func(String Name, INode l) {
		super(null, NodeType.func, l);
		m_strName = Name;
	}

	public Func(String ID, String Name, INode left) {
		super(ID, NodeType.func, left);
		m_strName = Name;
	}

	public String GetOpString() {
		return m_strName;
	}

	public NumType Eval() throws EvalNonNumericException {
		throw new EvalNonNumericException();

	}

	public INode Clone() {
		// The name is set on the clone here so the copy prints the same function name.
		INode c = super.Clone();
		((Func) c).SetName( m_strName);
		return c;
	}

	/**
	 * Every function reports the func node type, whatever its name.
	 */
	public NodeType GetNodeType() {
		return NodeType.func;
	}

	public String GetName() {
		return m_strName;
	}

	public void SetName(String name) {
		m_strName = name;
	}


    /* (non-Javadoc)
     * @see common.MathNodes.INode#EvalWith(common.MathNodes.VarValue[])
     */
    public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
        // Variable values change nothing, so this throws just as Eval does.
        return Eval();
    }

}
