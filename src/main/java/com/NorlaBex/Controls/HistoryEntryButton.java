/*
 * A radio button in the "grade" group that shows one stored solver input as a framed card, so only
 * one entry in the group is selected at a time. It is built either from a ready Equation or node
 * array, or by parse from a SolverState, whose equation strings become node trees according to
 * inputType. calcSize sets the preferred size for that input type, and paint draws the frame and
 * then the centered content, in a highlight color when pressed or selected. Both wrap their work
 * in a -1 MathFontManager font offset and read the public fields, which must be filled first.
 */
package com.NorlaBex.Controls;

import com.NorlaBex.General.SolverState;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.RadioButton;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.UIManager;

import common.Controls.Input.BuilderLineLabel;
import common.Controls.Input.enumInputType;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Equation;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.Vec2D;
import common.Parser.NodeParser;
import common.Utilities.Utils;

public class HistoryEntryButton extends RadioButton {

	/**
	 * Holds the content only for the Default input type; other types store an empty Equation and
	 * use nodes.
	 */
	public Equation equation = null;
	/**
	 * Input slots for non-Default types, read by index: GCD uses 0 and 1, Derivatives 0, Percents
	 * 0 to 4, LineEq 0 to 4 and GeomCircle 0 to 2; some slots may be null.
	 */
	public INode nodes[] = null;
	public enumInputType inputType = null;
	/**
	 * Math font index for drawing nodes; both filling paths set it one below the device math font.
	 */
	public int fontNum = enumDeviceSize.getMathFontNum();
	/**
	 * Text font, also used for frame margins and padding; calcSize and paint need it non-null.
	 */
	public Font font = null;
	
	/**
	 * Leaves every field at its default; parse fills them before calling calcSize.
	 */
	public HistoryEntryButton() {
		
	}
	
	/**
	 * font must be non-null, since calcSize and the line after it both read it; for non-Default
	 * types nodes must hold the slots paint reads.
	 */
	public HistoryEntryButton(Equation equation, INode nodes[], Font font, boolean chosenStart, enumInputType inputType) {
		super(" ");
				
		setGroup("grade");
		setUIID("TransparentLabel");
		
		this.equation = equation;
		this.nodes = nodes;
		this.inputType = inputType;
		this.font = font; 
		setSelected(chosenStart);
		fontNum = enumDeviceSize.getMathFontNum() - 1;
		calcSize();
		// Ensures at least twice the font height without shrinking the height that calcSize just set.
		setPreferredH(Math.max(getPreferredH(), font.getHeight() * 2));
	}
	
	/**
	 * Rebuilds an entry from saved solver state, parsing each stored equation text and keeping the
	 * first node of each parse. Any exception, including a parse failure for Default, GCD or
	 * Derivatives, makes it return null, so callers must check the result.
	 */
	public static HistoryEntryButton parse(SolverState s) {
		HistoryEntryButton	res;

		try {
			res = new HistoryEntryButton();
			res.setGroup("grade");
			res.setUIID("TransparentLabel");
			res.inputType = s.inputType;
			res.fontNum = enumDeviceSize.getMathFontNum() - 1;
			
			if (res.inputType == enumInputType.Default) {
				INode roots[] = new INode[s.equations.length];
				
				for (int i = 0; i < roots.length; i++)
					roots[i] = NodeParser.Parse(BuilderLineLabel.getTextToParse(s.equations[i]))[0];
				
				// The parsed roots and the saved relation form the equation that paint draws.
				res.equation = new Equation(roots, s.relation);
				res.nodes = null;
			} else 
				if (res.inputType == enumInputType.GCD) {
					res.nodes = new INode[s.equations.length];
					
					for (int i = 0; i < res.nodes.length; i++)
						res.nodes[i] = NodeParser.Parse(BuilderLineLabel.getTextToParse(s.equations[i]))[0];
					
					// An empty Equation keeps the field non-null for non-Default types.
					res.equation = new Equation();
				} else {
					if (res.inputType == enumInputType.Derivatives) {
						res.nodes = new INode[s.equations.length];
						
						for (int i = 0; i < res.nodes.length; i++)
							res.nodes[i] = NodeParser.Parse(BuilderLineLabel.getTextToParse(s.equations[i]))[0];
						
						res.equation = new Equation();
					} else {
						res.nodes = new INode[s.equations.length];
						
						// Remaining types tolerate unparsable entries: a failing slot becomes
						// null, and paint checks those slots before use.
						for (int i = 0; i < res.nodes.length; i++) {
							try {
								res.nodes[i] = NodeParser.Parse(BuilderLineLabel.getTextToParse(s.equations[i]))[0];
							} catch (Exception exc) {
								res.nodes[i] = null;
							}
						}
						
						res.equation = new Equation();
					} 
				}
		
			// The text font sits one more step down: if getMathFontNum returns 5, fontNum is 4 and
			// the font comes from index 3.
			res.font = MathFontManager.getFont(res.fontNum - 1).font;
			res.calcSize();
		} catch (Exception e) {
			res = null; 
		}

		return res;
	}
	
	/**
	 * Fills the whole rectangle black, then draws a rounded panel inset by a sixth of the font
	 * height with corners of half the font height; a 30 pixel font gives a 5 pixel inset and 15
	 * pixel corners. The pressed panel is slightly lighter, and both get the same outline.
	 */
	public static void drawFrame(Graphics g, Rectangle rect, boolean pressed, Font font) {
		
		g.setColor(0x000000);
		g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		
		g.setColor(0x2f2f2f);
		
		int 	margin = font.getHeight() / 6;
		
		if (pressed) {
			
			g.setColor(0x2f2f2f);
			g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);
		} else {
			
			g.setColor(0x1f1f1f);
			g.fillRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);
		}
		
		g.setColor(0x3f3f3f);
		g.drawRoundRect(rect.getX() + margin, rect.getY() + margin, rect.getWidth() - margin * 2, rect.getHeight() - margin * 2, font.getHeight() / 2, font.getHeight() / 2);
	}
	
	@Override
	public void paint(Graphics g) {
		boolean pressed;
		
		if (getState() == RadioButton.STATE_PRESSED)
			pressed = true;
		else
			pressed = false;
		
		boolean	chosen = isSelected();
		Rectangle	rect = getBounds();
		
		drawFrame(g, rect, pressed, font);
		
		int fgColor;
		
		// Pressed or selected entries draw their content in the highlight color, others in white.
		if (pressed || chosen)
			fgColor = 0xbbf766;
		else
			fgColor = 0xffffff;
		
		// Shrinks math fonts by one step for the content; every branch below falls through to the
		// matching popFontOffset.
		MathFontManager.pushFontOffset(-1);
		
		// Stacks the equation's roots from half a font height below the top, each centered
		// horizontally and spaced by its own height plus the line gap.
		if (inputType == enumInputType.Default) {
			INode[] roots = equation.getFirstStage().getRoots();
			int y = rect.getY() + font.getHeight() / 2;
			
			for (int i = 0; i < roots.length; i++) {
				// Setting the font number and invalidating sizes before calcSize makes the width
				// used for centering match the font actually drawn.
				roots[i].getDisplay().setFontNum(fontNum);
				roots[i].getDisplay().invalidateSizeSubTree();
				roots[i].getDisplay().calcSize(false);
				roots[i].getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - roots[i].getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);
				y += roots[i].getDisplay().getHeightBruto();
				y += EquationLayout.getLineGap();
			}
		} 
		
		// Title, then nodes[0] and nodes[1] as flat text, each line one font height plus the line
		// gap below the last; needs at least two slots.
		if (inputType == enumInputType.GCD) {
			
			g.setFont(font);
			g.setColor(fgColor);
			
			int	x = rect.getX() + font.getHeight() / 2;
			int y = rect.getY() + font.getHeight() / 2;
			String title = UIManager.getInstance().localize("GCD of:", "GCD of:");
			
			g.drawString(title, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(title) / 2, y);
			
			y += EquationLayout.getLineGap() + font.getHeight();
			
			String str = nodes[0].toFlatString();
			g.drawString(str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
			
			y += EquationLayout.getLineGap() + font.getHeight();
			
			str = nodes[1].toFlatString();
			g.drawString(str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
		} else {

			// Title, then nodes[0] drawn as formatted math, centered.
			if (inputType == enumInputType.Derivatives) {
				
				g.setFont(font);
				g.setColor(fgColor);
				
				int	x = rect.getX() + font.getHeight() / 2;
				int y = rect.getY() + font.getHeight() / 2;
				String title = UIManager.getInstance().localize("Derive by x:", "Derive by x:");
				
				g.drawString(title, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(title) / 2, y);
				
				y += EquationLayout.getLineGap() + font.getHeight();
				
				nodes[0].getDisplay().setFontNum(fontNum);
				nodes[0].getDisplay().invalidateSizeSubTree();
				nodes[0].getDisplay().calcSize(false);
				nodes[0].getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - nodes[0].getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);		
			} else {
				// First match wins: nodes[0] as a percentage, so flat strings 15 and 40 give "15%
				// of 40", with the "of" part only when nodes[1] is set; else nodes[2] over
				// nodes[3] as a fraction; else nodes[4] as text.
				if (inputType == enumInputType.Percents) {
					
					g.setFont(font);
					g.setColor(fgColor);
					
					int	x = rect.getX() + font.getHeight() / 2;
					int y = rect.getY() + font.getHeight() / 2;
					String title = UIManager.getInstance().localize("Convert percents to numbers:", "Convert percents to numbers:");
					
					g.drawString(title, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(title) / 2, y);
					
					y += EquationLayout.getLineGap() + font.getHeight();
					
					if (nodes[0] != null) {
						
						String str = nodes[0].toFlatString() + "%";
						
						if (nodes[1] != null)
							str += " of " + nodes[1].toFlatString();
						
						g.drawString(str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
					} else {
						if (nodes[2] != null && nodes[3] != null) {
							
							INode frac = new Frac(nodes[2], nodes[3]);
							y = rect.getY() + font.getHeight() / 2;
							frac.getDisplay().setFontNum(fontNum);
							frac.getDisplay().invalidateSizeSubTree();
							frac.getDisplay().calcSize(false);
							frac.getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - frac.getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);
							y += frac.getDisplay().getHeightBruto();
							y += EquationLayout.getLineGap();
						} else {
							if (nodes[4] != null) {
								String str = nodes[4].toFlatString();
								g.drawString(str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
							}
						}
					}
				} else {
					// The point comes from nodes[0] and nodes[1], or else nodes[2] and nodes[3],
					// drawn as a 2D vector; a slope line from nodes[4] follows whichever was
					// drawn.
					if (inputType == enumInputType.LineEq) {
						
						g.setFont(font);
						g.setColor(fgColor);
						
						int	x = rect.getX() + font.getHeight() / 2;
						int y = rect.getY() + font.getHeight() / 2;
						String title = UIManager.getInstance().localize("Line equation going through:", "Line equation going through:");
						
						g.drawString(title, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(title) / 2, y);
						
						y += EquationLayout.getLineGap() + font.getHeight();
						
						if (nodes[0] != null && nodes[1] != null) {
							
							INode	vec = new Vec2D(nodes[0], nodes[1]);
							y = rect.getY() + font.getHeight() / 2;
							vec.getDisplay().setFontNum(fontNum);
							vec.getDisplay().invalidateSizeSubTree();
							vec.getDisplay().calcSize(false);
							vec.getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - vec.getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);
							y += vec.getDisplay().getHeightBruto();
							y += EquationLayout.getLineGap();
						} else {
							if (nodes[2] != null && nodes[3] != null) {
								
								INode	vec = new Vec2D(nodes[2], nodes[3]);
								y = rect.getY() + font.getHeight() / 2;
								vec.getDisplay().setFontNum(fontNum);
								vec.getDisplay().invalidateSizeSubTree();
								vec.getDisplay().calcSize(false);
								vec.getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - vec.getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);
								y += vec.getDisplay().getHeightBruto();
								y += EquationLayout.getLineGap();
							}
						}
						
						if (nodes[4] != null) {
							String str = nodes[4].toFlatString();
	
							g.drawString(UIManager.getInstance().localize("With slope: ", "With slope: ") + str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
						}
					} else {
						// Center from nodes[0] and nodes[1] as a 2D vector, then the radius from
						// nodes[2], each only if present.
						if (inputType == enumInputType.GeomCircle) {
							
							g.setFont(font);
							g.setColor(fgColor);
							
							int	x = rect.getX() + font.getHeight() / 2;
							int y = rect.getY() + font.getHeight() / 2;
							String title = UIManager.getInstance().localize("Circle with center at:", "Circle with center at:");
							
							g.drawString(title, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(title) / 2, y);
							
							y += EquationLayout.getLineGap() + font.getHeight();
							
							if (nodes[0] != null && nodes[1] != null) {
								
								INode	vec = new Vec2D(nodes[0], nodes[1]);
								y = rect.getY() + font.getHeight() / 2;
								vec.getDisplay().setFontNum(fontNum);
								vec.getDisplay().invalidateSizeSubTree();
								vec.getDisplay().calcSize(false);
								vec.getDisplay().drawAtTempLoc(rect.getX() + (rect.getWidth() / 2) - vec.getDisplay().getWidthBruto() / 2, y, new GraphicsHolder(g), fgColor, 0);
								y += vec.getDisplay().getHeightBruto();
								y += EquationLayout.getLineGap();
							}
							
							if (nodes[2] != null) {
								String str = nodes[2].toFlatString();
	
								g.drawString(UIManager.getInstance().localize("With radius: ", "With radius: ") + str, rect.getX() + (rect.getWidth() / 2) - font.stringWidth(str) / 2, y);
							}
						}
					}
				}
			}
		}
		
		MathFontManager.popFontOffset(); 
	}
	
	/**
	 * Sums content heights per input type and adds one font height of padding to both preferred
	 * height and width. Types that track no width end with a preferred width of just one font
	 * height.
	 */
	private void calcSize() {
		
		float 	height = 0, width = 0;
		
		MathFontManager.pushFontOffset(-1);
		 
		if (inputType == enumInputType.Default) {
			
			INode[] roots = equation.getFirstStage().getRoots();
			
			for (int i = 0; i < roots.length; i++) {
				roots[i].getDisplay().setFontNum(enumDeviceSize.getMathFontNum() - 1);
				roots[i].getDisplay().calcSize(false);
				height += roots[i].getDisplay().getHeightBruto();
				width = Math.max(width, roots[i].getDisplay().getWidthBruto());
				
				// The line gap goes only between roots: heights 40 and 50 with a gap of 10 give
				// 100.
				if (i != 0)
					height += EquationLayout.getLineGap();
			}
		}
		
		if (inputType == enumInputType.Derivatives) {
				
			Font font = MathFontManager.getFont(fontNum).font;;	
			
			// Two font heights reserve room for the title line above the node.
			height += font.getHeight() * 2; 
			width = Math.max(width, font.stringWidth("Derive by x:"));
			
			nodes[0].getDisplay().setFontNum(enumDeviceSize.getMathFontNum() - 1);
			nodes[0].getDisplay().calcSize(false);
			height += nodes[0].getDisplay().getHeightBruto();
			width = Math.max(width, nodes[0].getDisplay().getWidthBruto());
		} else {
			if (inputType == enumInputType.GCD) {
				
				Font font = MathFontManager.getFont(fontNum).font;
				// Title and two text lines plus one line gap; width is not tracked.
				height = font.getHeight() * 3 + EquationLayout.getLineGap();
			} else {
				if (inputType == enumInputType.Percents) {
					
					Font font = MathFontManager.getFont(fontNum).font;
					// The title line; the extra height then follows the same slot priority as
					// paint.
					height = font.getHeight();
					
					if (nodes[0] != null) {
						height += font.getHeight() + EquationLayout.getLineGap();
					} else {
						if (nodes[2] != null && nodes[3] != null) {
							
							height += EquationLayout.getLineGap();
							INode frac = new Frac(nodes[2], nodes[3]);
							frac.getDisplay().setFontNum(fontNum);
							frac.getDisplay().invalidateSizeSubTree();
							frac.getDisplay().calcSize(false);
							height += frac.getDisplay().getHeightBruto();
						}else {
							
							if (nodes[4] != null) {
								height += font.getHeight() + EquationLayout.getLineGap();
							}
						}
					}
				} else {
					if (inputType == enumInputType.LineEq) {
						// Two lines of the field font plus one gap, whatever slots are set.
						height += this.font.getHeight() * 2 + EquationLayout.getLineGap();
					} else {
						if (inputType == enumInputType.GeomCircle) {
							height += this.font.getHeight() * 2 + EquationLayout.getLineGap();
						}
					}
				}
			}
		}
		
		MathFontManager.popFontOffset(); 
		
		// font is the field again here; the branch locals are out of scope.
		setPreferredH(Utils.round(height) + font.getHeight());
		setPreferredW(Utils.round(width) + font.getHeight());		
	}
}
