/*
 * Defines three fixed constants, Success, Fail and Cancel, through a private constructor. Each
 * carries a name, which toString returns, and a number from 0 to 2.
 */
package common.Utilities;

public class enumClosureRes {
	public static final enumClosureRes Success = new enumClosureRes("Success", 0);
	public static final enumClosureRes Fail = new enumClosureRes("Fail", 1);
	public static final enumClosureRes Cancel = new enumClosureRes("Cancel", 2);
	
	private enumClosureRes(String name, int val){
		this.name = name;
		this.val = val;
	}
	
	private String name;
	private int val;
	
	@Override
	public String toString(){
		return this.name;
	}

}
