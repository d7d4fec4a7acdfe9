/*
 * Callback taking an enumClosureRes result, a text and an untyped extra object.
 */
package common.Utilities;

public interface IClosure
{
	public void run(enumClosureRes res, String txt,
	            Object additional);
}
