/*
 * Supplies localized labels for solver hint actions. Each factory passes an English key through
 * Utils.localize, and toString returns the stored text.
 */
package common.Engine;

import common.MathNodes.INode;
import common.Utilities.Utils;

public class FingerLocalizer {
	String str;
	private FingerLocalizer(String s) { str = Utils.localize(s, s, null); }
	public String toString() { return this.str; }
	
	public static FingerLocalizer getSimplify() { return new FingerLocalizer("Simplify"); }
	public static FingerLocalizer getAssign() { return new FingerLocalizer("Assign"); }
	public static FingerLocalizer getDivideByFactor() { return new FingerLocalizer("Divide by factor"); }
	public static FingerLocalizer getMoveNumsToOneSide() { return new FingerLocalizer("Move all numbers to one side"); }
	public static FingerLocalizer getOpenBraces() { return new FingerLocalizer("Open braces"); }
	public static FingerLocalizer getMoveVarsToOneSide() { return new FingerLocalizer("Move all variables to one side"); }
	public static FingerLocalizer getSplitFraction() { return new FingerLocalizer("Split fraction"); }
	public static FingerLocalizer getSimplifyRoot() { return new FingerLocalizer("Simplify root"); }
	public static FingerLocalizer getEliminate(INode node) { 
		FingerLocalizer f = new FingerLocalizer("Eliminate <node>");
		// The placeholder is replaced after localization, so a translation must keep "<node>" for
		// the node's flat string to appear.
		f.str = Utils.replace(f.str, "<node>", node.toFlatString()); 
		return f;
	}
	public static FingerLocalizer getSplitMultiplication() { return new FingerLocalizer("Split"); }
}
