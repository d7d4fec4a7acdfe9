package common.MathNodes;

/**
 * container for variable name and value assigned to it - to be used in parsing the list of values.
 */
public class VarValue {
    public VarValue(String varName, NumType val){this.varName = varName; this.val = val;}
	public String varName;
	public NumType val;

	// cuts the variable name at the first underscore
	public VarValue trimSuffix() {
		int index = varName.indexOf("_");
		if (index >= 0)
			varName = varName.substring(0, index);
		return this;
	}
}
