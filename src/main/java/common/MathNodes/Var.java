package common.MathNodes;

import java.util.HashMap;

public class Var extends BaseNode {
	private String m_strName = null;
	
	// if it is a constant variable that we would allow to be assigned certain values.
	private boolean m_bCanAssign = false;

	public String getName() {
		return m_strName;
	}

	public void setName(String name) {
		m_strName = name;
	}
	
	public void setCanAssign(boolean val) {
		m_bCanAssign=val;
	}
	public boolean getCanAssign() {
		return m_bCanAssign;
	}

    public Var(String Name, String ID)
    {
    	super(ID, NodeType.var);
		m_strName = Name;
		m_bCanAssign = false;

    }
	public void toFlatString(StringBuilder sb, HashMap<String, Integer> positions) {
		positions.put(this.getID(), sb.length());
		sb.append(this.m_strName);
	}
	public boolean isEqual(INode node) {
		// Names are compared case-sensitively here, while EvalWith matches them ignoring case.
		return  (node != null && node.isVar() && ((Var) node).getName().compareTo(m_strName) == 0);
	}
	public boolean isEquivalent(INode node) {
		return isEqual(node);
	}
	
	public INode BuildChains() {
		return this;
	}
	
	/**
	 * Deliberately does nothing; a variable's sign is never flipped.
	 */
	public void flipSign() {
		//lets not flip the sign of the variable!!!
	} 
	
	public INode Clone() {
		// The copy keeps the name and ID; the assign flag returns to its default false.
		Var v = new Var(m_strName, this.m_strID);
		return v;
	}

	@Override
	public int findInFlatStringInner(INode node) {
		return -1;
	}

	@Override
	public boolean doINeedBracesText(INode par) {
		return false;
	}

	public NumType EvalWith(VarValue[] values) throws EvalNonNumericException {
		for (int i=0; i < values.length; i++) {
			// An entry with no name matches any variable, so entry order decides which value is
			// used.
			if (values[i].varName == null) // we treat not defined var as matching anything
				return values[i].val;
			if (values[i].varName.equalsIgnoreCase(m_strName))
				return values[i].val;
		}
		// Thrown when no entry matches; a null values array fails before this on its length.
		throw new EvalNonNumericException();
	}
}
