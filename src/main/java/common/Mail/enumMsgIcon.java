/*
 * Hand-built enumeration of message icons. Each constant registers itself in a shared list when it
 * is created, and the two parse methods search that list by number or by case-insensitive name,
 * falling back to None.
 */
package common.Mail;

import java.util.Vector;

public class enumMsgIcon {
	
	private enumMsgIcon(String n, int v){
		name = n;
		val = v;
		values.add(this);
	}
	
	String name;
	int val;	
	
	public String toString(){
		return name;
	}
	
	public int getVal(){
		return val;
	}
	
	public static enumMsgIcon parse(int v){
		for(int i = 0; i < values.size(); i++)
			if (values.get(i).getVal() == v)
				return values.get(i);	
		return None;
	}
	
	public static enumMsgIcon parse(String s){
		for(int i = 0; i < values.size(); i++)
			if (values.get(i).toString().equalsIgnoreCase(s))
				return values.get(i);	
		return None;
	}
	
	/**
	 * Must stay declared before the constants, since static fields initialize in text order and
	 * the constructor adds to this list.
	 */
	static Vector<enumMsgIcon> values = new Vector<enumMsgIcon>();
	public static final enumMsgIcon None = new enumMsgIcon("None", 0);
	public static final enumMsgIcon Present = new enumMsgIcon("Present", 1);
	public static final enumMsgIcon Question = new enumMsgIcon("Question", 2);
	public static final enumMsgIcon Virgil = new enumMsgIcon("Virgil", 3);
	public static final enumMsgIcon VirgilDisappointed = new enumMsgIcon("VirgilDisappointed", 4);	
}
