/*
 * Holds a snapshot of the graphics target, font offset, pen colour and background colour, which
 * EquationLayout pushes onto its stack and later restores.
 */
package common.Display;

import common.MathDisplay.AbsGraphics.GraphicsHolder;

public class DrawConfig{
	public GraphicsHolder graphics;
	public int fontOffset;
	public int penColor;
	public int bgColor;
	public DrawConfig(GraphicsHolder graphics,int fontOffset,int penColor,int bgColor){
		this.graphics=graphics;
		this.fontOffset=fontOffset;
		this.penColor=penColor;
		this.bgColor=bgColor;
	}
}
