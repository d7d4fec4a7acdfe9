/*
 * Constants for the side or center of a reference component that a SpringAnchor aligns to,
 * compared by reference.
 */
package common.Display.Springs;

public class enumAnchorType {

	public static final enumAnchorType NONE = new enumAnchorType(0, "NONE");
	public static final enumAnchorType TOP = new enumAnchorType(1, "TOP");
	public static final enumAnchorType BOTTOM = new enumAnchorType(2, "BOTTOM");
	public static final enumAnchorType LEFT = new enumAnchorType(3, "LEFT");
	public static final enumAnchorType RIGHT = new enumAnchorType(4, "RIGHT");
	public static final enumAnchorType CENTER_X = new enumAnchorType(5, "CENTER_X");
	public static final enumAnchorType CENTER_Y = new enumAnchorType(6, "CENTER_Y");
	public static final enumAnchorType CENTER_TO_CENTER_Y = new enumAnchorType(7, "CENTER_TO_CENTER_Y");
	
	/**
	 * The number and name are only stored; there is no accessor or equals override, so identity is
	 * the only comparison.
	 */
	private int val;
	private String name ;
	
	private enumAnchorType(int val, String name)
	{
		this.val = val;
		this.name = name ;
	}
}
