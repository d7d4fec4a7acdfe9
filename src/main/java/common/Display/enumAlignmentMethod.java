package common.Display;

/**
 * Type-safe enumeration of three alignment constants; the private constructor makes these
 * instances the only ones, and toString returns each one's name.
 */
public class enumAlignmentMethod 
{
	public static final enumAlignmentMethod Left = new enumAlignmentMethod(0, "Left");
	public static final enumAlignmentMethod Center = new enumAlignmentMethod(1, "Center");
	public static final enumAlignmentMethod EqualsAligned = new enumAlignmentMethod(2, "EqualsAligned");

	
	private int val = 0;
	private String name = null;

	private enumAlignmentMethod(int val, String name) 
	{
		this.val = val;
		this.name = name;
	}
	
	public String toString()
	{
		return name; 
	}
}
