/*
 * Plain holder for an equation, its text, a field code and difficulty.
 */
package common.Analytics.DB;

public class MathQuestion {
	public String equation = null;
	public String text = null;
	
	public int mathField = 0;
	public float difficulty = 0;
}
