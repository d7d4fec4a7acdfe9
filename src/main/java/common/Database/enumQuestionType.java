/*
 * Question type constants identified only by their name string, which toString returns; parse maps
 * text back to a constant through a private lookup array.
 */
package common.Database;

public class enumQuestionType
{
	public static enumQuestionType Numeric_Simplify = new enumQuestionType("Numeric_Simplify");
	public static enumQuestionType Numeric_Solve = new enumQuestionType("Numeric_Solve");
	public static enumQuestionType Flash_Numeric_Simplify = new enumQuestionType("Flash_Numeric_Simplify");
	public static enumQuestionType Flash_Numeric_Solve = new enumQuestionType("Flash_Numeric_Solve");
	public static enumQuestionType Faded_Flash_Numeric_Simplify = new enumQuestionType("Faded_Flash_Numeric_Simplify");	
	public static enumQuestionType Faded_Flash_Numeric_Solve= new enumQuestionType("Faded_Flash_Numeric_Solve");
	public static enumQuestionType Text_Write = new enumQuestionType("Text_Write");	
	public static enumQuestionType Text_Solve = new enumQuestionType("Text_Solve");
	public static enumQuestionType Instructions = new enumQuestionType("Instructions");
	
	String val = null;
	
	/**
	 * Lists every constant for parse to search; a new constant must be added here too or parse
	 * will never return it.
	 */
	private static enumQuestionType[] values = new enumQuestionType[] {
		Numeric_Simplify,Numeric_Solve,Flash_Numeric_Simplify,
		Flash_Numeric_Solve, Faded_Flash_Numeric_Simplify,
		Faded_Flash_Numeric_Solve,Text_Write,Text_Solve,Instructions
	};

	private enumQuestionType(String val)
	{
		this.val = val;
	}

	public String toString()
	{
		return val;
	}

	/**
	 * Case-insensitive match, e.g. "text_solve" gives Text_Solve; null input or an unknown name
	 * gives null, so callers must check the result.
	 */
	public static enumQuestionType parse(String str)
	{
		if (str == null)
			return null;

		for (int i=0; i < values.length; i++)
		{
			if (str.equalsIgnoreCase(values[i].toString()))
				return values[i];
		}
		return null;
	}

}
