/*
 * Fixed set of marking kinds with codes and names. Each constant registers itself in a shared list
 * as it is created, and parse searches that list by name.
 */
package common.Engine;

import java.util.Vector;

public class enumMarkingType {
	private static Vector<enumMarkingType> values;
	
	/**
	 * Static initializers run in textual order, so this block must stay above the constants;
	 * otherwise the constructor would add to a null list.
	 */
	static
	{
		values = new Vector<enumMarkingType>();
	}
	
	public static final enumMarkingType Default = new enumMarkingType(0,"Default");
	/**
	 * Codes skip 1, so a code is not the constant's position in the list.
	 */
	public static final enumMarkingType MoveSide = new enumMarkingType(2,"MoveSide");
	public static final enumMarkingType Calculate = new enumMarkingType(3,"Calculate");
	public static final enumMarkingType Assign = new enumMarkingType(4,"Assign");
	public static final enumMarkingType Tzimtzum = new enumMarkingType(5,"Tzimtzum");
	public static final enumMarkingType Solved = new enumMarkingType(6,"Solved");
	public static final enumMarkingType AddEquations = new enumMarkingType(7,"AddEquations");
	public static final enumMarkingType SubtractEquations = new enumMarkingType(8,"SubtractEquations");
	public static final enumMarkingType OpenBraces = new enumMarkingType(9,"OpenBraces");
	public static final enumMarkingType Split = new enumMarkingType(10,"Split");
	public static final enumMarkingType Collect = new enumMarkingType(11,"Collect");
	public static final enumMarkingType XMarking = new enumMarkingType(12,"XMarking");
	
	/**
	 * The default name is always replaced in the constructor.
	 */
	private String name = "Uninitialized";
	private int val;
	private enumMarkingType(int val,String name) {
		this.val = val;
		this.name = name;
		values.add(this);
	}
	
	public int getValue() {
		return val; 
	}
	
	public String toString() {
		return name;
	}
	
	/**
	 * Matches names ignoring case, e.g. "solved" returns Solved; a null or unmatched string
	 * returns null.
	 */
	public static enumMarkingType parse(String str)
	{
		if (str!=null) {
			for(int i=0;i<values.size();i++)
				if (str.equalsIgnoreCase(values.get(i).name))
					return values.get(i);
		}
		
		return null;
	}
}
