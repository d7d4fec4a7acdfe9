/*
 * Fixed set of nine tip kinds as shared instances with ids 0 to 8; they are compared by reference,
 * since the class has no equals or accessors.
 */
package common.MathMagics.Tips;

public class TipType {
	public static TipType None = new TipType(0, "None");
	public static TipType Assign = new TipType(1, "Assign");
	public static TipType Solved = new TipType(2, "Solved");
	public static TipType Notice = new TipType(3, "Notice");
	public static TipType Error = new TipType(4, "Error");
	public static TipType Unsolvable = new TipType(5, "Unsolveable");
	public static TipType Formula = new TipType(6, "Formula");
	public static TipType Inverse = new TipType(7, "Inverse");
	public static TipType Root = new TipType(8, "Root");
		
	private int val;
	private String name;
	
	private TipType(int value, String name) {
		this.val = value;
        this.name = name;
	}
	
}
