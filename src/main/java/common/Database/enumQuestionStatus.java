/*
 * Five question status constants with numeric values 0 to 4 and lowercase names.
 */
package common.Database;

public class enumQuestionStatus {

	public static enumQuestionStatus created = new enumQuestionStatus(0,"created");
	public static enumQuestionStatus unsolved = new enumQuestionStatus(1,"unsolved");
	public static enumQuestionStatus solved = new enumQuestionStatus(2,"solved");
	public static enumQuestionStatus synced = new enumQuestionStatus(3,"synced");
	public static enumQuestionStatus shown = new enumQuestionStatus(4,"shown");
	
	private int val = 0;
	private String name = null;

	private enumQuestionStatus(int val,String name)
	{
		this.val = val;
		this.name = name;
	}

	public int getValue()
	{
		return val;
	}

	/**
	 * Compares against each constant's value in turn; e.g. 2 gives solved, while any number
	 * outside 0 to 4 gives null.
	 */
	public static enumQuestionStatus parse(int val)
	{
		return val == created.val ? created : val == unsolved.val ? unsolved : val == solved.val ? solved : val == synced.val ?synced : val == shown.val ? shown : null;
	}
	
	public String toString()
	{
		return name;
	}
}
