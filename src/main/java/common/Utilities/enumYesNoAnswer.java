/*
 * Holds three shared answer constants, YES, NO and Unknown, made through a private constructor;
 * toString returns each label.
 */
package common.Utilities;

public class enumYesNoAnswer {
	
	public static enumYesNoAnswer YES = new enumYesNoAnswer("Yes");
	public static enumYesNoAnswer NO = new enumYesNoAnswer("No");
	public static enumYesNoAnswer Unknown = new enumYesNoAnswer("Unknown");
	
	private enumYesNoAnswer(String name){
		this.name = name;
	}
	
	private String name;	
	
	@Override
	public String toString(){
		return this.name;
	}
}
