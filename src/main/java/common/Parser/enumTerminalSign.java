/*
 * Defines the fixed set of token kinds as shared static instances made through a private
 * constructor, used like an enum and compared by identity with ==. Each carries a name, returned
 * by toString, and a display text, returned by getText, which Terminal.toString prints for bare
 * sign terminals.
 */
package common.Parser;

public class enumTerminalSign {
	
	/**
	 * Terminal.toString prints str, not this empty text, for None and Edited terminals.
	 */
	public static enumTerminalSign None = 
			new enumTerminalSign("None", "");
	public static enumTerminalSign Plus = 
			new enumTerminalSign("Plus", "+");
	public static enumTerminalSign Minus = 
			new enumTerminalSign("Minus", "-");
	public static enumTerminalSign Times = 
			new enumTerminalSign("Times", "*");
	public static enumTerminalSign Frac = 
			new enumTerminalSign("Frac", "/");
	public static enumTerminalSign FracBasic = 
			new enumTerminalSign("FracBasic", "\u00f7");
	public static enumTerminalSign Equal = 
			new enumTerminalSign("Equal", "=");
	
	public static enumTerminalSign Lt = 
			new enumTerminalSign("Lt", "<");
	public static enumTerminalSign Gt = 
			new enumTerminalSign("Gt", ">");
	/**
	 * The display text stays '<=' even when Termer read the token from '≤'; Ge works the same way.
	 */
	public static enumTerminalSign Le = 
			new enumTerminalSign("Le", "<=");
	public static enumTerminalSign Ge = 
			new enumTerminalSign("Ge", ">=");
	public static enumTerminalSign Neq = 
			new enumTerminalSign("Neq", "!=");

	public static enumTerminalSign Exp = 
			new enumTerminalSign("Exp", "^");
	public static enumTerminalSign Ln = 
			new enumTerminalSign("Ln", "ln");
	
	public static enumTerminalSign LeftBrace = 
			new enumTerminalSign("LeftBrace", "(");
	public static enumTerminalSign RightBrace = 
			new enumTerminalSign("RightBrace", ")");
	
	public static enumTerminalSign Sin = 
			new enumTerminalSign("Sin", "sin");
	public static enumTerminalSign Cos = 
			new enumTerminalSign("Cos", "cos");
	public static enumTerminalSign Tan = 
			new enumTerminalSign("Tan", "tan");
	public static enumTerminalSign Cot = 
			new enumTerminalSign("Cot", "cot");
	public static enumTerminalSign ArcSin = 
			new enumTerminalSign("ArcSin", "asin");
	public static enumTerminalSign ArcCos = 
			new enumTerminalSign("ArcCos", "acos");
	public static enumTerminalSign ArcTan = 
			new enumTerminalSign("ArcTan", "atan");
	
	/**
	 * Shows 'log' though Termer consumes 'log_' for this sign.
	 */
	public static enumTerminalSign Log = 
			new enumTerminalSign("Log", "log");
	
	public static enumTerminalSign E = 
			new enumTerminalSign("E", "e");
	public static enumTerminalSign I = 
			new enumTerminalSign("I", "i");
	
	public static enumTerminalSign Pi = 
			new enumTerminalSign("Pi", "pi");

	/**
	 * Termer maps both 'sqrt' and '√' here, and getText gives '√' for either.
	 */
	public static enumTerminalSign Sqrt = 
			new enumTerminalSign("Sqrt", "√");

	public static enumTerminalSign Sqr = 
			new enumTerminalSign("Sqr","²");
	
	public static enumTerminalSign Abs = 
			new enumTerminalSign("Abs", "|");
	public static enumTerminalSign Percent = 
			new enumTerminalSign("Percent", "%");
	
	public static enumTerminalSign LeftCurl = 
			new enumTerminalSign("LeftCurl", "{");
	public static enumTerminalSign RightCurl = 
			new enumTerminalSign("RightCurl", "}");
	
	public static enumTerminalSign Edited = 
			new enumTerminalSign("Edited", "L");
			
	
	private String name;
	private String txt;
	
	private enumTerminalSign(String name, String txt)
	{
		this.name = name;
		this.txt = txt;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Times and Frac fetch their text from the MathNodes classes on each call, so their stored '*'
	 * and '/' are never returned; every other sign returns its stored text.
	 */
	public String getText()
	{		
		return (this == Times ? common.MathNodes.Times.getOpString() : (this == Frac ? common.MathNodes.Frac.getSign() : this.txt));
	}	
	
}
