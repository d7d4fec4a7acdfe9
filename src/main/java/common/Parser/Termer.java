/*
 * Splits a line of math text into a flat Vector of Terminal tokens, left to right. Termin keeps
 * its progress in the shared ParsedStringStatus: it reads leftToParse, passes each token's length
 * to advance, sets error on failure, and matches cursorPos against each token to record in
 * CursorPosition which token holds the text cursor. Each pass tries fixed operator and function
 * prefixes first, then a number, then a variable, and the character tests at the bottom serve
 * those last checks.
 */
package common.Parser;

import common.MathNodes.CursorPosition;
import common.MathNodes.Divide;
import common.MathNodes.E;
import common.MathNodes.EditBoxNode;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.I;
import common.MathNodes.INode;
import common.MathNodes.MathSettings;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Pi;
import common.MathNodes.Times;
import common.MathNodes.Var;
import common.Utilities.Utils;

import java.util.Vector;

public class Termer  {
	
	/**
	 * With termNumbers true, digits become Num nodes and an unknown character sets status.error;
	 * with it false, each digit, dot or unknown character becomes a one-character None terminal
	 * whose str holds it. On error the tokens read so far are returned, so callers must check
	 * status.error, not the vector.
	 */
	public static Vector<Terminal> Termin(String strText, ParsedStringStatus status, boolean termNumbers, CursorPosition cursorPosition) {
		status.error = false;
		Vector<Terminal> res = new Vector<Terminal>();

		if (strText == null || strText.length() == 0)
			return res;
		
		status.leftToParse = strText;
		status.Trim();
		
		while (status.leftToParse.length() > 0) {
			
			enumTerminalSign sign = null;
			INode node = null;
			boolean atomicTerminal = false;
			
			//handle constants
			int chars;
			// The prefix tests run in order and the first match wins, so '>=' is tested before
			// '>', and 'x^2' before the single-letter variable rule further down.
			if (status.leftToParse.charAt(0) == '+') {
				sign = enumTerminalSign.Plus;
				chars = 1;
			} else
			if (status.leftToParse.charAt(0) == '-') {
				sign = enumTerminalSign.Minus;
				chars = 1;
			} else
			if (Times.isTimesSign(status.leftToParse.charAt(0))) {
				sign = enumTerminalSign.Times;
				chars = 1;
			} else
			if (Divide.isDivideSign(status.leftToParse.charAt(0))) {
				sign = enumTerminalSign.FracBasic;
				chars = 1;
			} else
			if (Frac.isFracSign(status.leftToParse.charAt(0))) {
				sign = enumTerminalSign.Frac;
				chars = 1;
			} else
			if (status.leftToParse.charAt(0) == '^') {
				sign = enumTerminalSign.Exp;
				chars = 1;
			} else
			if (status.leftToParse.charAt(0) == '=') {
				sign = enumTerminalSign.Equal;
				chars = 1;
			} else 
			if (status.leftToParse.startsWith(">=")) {
				sign = enumTerminalSign.Ge;
				chars = 2;
			} else
			if (status.leftToParse.startsWith("<=")) {
				sign = enumTerminalSign.Le;
				chars = 2;
			} else
			if (status.leftToParse.startsWith("≤")) {
				sign = enumTerminalSign.Le;
				chars = "≤".length();
			} else
			if (status.leftToParse.startsWith("≥")) {
				sign = enumTerminalSign.Ge;
				chars = "≥".length();
			} else 
			if (status.leftToParse.startsWith(">")) {
				sign = enumTerminalSign.Gt;
				chars = 1;
			} else 
			if (status.leftToParse.startsWith("<")) {
				sign = enumTerminalSign.Lt;
				chars = 1;
			} else 
			if (status.leftToParse.startsWith("!=")) {
				sign = enumTerminalSign.Neq;
				chars = 2;
			} else
			if (status.leftToParse.startsWith("pi")) {
				sign = enumTerminalSign.Pi;
				chars = 2;
			} else
			if (status.leftToParse.startsWith("π")) {
				sign = enumTerminalSign.Pi;
				chars = "π".length();
			} else
			if (status.leftToParse.charAt(0) == 'e') {
				sign = enumTerminalSign.E;
				chars = 1;
			} else 
			if (status.leftToParse.startsWith("α")) {
				node = new Var("α", null);
				chars = "α".length();
				
			}	else		
			if (status.leftToParse.startsWith("β")) {
				node = new Var("β", null);
				chars = "β".length();
				
			}	else		
			if (status.leftToParse.startsWith("γ")) {
				node = new Var("γ", null);
				chars = "γ".length();
				
			}	else		
				if (status.leftToParse.charAt(0) == 'i') {
					sign = enumTerminalSign.I;
					chars = 1;
				} else 
					if (status.leftToParse.startsWith("ln")) {
						sign = enumTerminalSign.Ln;
						chars = 2;
					} else
						if (status.leftToParse.startsWith("log_")) {
							// The underscore is consumed with the name, so 'log_2' leaves '2' as
							// the next token.
							sign = enumTerminalSign.Log;
							chars = 4;
						} else
							if (status.leftToParse.startsWith("sin")) {
								sign = enumTerminalSign.Sin;
								chars = 3;
							} else
								if (status.leftToParse.startsWith("cos")) {
									sign = enumTerminalSign.Cos;
									chars = 3;
								}	else
							if (status.leftToParse.startsWith("tan")) {
								sign = enumTerminalSign.Tan;
								chars = 3;
							}	else
							if (status.leftToParse.startsWith("cot")) {
								sign = enumTerminalSign.Cot;
								chars = 3;
							}	else
							if (status.leftToParse.startsWith("asin")) {
								sign = enumTerminalSign.ArcSin;
								chars = 4;
							}	else
							if (status.leftToParse.startsWith("acos")) {
								sign = enumTerminalSign.ArcCos;
								chars = 4;
							}	else
							if (status.leftToParse.startsWith("atan")) {
								sign = enumTerminalSign.ArcTan;
								chars = 4;
							}	else
							if (status.leftToParse.startsWith("sqrt")) {
								sign = enumTerminalSign.Sqrt;
								chars = 4;
							}	else
							if (status.leftToParse.startsWith("²")) {
								sign = enumTerminalSign.Sqr;
								chars = "²".length();
							}	else
							if (status.leftToParse.startsWith("√")) {
								sign = enumTerminalSign.Sqrt;
								chars = "√".length();
							} else
							if (status.leftToParse.startsWith("(")) {
								sign = enumTerminalSign.LeftBrace;
								chars = 1;
							} else
							if (status.leftToParse.startsWith(")")) {
								sign = enumTerminalSign.RightBrace;
								chars = 1;
							} else
							if (status.leftToParse.startsWith("{")) {
								sign = enumTerminalSign.LeftCurl;
								chars = 1;
							} else
							if (status.leftToParse.startsWith("}")) {
								sign = enumTerminalSign.RightCurl;
								chars = 1;
							} else
								if (status.leftToParse.startsWith("|")) {
									sign = enumTerminalSign.Abs;
									chars = 1;
									} else
									if (status.leftToParse.startsWith("%")) {
										sign = enumTerminalSign.Percent;
										chars = 1;
							} else
							if (status.leftToParse.startsWith("x^2")) {					
								chars = 3;
								node = new Exp(new Var("x", null),new Num(2.0));
								atomicTerminal = true;
							} else
							
							
			
		    if (IsDigitOrDot(status.leftToParse.charAt(0)) && termNumbers) {
		    	
		    	// state is 0 while reading whole digits, 1 after a decimal point, 3 after a space,
		    	// 4 after a fraction sign that followed the space; braces are only counted from
		    	// state 3 on.
		    	int state = 0;
		    	int bracesCount = 0;
		    	int pos = 0;
		    	
		    	// Digits never change state; each other character moves the state on, ends the
		    	// number with break, or fails the call. With S for a fraction sign, '2 (3)S(4)'
		    	// goes to 3 at the space, counts the braces up and down, reaches 4 at S with no
		    	// open brace, and runs to the end.
		    	for (pos=0; pos < status.leftToParse.length(); pos ++)
		    		if (!IsDigit(status.leftToParse.charAt(pos)))
		    		{
		    			// A second space, or a space after a decimal point as in '2.5 ', sets
		    			// error instead of ending the number.
		    			if (status.leftToParse.charAt(pos) == ' ')
		    				if (state == 0) 
		    					state = 3;
		    				else {
		    					status.error = true;
		    					return res;	
		    				}
				    		else
		    			if (status.leftToParse.charAt(pos) == '.') {
		    				if (state != 0) {
		    					status.error = true;
		    					return res;						
		    				}
		    				if (state == 0) 
		    					state = 1;
		    			}
				    	else
		    			if (Frac.isFracSign(status.leftToParse.charAt(pos)))
			    			if (state == 3)
			    				if (bracesCount == 0)
			    					state = 4;
			    				else {
			    					status.error = true;
			    					return res;
			    				}
		    			else
				    		break;
				    	else
		    			if (status.leftToParse.charAt(pos) == '(')
			    			if (state == 3 || state == 4)
			    				bracesCount ++;
			    			else
			    				break;
				    	else
		    			if (status.leftToParse.charAt(pos) == ')') 		    				
			    			if (state == 3 || state == 4) {
			    				if (bracesCount > 0)
			    					bracesCount --;
			    				else
			    					break;
			    			}
				    			else
				    				break;
		    				    	
				    	else
					    		break;
		    		}
		    	// A space with no fraction after it ends the number there: "2 +3" gives Num(2) and
		    	// leaves " +3" for the next pass.
		    	if (state == 3) {
	    			pos = status.leftToParse.indexOf(' ');
		    	}
		    	try
		    	{
		    		String strNum = status.leftToParse.substring(0, pos);
		    		if (strNum == null || strNum.length() == 0) {
		    			status.error = true;
		    			return res;
		    		}
		    		if (strNum.equalsIgnoreCase(".")) {
		    			status.error = true;
		    			return res;		    			
		    		}
		    		// A trailing dot is dropped and left unconsumed: '3.+1' gives Num(3) with
		    		// chars 1, and the next pass starts at '.+1'.
		    		if (strNum.endsWith(".")) {
		    			--pos;		    			
		    			strNum = strNum.substring(0, strNum.length() - 1);
		    		}			    		
		    		if (state == 4) { //fraction, not just a number
		    			
		    			// strNum has the form 'whole numerator S denominator'; the space split
		    			// must give two words and the fraction-sign split three pieces, numerator
		    			// at index 0 and denominator at index 2.
		    			String[] words = Utils.split(strNum," ");
		    			if (words.length != 2) {
		    				status.error = true;
		    				return res;
		    			}
		    			int whole = Integer.parseInt(words[0]);
		    			String[] fracWords = Utils.split(words[1],Frac.getFracSigns());
		    			if (fracWords.length != 3) {
		    				status.error = true;
		    				return res;		    				
		    			}
		    			int mone = Integer.parseInt(Utils.trimBraces(fracWords[0]));
		    			int mechane = Integer.parseInt(Utils.trimBraces(fracWords[2]));
		    			NumType nt = new NumType(whole, mone, mechane);
			    		node = new Num(nt);		    			    		    			
			    		atomicTerminal = true;
			    		chars = pos;	
		    		}
		    		else{
		    			double val = Double.parseDouble(strNum);
		    			node = new Num(val);
		    			// The global MathSettings.drawZeroDot records whether a value below 1 in
		    			// magnitude was written with a leading zero: '0.5' sets it true, '.5'
		    			// false, and the last such number read wins.
		    			if (Math.abs(val) < 1)
		    				MathSettings.drawZeroDot = strNum.startsWith("0");
		    			chars = pos;
		    		}
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		// Parse failures, such as a whole part too large for an int, end the call with
		    		// error set.
		    		status.error = true;
		    		return res;
		    	}
		    }
		    else
		    if (IsAlphaNum(status.leftToParse.charAt(0))
		    		&& !IsDigit(status.leftToParse.charAt(0))) {
		    	//a var
		    	int pos;
		    	// With multi-letter names off, a variable is one letter, or a letter followed by
		    	// '_' and a run of ASCII letters and digits: 'ab' gives Var a then Var b, while
		    	// 'x_12' gives one Var.
		    	boolean supportMultiCharVars = false; //keep it simple!!
		    	
		    	if (supportMultiCharVars)
		    		for (pos=0; pos < status.leftToParse.length() &&
		    			IsAlphaNum(status.leftToParse.charAt(pos)); pos ++) {}
		    	else
		    	{
		    		pos = 1;
		    		if (status.leftToParse.length() > 1 && 
		    				status.leftToParse.charAt(1) == '_')
		    			for (pos=2; pos < status.leftToParse.length() &&
		    					IsAlphaNum(status.leftToParse.charAt(pos)); pos ++) {}	    		
		    	}
			    	node = new Var(status.leftToParse.substring(0, pos), null);
    				chars = pos;
		    }
		    else
		    {
		    	// Reached by characters no rule above accepts, such as '_' or a lone '!'; in the
		    	// no-numbers mode every digit and dot lands here too.
		    	if (termNumbers)
		    	{
		    		//invalid char
		    		status.error = true;
		    		return res;
		    	}
		    	
		    	sign = enumTerminalSign.None;
		    	chars = 1; //to not become stuck		    	
		    }
			
		    Terminal T;
		    
		    if (sign != null)
		    	if (sign == enumTerminalSign.E) {
		    		E e = new E(null);
		    		e.setTag(status.posInString);
		    		T = new Terminal(e, status.posInString);
		    	}
				else
				if (sign == enumTerminalSign.Pi) {
		    		Pi pi = new Pi(null);
		    		pi.setTag(status.posInString);
		    		T = new Terminal(pi, status.posInString);
		    	}
				else
				if (sign == enumTerminalSign.I) {
		    		I i = new I(null);
		    		i.setTag(status.posInString);
		    		T = new Terminal(i, status.posInString);
		    	}
		    	else
				if (sign == enumTerminalSign.Edited) {
		    		node.setTag(status.posInString);
					T = new Terminal(node, status.posInString);
				}
		    	else
		    	{
		    		T = new Terminal(sign, status.posInString);
		    		if (!termNumbers)
		    			if (T.terminalSign == enumTerminalSign.None)
		    				T.str = status.leftToParse.substring(0, chars);
		    	}
		    else {
		    	T = new Terminal(node, status.posInString);
		    	if (atomicTerminal)
		    		T.atomic = true;
		    	
				// A cursor offset from 0 to chars inclusive lies in or at the end of this node
				// token: the token takes cursorPos = chars and status.cursorPos becomes -1, so no
				// later check claims it. For 'x_12' with cursor offset 2, T.cursorPos is 4.
				if (status.cursorPos >= 0 && status.cursorPos <= chars) {
					T.cursorPos = chars;
					status.cursorPos = -1;
					cursorPosition.currentT = T;
					if (T.node != null && T.node.is(NodeType.EditBoxNode))
						cursorPosition.currentNode = (EditBoxNode)T.node;
				}
		    }

		    if (T != null) {
		    	
		    	if (status.cursorPos == chars)
		    		T.cursorPos = status.cursorPos;
		    	
		    	res.add(T);
		    		
		    	// A cursor strictly inside the token makes it the current terminal; unlike the
		    	// node branch, status.cursorPos is left as it is.
		    	if (cursorPosition != null && chars > status.cursorPos
		    		&& 0 <= status.cursorPos) {
		    			cursorPosition.currentT = T; 		
			    		if (T.node != null && T.node.is(NodeType.EditBoxNode))
			    			cursorPosition.currentNode = (EditBoxNode)T.node;	
		    	}
		    }
			
		    // chars is at least 1 on every path that reaches here, so each pass consumes text and
		    // the loop ends.
		    status.advance(chars);
			status.Trim();
		}		
		return res;
	}
	
	private static boolean IsDigit(char c)
	{
		return (c >= '0' && c <= '9');
	}
	
	private static boolean IsDigitOrDot(char c)
	{
		return (c == '.' || (c >= '0' && c <= '9'));
	}

	/**
	 * ASCII letters and digits only, so Greek letters other than α, β and γ never start a
	 * variable.
	 */
	private static boolean IsAlphaNum(char c)
	{
		return ((c >= 'a' && c <= 'z') ||
				(c >= 'A' && c <= 'Z') ||
				IsDigit(c));
	}
	
}
