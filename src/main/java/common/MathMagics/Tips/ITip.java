/*
 * Tip contract: type, owning node ID, drawing, hit test, click action, and copying onto another
 * equation.
 */
package common.MathMagics.Tips;

import common.Engine.Equation;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Engine.Transitions.MathTransition;

public interface ITip
{
	TipType getType();
	String getNodeID();
	void draw();
	boolean isInside(int x, int y);
	void click(Equation equation, MathLabel mathLabel, MathTransition mathTransition);
	ITip Clone(Equation from, Equation to);
}
