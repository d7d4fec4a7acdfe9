/*
 * Tick mark drawn to the right of a solved root. The image's scaled size is computed once and kept
 * in shared static fields. The right, top and bottom getters repeat draw's placement so that other
 * code can grow a bounding box around the tick. The tip takes no clicks and never reports a hit.
 */
package common.MathMagics.Tips;

import com.codename1.ui.Image;

import common.Display.EquationLayout;
import common.Engine.Equation;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathMagics.Controls.MathLabel;
import common.MathMagics.Engine.Transitions.MathTransition;
import common.MathNodes.INode;
import common.Utilities.Utils;

public class SolvedTip extends TipBase
{
	private static int height;
	private static Image image;
	private static int width;
	private static boolean inited = false;
	public INode node = null;
	
	public SolvedTip(INode root)
	{
		init();
		this.node = root;
		m_eTipType = TipType.Solved;
	}
	
	/**
	 * Fits the image into a 64-pixel square while keeping its aspect ratio; for example, a 32×64
	 * image gives width 32 and height 64.
	 */
	private static void init() {
		if (!inited)
		{
			inited = true;
			image = Utils.loadImage("/tick.png").image;
			width = 64;
			height = 64;
			if (image.getWidth() < image.getHeight())
			{
				width = (int) (image.getWidth() * 64.0f/image.getHeight());
			}
			else
			{
				height = (int)(image.getHeight() * 64.0f/image.getWidth());
			}
		}
	}

	public String getNodeID()
	{
		return node.getID();
	}
	
	public ITip Clone(Equation from, Equation to)
	{
		INode toNode = to.find(node.getID());
		return toNode == null ? null : new SolvedTip(toNode);
	}
	
	public String toString(String lang)
	{
		return "SolvedTip#" + node.getID() + "#Well done!";
	}
	
	public void draw()
	{
		ImageHolder img = Utils.loadImage("/tick.png");
		if (EquationLayout.canvas != null)
		{
			// The tick starts 10 pixels right of the node and 48 pixels above its row line, drawn
			// at the scaled size.
			EquationLayout.canvas.drawImage(img, (int)(node.getDisplay().getX()+node.getDisplay().getWidthBruto() + 10), (int)(node.getDisplay().getY()+node.getDisplay().getHeightOverRowBruto())-48, width, height);
		}
	}
	
	public int getRight()
	{
		return (int)(node.getDisplay().getX() + node.getDisplay().getWidthBruto() + 10) + width;
	}
	
	public int getTop()
	{
		return (int)(node.getDisplay().getY()+node.getDisplay().getHeightOverRowBruto())-48;
	}
	public int getBottom()
	{
		return (int)(node.getDisplay().getY()+node.getDisplay().getHeightOverRowBruto())-48+height;
	}
	
	/**
	 * Extra width a tick adds beside a node: the 10-pixel gap plus the scaled width, which is 0
	 * until a SolvedTip has been built.
	 */
	public static int widthExtention()
	{
		return width + 10;
	}
	
	@Override
	public boolean isInside(int x, int y)
	{
		return false;
	}
	
	@Override
	public void click(Equation equation, MathLabel mathLabel, MathTransition mathTransition)
	{
		// This tip doesn't participate in a click
	}
}
