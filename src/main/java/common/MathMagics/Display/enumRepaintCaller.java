/*
 * Typesafe markers naming which mouse event triggered a repaint. They are compared only by
 * identity.
 */
package common.MathMagics.Display;

public class enumRepaintCaller {
	private enumRepaintCaller(){};
	public static enumRepaintCaller None=new enumRepaintCaller();
	public static enumRepaintCaller MouseMove=new enumRepaintCaller();
	public static enumRepaintCaller MouseDown=new enumRepaintCaller();
	public static enumRepaintCaller MouseUp=new enumRepaintCaller();
}
