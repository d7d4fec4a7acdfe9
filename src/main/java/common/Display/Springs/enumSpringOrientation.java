/*
 * The four edges a spring can be attached to; Spring and SpringsPlacing compare and assign these
 * instances by reference.
 */
package common.Display.Springs;

public class enumSpringOrientation 
{

public static enumSpringOrientation left = new enumSpringOrientation(1, "left") ;
public static enumSpringOrientation right = new enumSpringOrientation(2, "right") ;
public static enumSpringOrientation top = new enumSpringOrientation(3, "top") ;
public static enumSpringOrientation bottom = new enumSpringOrientation(4, "bottom") ;


private int val  = 0 ;
private String name = null ;
private enumSpringOrientation(int val, String name)
{
	this.val = val ;
	this.name = name ;
}

/**
 * Returns the edge name given at construction.
 */
public String toString()
{
	return name ;
}

}
