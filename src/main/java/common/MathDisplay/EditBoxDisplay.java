/*
 * Measures, draws and hit-tests the contents of an EditBoxNode, whose terminals are either text
 * pieces or embedded sub-nodes laid out left to right on one midline. calcSize walks the terminals
 * to total the width and the tallest heights. drawInner recomputes those sizes when they are
 * stale, then hands off to drawTerminals, which paints each terminal, rewrites a few patterns and
 * places the cursor. findPosInString and the public moveCursor map a clicked point back to a
 * character offset and snap it to a legal cursor position. Every instance shares the static flags
 * hasCursorPos and drewCursor, so one cursor is recorded or drawn per pass; this class only ever
 * sets them to true, so a pass relies on them being cleared before it starts. Each measuring or
 * drawing routine pushes a font offset of 0 on entry and pops it on exit.
 */
package common.MathDisplay;

import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Engine.MathEngine;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.CursorPosition;
import common.MathNodes.EditBoxNode;
import common.MathNodes.Exp;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.Parser.Terminal;
import common.Parser.enumTerminalSign;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.HashMap;
import java.util.Vector;

/**
 * A class representing the display code of an EditBoxNode. It takes care
 * of the displaying of the node's terminals and dealing with cursor
 * place updates.
 * 
 */
public class EditBoxDisplay extends BaseNodeDisplay {

	/**
	 * Set by drawCursor when it is called with draw false. Later non-drawing calls then return
	 * early, so the first cursor position found in a measuring pass is the one kept.
	 */
	public static boolean hasCursorPos = false;
	/**
	 * Set by drawCursor when it actually paints. It blocks any further cursor paint in the same
	 * pass, including the fallback end-of-content and end-of-box cursors in drawTerminals.
	 */
	public static boolean drewCursor = false;

	public EditBoxDisplay(INode node) {
		super(node);
	}

	public PointF cursor = new PointF(0,0);

	/**
	 * True only when the terminal vector exists and holds at least one terminal.
	 */
	public boolean drawSomething() {
		EditBoxNode e = (EditBoxNode)mathNode;
		return (e.terminals != null) && (e.terminals.size() > 0);
	}

	/**
	 * Sizes the box from its terminals, then floors both heights at half the font height. With a
	 * font height of 20 and content reaching only 6 above the row, HeightOverRow still becomes 10.
	 */
	@Override
	public void calcInnerSize(boolean preserveBraces) {
		FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());

		float Height = font.getHeight();
		EditBoxNode e = (EditBoxNode) mathNode;		
		e.setNeedsBraces(false);

		NodeDimensions mathDim = new NodeDimensions(0,0,0);

		float contentX = X + (getNeedsPadding() ? EquationLayout.HGap : 0);

		// The delegated calcSize also writes Width and both heights into this display, so the two
		// lines after it overwrite those heights with the floored values.
		calcSize(e.terminals, mathDim, true);
		HeightOverRow = (float)Math.max(Height / 2f, mathDim.HeightOverRow);
		HeightUnderRow = (float)Math.max(Height / 2f, mathDim.HeightUnderRow);
		Width = mathDim.Width;
	}

	/**
	 * Public entry point that measures this node's own terminals into the caller's NodeDimensions.
	 */
	public boolean calcSize(NodeDimensions mathDim, boolean canShowCursor) {
		EditBoxNode e = (EditBoxNode) mathNode;
		return calcSize(e.terminals, mathDim, canShowCursor);
	}

	/**
	 * Totals the terminal widths and takes the largest sub-node heights. It also sets
	 * e.cursorPosition.pos.x when the cursor offset falls inside a terminal, and returns whether
	 * any terminal was measured.
	 */
	private boolean calcSize(Vector<Terminal> terminals, NodeDimensions mathDim, boolean canShowCursor){
		EditBoxNode e = (EditBoxNode) mathNode;
		boolean showCursor = (e == EditBoxNode.activeNode) && e.cursorIsInside();

		int strPos = e.from;
		// Pushes an offset here and pops it again before returning, so the font offset stack
		// stays balanced.
		MathFontManager.pushFontOffset(0);
		FontHolder font = MathFontManager.getFont(getFontNum() + MathFontManager.getFontOffset());
		int fontNum = getFontNum() + MathFontManager.getFontOffset();
		// Both halves start at half the font height, and sub-node heights can only raise them, so
		// a row of plain text is exactly one font height tall.
		mathDim.HeightOverRow = font.getHeight() / 2;
		mathDim.HeightUnderRow = font.getHeight() / 2;
		mathDim.Width = 0;

		boolean drewSomething = false;

		if ((terminals != null) && terminals.size() > 0){
			for (int i = 0;i < terminals.size();i++){
				// Becomes true as soon as the loop visits any terminal, whether it is text or a
				// sub-node.
				drewSomething |= true;
				Terminal t = terminals.get(i);

				if (t.node != null) {
					t.node.getDisplay().setFontNum(fontNum);
					// The sub-node is measured with this box's font number so that it matches the
					// surrounding text size.
					NodeDimensions dim = t.node.getDisplay().calcSize(false);

					if (dim.HeightOverRow > mathDim.HeightOverRow) mathDim.HeightOverRow = dim.HeightOverRow;
					if (dim.HeightUnderRow > mathDim.HeightUnderRow) mathDim.HeightUnderRow = dim.HeightUnderRow;
					mathDim.Width += (int)dim.Width;

					// This offset test is not gated by showCursor. Because the width was already
					// advanced above, the x recorded here is the right edge of the sub-node.
					int cursorPosInT = e.cursorPosition.cursorPos - t.posInString;
					if ((cursorPosInT >= 0) && (cursorPosInT < t.node.toFlatString().length())){
						e.cursorPosition.pos.x = mathDim.Width;
					}

				}
				else {
					// Chooses the text to measure: toString in general, the raw str for a terminal
					// with no sign, and the sign's own text if that is still null.
					String str = t.toString();

					if (t.terminalSign == enumTerminalSign.None) {
						str = t.str;
					}
					if (str == null){
						str = t.terminalSign.getText();
					}

					// We have to update the cursor position:
					if ((t.terminalSign == enumTerminalSign.Edited) || (t.terminalSign == enumTerminalSign.None)){
						// Only Edited or None text terminals can hold the cursor, and only when
						// this box is the active node and contains the cursor.
						if (showCursor) {
							int cursorPosInT = e.cursorPosition.cursorPos - t.posInString;
							int len = 0;
							if (str != null){
								len = str.length();
							}
							// The upper bound is exclusive here. An offset equal to the text
							// length therefore does not match this terminal and falls to the next
							// one.
							if ((cursorPosInT >= 0) && (cursorPosInT < len)){
								if ((str != null) && (t.cursorPos >= 0)) {
									// The x is the running width plus the width of the first
									// t.cursorPos characters. For example, with 30 pixels already
									// laid out, text "abc" and t.cursorPos 2, it becomes 30 plus
									// the width of "ab".
									e.cursorPosition.pos.x = mathDim.Width + font.stringWidth(str.substring(0, t.cursorPos));
								}
								else {
									e.cursorPosition.pos.x = mathDim.Width;
								}
							}
						}
					}
					// The accumulated width is kept fractional for text, unlike the int-truncated
					// sub-node widths.
					mathDim.Width += font.stringWidth(str);
					strPos += str.length();
				}
			}	
		}
		else {
			// Empty box. If the cursor sits directly in it, it is one "X" wide. Otherwise it is a
			// wider target of 1.5 font heights, so a font height of 20 gives 30 pixels.
			if (e == e.cursorPosition.parentNode){
				// This is an empty box, we use only one char width for size
				mathDim.Width = font.stringWidth("X");
			}
			else {
				// This is an empty edit box, we draw some space so the user has something to click on and edit
				mathDim.Width = font.getHeight() * 3 / 2;
				mathDim.HeightOverRow = font.getHeight() / 2;
				mathDim.HeightUnderRow = font.getHeight() / 2;
			}
			
		}
		// The result is stored both in mathDim for the caller and in this display's own size
		// fields.
		HeightOverRow = mathDim.HeightOverRow;
		HeightUnderRow = mathDim.HeightUnderRow;
		Width = mathDim.Width;
		// Matches the push at the start; without it the shared offset stack would grow on every
		// measure.
		MathFontManager.popFontOffset();
		return drewSomething;
	}

	/**
	 * Marks this display and, recursively, every sub-node display in its terminals as needing a
	 * size recalculation.
	 */
	@Override
	public void invalidateSizeSubTree() {
		setNeedSizeRecalc(true);
		EditBoxNode n = (EditBoxNode) mathNode;
		for (int i = 0;i < n.terminals.size();i++){
			Terminal t = n.terminals.get(i);
			if (t.node != null) {
				t.node.getDisplay().invalidateSizeSubTree();
			}
		}
		// Clearing the text-changed flag stops drawInner from forcing another full recalculation
		// until the text changes again.
		n.setTextChanged(false);
	}

	/**
	 * Draws the placeholder for an empty box, plus the cursor at the box's left edge and midline
	 * when requested.
	 */
	private void drawSquare(EditBoxNode e, float x, float y, FontHolder font, boolean showCursor, boolean draw) {
		if (showCursor) {
			drawCursor(EquationLayout.canvas, font, (int)getX(), (int)(getY() + getHeightOverRow()), draw);            	
		}

		// When the cursor's own box is empty, only the cursor is shown and the green "?" square is
		// left out.
		if (draw) {
			EquationLayout.canvas.setColor(EquationLayout.pen);

			// Draw a "?" empty node representation:
			if ((e == e.cursorPosition.parentNode) && e.isEmpty()) {
				// Nothing!
			}
			else {
				// The current color and alpha are saved here and restored at the end, so later
				// terminals keep drawing with the shared pen.
				int color = EquationLayout.canvas.getColor(); 
				int alpha = EquationLayout.canvas.getAlpha();
				EquationLayout.canvas.setAlpha(128);
				EquationLayout.canvas.setColor(0x72BA08);
				// The rectangle is inset by 1 pixel on the left and 2 at the top, and shrinks by 4
				// in width and height, with the height clamped at 0. A box at x 100 and 30 wide
				// fills from 101 with width 26.
				EquationLayout.canvas.fillRect(
						(int)x + 1, 
						(int)(y + 2), 
						(int)getWidth() - 4, 
						Math.max(0,(int)(getHeightOverRow()  + getHeightUnderRow()) - 4)); 

				EquationLayout.canvas.setColor(0xFFFFFF);

				// The "?" uses the base font number without the pushed offset.
				FontHolder questionFont = MathFontManager.getFont(getFontNum());
				EquationLayout.canvas.setFont(questionFont);

				// Centres the "?" horizontally at x plus half the box width minus half the glyph
				// width, with its top half a font height above the midline.
				EquationLayout.canvas.drawString("?", 
						(int)(getWidth() / 2f + x - questionFont.stringWidth("?") / 2f), 
						Math.max(0, (int)(getHeightOverRow() + y - questionFont.getHeight() / 2)));

				EquationLayout.canvas.setAlpha(alpha);
				EquationLayout.canvas.setColor(color);
			}
		}
	}
	
	/**
	 * Records the position, and draws only when draw is true; nothing is measured when draw is
	 * false.
	 */
	@Override
	public void drawInner(float x, float y, boolean draw) {
			setPos(x, y);
			EditBoxNode e = (EditBoxNode) mathNode;
			
			if (draw){						
				// The cursor shows only when this box is the active node, the cursor is inside it
				// or it is the cursor's empty parent, and the cursor's showCursor flag is set.
				boolean cursorVisible = (e == EditBoxNode.activeNode) && (e.cursorIsInside() || ((e.cursorPosition.parentNode == e) && e.isEmpty())) && e.cursorPosition.showCursor ;

				// A HeightOverRowBruto of 0 means the box was never measured. Either case, or
				// changed text, forces a fresh invalidate-and-measure before painting.
				if ((HeightOverRowBruto == 0) || e.getTextChanged()) {
					invalidateSizeSubTree();
					calcSizeDefault(false);
				}					

				// The midline is the top y plus the measured height above the row.
				drawTerminals(e.terminals, x, y + HeightOverRowBruto, cursorVisible, e.cursorPosition.currentNode, true);
			}			
	}
			
	/**
	 * Paints the terminals at penX along yMidLine and advances penX by each terminal's width. It
	 * tracks the tallest heights and draws the cursor where its offset falls, then returns the
	 * dimensions and also stores them in this display.
	 */
	private NodeDimensions drawTerminals(Vector<Terminal> terminals, float xOffset, float yMidLine, boolean showCursor, EditBoxNode currentNode, boolean draw)
	{
		EditBoxNode e = (EditBoxNode) mathNode;
		int cursorOffset = e.cursorPosition.cursorPos - e.from; 
		boolean cursorVisible = showCursor & (e.cursorIsInside() || ((e.cursorPosition.parentNode == e) && e.isEmpty()));

		MathFontManager.pushFontOffset(0);
		int fontNum = getFontNum() + MathFontManager.getFontOffset();
		FontHolder font = MathFontManager.getFont(fontNum);

		NodeDimensions mathDim = new NodeDimensions(0,0,0);
		mathDim.HeightOverRow = font.getHeight() / 2;
		mathDim.HeightUnderRow = font.getHeight() / 2;
		mathDim.Width = 0;

		float penX = xOffset;

		if (cursorVisible){
			// A cursor at the box's start offset is drawn at the left edge before any terminal,
			// which blocks later cursor draws in this pass.
			if (e.cursorPosition.cursorPos == e.from){
				drawCursor(EquationLayout.canvas, font, (int)xOffset, (int)yMidLine, draw);            	
			}			
		}
		
		if ((terminals != null)&& (terminals.size() > 0)){

			for (int termIndex = 0;termIndex < terminals.size(); termIndex++){
				Terminal t = terminals.get(termIndex);

				// The shared pen is reset for every terminal: grey when the node marked for
				// deletion is an ancestor of this box, black otherwise.
				if ((e.cursorPosition.markedForDel != null) && e.cursorPosition.markedForDel.ancesstorOf(e)) {
					EquationLayout.pen = 0x7F7F7F;                		
				}
				else {
					EquationLayout.pen = 0;                		
				}

				// An exponent followed by 2 or (2) is drawn as a
				// superscript 2 node instead of text

				if ((t.terminalSign == enumTerminalSign.Exp) && (termIndex < terminals.size() - 1) &&
						(
								((terminals.get(termIndex + 1).node != null) && terminals.get(termIndex + 1).node.isTwo())
								||
								((terminals.get(termIndex + 1) != null) && ((terminals.get(termIndex + 1).str != null) && "2".equalsIgnoreCase(terminals.get(termIndex + 1).str)))    							
								)
						){

					// A fresh Exp over Num 2 stands in for the exponent sign and the "2". It is
					// measured and drawn with its midline on yMidLine.
					Exp exp = new Exp(null, new Num(2.0));
					exp.getDisplay().invalidateSizeSubTree();
					exp.getDisplay().calcSize(false);

					if (draw) {
						exp.getDisplay().drawAt(penX, (yMidLine - exp.getDisplay().getHeightOverRowBruto()), true);
					}

					penX += exp.getDisplay().getWidthBruto();
					mathDim.HeightOverRow = Math.max(mathDim.HeightOverRow, exp.getDisplay().getHeightOverRowBruto());
					mathDim.HeightUnderRow = Math.max(mathDim.HeightUnderRow, exp.getDisplay().getHeightUnderRowBruto());

					// Together with the loop increment this skips both the exponent terminal and
					// the "2". With terminals [x, ^, 2] at index 1, the next index is 3.
					termIndex++;
					continue;

				}

				// Matches exponent, "(", 2 and ")". The bound termIndex < size - 3 guarantees that
				// index + 3 exists. The closing brace may be a RightBrace sign or any text
				// starting with ")".
				if ((t.terminalSign == enumTerminalSign.Exp) && (termIndex < terminals.size() - 3) && 
						(terminals.get(termIndex + 1).terminalSign == enumTerminalSign.LeftBrace) &&
						(
								(terminals.get(termIndex + 3).terminalSign == enumTerminalSign.RightBrace)
								||
								((terminals.get(termIndex + 3).str != null) && (terminals.get(termIndex + 3).str.startsWith(")")))
								) &&
								(
										((terminals.get(termIndex + 2).node != null) && terminals.get(termIndex + 2).node.isTwo())
										||
										((terminals.get(termIndex + 2).str != null) && "2".equalsIgnoreCase(terminals.get(termIndex + 2).str))    							
										)

						){

					Exp exp = new Exp(null, new Num(2.0));
					exp.getDisplay().invalidateSizeSubTree();
					exp.getDisplay().calcSize(false);

					if (draw) {
						exp.getDisplay().drawAt(penX, (yMidLine - exp.getDisplay().getHeightOverRowBruto()), true);
					}


					penX += exp.getDisplay().getWidthBruto();
					mathDim.HeightOverRow = Math.max(mathDim.HeightOverRow, exp.getDisplay().getHeightOverRowBruto());
					mathDim.HeightUnderRow = Math.max(mathDim.HeightUnderRow, exp.getDisplay().getHeightUnderRowBruto());

					// With the loop increment this skips all four terminals of the ^(2) pattern.
					// Neither rewrite places a cursor.
					termIndex += 3;
					continue;

				}

				// Regular processing of a terminal in an EditNode:                	

				String str = t.toString();

				// This is the string representation of the tempSign
				// but if no sign, just return the original value
				if (t.terminalSign == enumTerminalSign.None) {
					str = t.str;	
				}
				if (str == null){
					str = t.terminalSign.getText();
				}

				float deltaWidth;
				
				// Sub-node terminals are invalidated and re-measured on every draw, then drawn
				// with their midline on yMidLine.
				if (t.node != null) {

					t.node.getDisplay().invalidateSizeSubTree();
					t.node.getDisplay().calcSize(false);

					if (draw) {
						t.node.getDisplay().drawAt(penX, yMidLine - t.node.getDisplay().getHeightOverRowBruto(), true);
					}

					deltaWidth = t.node.getDisplay().getWidthBruto();

					mathDim.HeightOverRow = Math.max(mathDim.HeightOverRow, t.node.getDisplay().getHeightOverRowBruto());
					mathDim.HeightUnderRow = Math.max(mathDim.HeightUnderRow, t.node.getDisplay().getHeightUnderRowBruto());

					// We have to update the cursor position:
					if (cursorVisible && (t.cursorPos >= 0)) {
						// If we are within an EditNode we set cursor pos to it's sub nodes area

						if (currentNode != null) {
							// t.cursorPos 0 puts the cursor at the sub-node's left edge, and any
							// other value at its right edge. When currentNode is set, the y is
							// that node's midline rather than this row's.
							if (t.cursorPos == 0) {
								int cursorXval = (int) penX;
								drawCursor(EquationLayout.canvas, font, cursorXval, (int)( currentNode.getDisplay().getY() 
										+ currentNode.getDisplay().getHeightOverRowBruto()), draw);            	
							}
							else {
								int cursorXval = (int) (t.node.getDisplay().getWidthBruto() + penX);
								drawCursor(EquationLayout.canvas, font, cursorXval, (int)( currentNode.getDisplay().getY() 
										+ currentNode.getDisplay().getHeightOverRowBruto()), draw);            	
							}                            		
						}
						else {
							if (t.cursorPos == 0) {
								int cursorXval = (int) penX;
								drawCursor(EquationLayout.canvas, font, cursorXval, (int)yMidLine, draw);            	
							}
							else {
								int cursorXval = (int) (t.node.getDisplay().getWidthBruto() + penX);
								drawCursor(EquationLayout.canvas, font, cursorXval, (int)yMidLine, draw);            	
							}                            		
						}					
					}

				}
				else {

					// Greater-or-equal and less-or-equal signs are drawn as single Unicode glyphs
					// instead of their text.
					if (t.terminalSign == enumTerminalSign.Ge) {
						str = "\u2265";
					}
					if (t.terminalSign == enumTerminalSign.Le) {
						str = "\u2264";
					}
					if (str == null) {
						if (t.terminalSign == enumTerminalSign.Edited) {
							str = t.terminalSign.getText(); 
						}
						else {
							str = "";	
						}
					}
					// A single space is drawn as nothing and given zero width, matching
					// getTerminalWidth, so drawing and hit-testing agree.
					if (str.compareTo(" ") == 0) {
						str = "";
					}

					if (draw){
						EquationLayout.canvas.setColor(EquationLayout.pen);
						EquationLayout.canvas.setFont(font);
						// Text is drawn from half a font height above the midline.
						EquationLayout.canvas.drawString(str, (int)penX, (int)(yMidLine - font.getHeight() / 2));            	            	
					}

					deltaWidth = font.stringWidth(str);

					// We have to update the cursor position:
					if (cursorVisible) {

						// Unlike calcSize, the bound here is inclusive, so the cursor may sit
						// after the last character. With posInString 5, cursorPos 7 and text "ab",
						// the cursor x is penX plus the width of "ab".
						int cursorPosInT = e.cursorPosition.cursorPos - t.posInString;                      
						if ((cursorPosInT >= 0) && 
								(cursorPosInT <= str.length())){

							// Because drawCursor acts only once per pass, a cursor on the boundary
							// between two terminals is drawn at the end of the earlier one.
							int cursorXval = (int) 
									(penX + 
											(((str == null) || (str.length() < cursorPosInT)) 
													? 0 
															: font.stringWidth(str.substring(0, cursorPosInT))
													)
													);
							drawCursor(EquationLayout.canvas, font, cursorXval, (int)yMidLine, draw);            	

						}
					}
				}
				penX += deltaWidth;
			}

			// Fallback when no terminal took the cursor: if this is the innermost box containing
			// the cursor offset, the cursor goes after the last terminal.
			if (cursorVisible && !drewCursor 
					&& e.cursorIsInside()
					&& (e.cursorPosition.parentNode.getInnerNodeContaining(e.cursorPosition.cursorPos) == e)
					) {
				drawCursor(EquationLayout.canvas, font, (int)penX, (int)yMidLine, draw);
			}

			// The width is measured from penX, so the ^2 rewrites count their Exp width rather
			// than the width of the text they replaced.
			float totalWidth = penX - xOffset;
			mathDim.Width = totalWidth;

		}
		else {
			// Draw empty box:
			if (e == e.cursorPosition.parentNode) {
				// This is an empty box, we use only one char width for size
				mathDim.Width = font.stringWidth("X");
			}
			else {
				// This is an empty edit box, we draw some space so the user has something to click on and edit
				mathDim.Width = font.getHeight() * 3 / 2;
				mathDim.HeightOverRow = font.getHeight() / 2;
				mathDim.HeightUnderRow = font.getHeight() / 2;
			}   
			// The size fields are set before drawSquare, because drawSquare reads getWidth and the
			// heights to size the placeholder.
			HeightOverRow = mathDim.HeightOverRow;

			HeightUnderRow = mathDim.HeightUnderRow;
			Width = mathDim.Width;			
			// The top of the box is the midline minus the measured height above the row.
			drawSquare(e, xOffset, yMidLine - getHeightOverRowBruto(), font, cursorVisible, draw);
		}

		// A cursor at the box's end offset that no terminal drew is placed at the right edge.
		if (cursorVisible && !drewCursor && (e.cursorPosition.cursorPos == e.to)){
			drawCursor(EquationLayout.canvas, font, (int)(getX() + getWidth()), (int)(getY() + getHeightOverRow()), draw);
			// Three extra pixels leave room for the cursor drawn past the content.
			mathDim.Width += 3;
		}        

		// These final values overwrite any size fields set earlier in this call.
		HeightOverRow = mathDim.HeightOverRow;
		HeightUnderRow = mathDim.HeightUnderRow;
		Width = mathDim.Width;			

		MathFontManager.popFontOffset();

		return mathDim;
	}

	/**
	 * Records the cursor point in e.cursorPosition.pos and, when draw is true, paints an I-beam
	 * there.
	 */
	public void drawCursor(GraphicsHolder g, FontHolder font, int x, int yMidLine, boolean draw) {
		EditBoxNode e = (EditBoxNode) mathNode;

		// Measuring passes and drawing passes use separate flags. The first call of each kind wins
		// and later calls of the same kind return early.
		if ((draw && drewCursor) || (!draw && hasCursorPos)) {
			return;
		}

		if (draw) {
			drewCursor = true;
		}
		else {
			hasCursorPos = true;
		}

		// Only the first accepted call in a pass reaches this point, so pos holds that call's
		// coordinates.
		e.cursorPosition.pos.x = x;
		e.cursorPosition.pos.y = yMidLine;

		// Alpha is forced to full opacity even on a measuring pass where nothing is drawn.
		g.setAlpha(255);
		if (draw) {
			// The stroke scales with half the width of "x": 1 pixel, 2 above 10 and 3 above 20. An
			// "x" 24 wide gives cursorWidth 12, a 2-pixel stroke and serifs 6 pixels long.
			float cursorWidth = font.stringWidth("x") / 2f;
			g.setColor(0);
			int lineWidth = 1;
			if (cursorWidth > 10){
				lineWidth = 2;
				if (cursorWidth > 20){
					lineWidth = 3;          
				}
			}

			// A vertical bar one pixel right of x, then short serifs at the top and bottom
			// reaching out on both sides.
			Utils.drawLine(g, x + 1, yMidLine - font.getHeight() / 2 + lineWidth, x + 1, yMidLine + font.getHeight() / 2 - 1 - lineWidth, lineWidth);
			Utils.drawLine(g, x + 2, yMidLine - font.getHeight() / 2,            (int)(cursorWidth / 2f) + x + 2, yMidLine - font.getHeight() / 2, lineWidth);
			Utils.drawLine(g, x + 2, yMidLine + font.getHeight() / 2 - 1,        (int)(cursorWidth / 2f) + x + 2, yMidLine + font.getHeight() / 2 - 1, lineWidth);
			Utils.drawLine(g, x, yMidLine - font.getHeight() / 2,                x - (int)(cursorWidth / 2f), yMidLine - font.getHeight() / 2, lineWidth);
			Utils.drawLine(g, x, yMidLine + font.getHeight() / 2 - 1,     	     x - (int)(cursorWidth / 2f), yMidLine + font.getHeight() / 2 - 1, lineWidth);
		}
	}

	/**
	 * This function takes an edit node possibly being edited and a string
	 * that represents the "outer world" and if the edit node is within that
	 * string updates it with the new changes made in the edit node.
	 * @param text the outer string
	 * @param node the edit node, its tag holds its position in text
	 * @return the updated string
	 */
	public static String flushEditNode(String text, EditBoxNode node) {
		// A null node or a missing tag returns the text unchanged.
		if ((node != null) && (node.getTag() != null)) {
			int from = ((Integer) node.getTag()).intValue();
			// Replaces exactly one character at the tagged index with the node's text. For "a#b"
			// with tag 1 and node text "xy", the result is "axyb".
			text = text.substring(0,from) + node.getText() + text.substring(from + 1);
		}
		return text;
	}

	/**
	 * Returns newPos unchanged if it is legal. Otherwise it searches outward, trying the right
	 * side before the left at each distance, and returns -1 if nothing within 9 is legal.
	 */
	private int getToLegalPos(int newPos, CursorPosition cursorPosition){
		if (!cursorPosition.isLegalPos(newPos)){
			// New cursor position is not legal, so we try to search next to it
			// for a legal position:
			int dist = 0;
			// At distance 0 the same position is tested twice. With 5 illegal, 6 illegal and 4
			// legal, distance 1 tests 6 and then 4, and returns 4.
			while (dist < 10){
				if (cursorPosition.isLegalPos(newPos + dist)) {
					newPos += dist;
					break;
				}
				else {
					if (cursorPosition.isLegalPos(newPos - dist)) {
						newPos -= dist;
						break;
					}					    							
				}
				dist++;
			}
			if (dist == 10){
				// We didn't find a good position
				newPos = -1;
			}
		}
		return newPos;
	}

	/**
	 * Maps a click to a string offset, snaps it to a legal position, and on success moves the
	 * cursor and reports true.
	 */
	public boolean moveCursor(float x, float y){

		EditBoxNode n = (EditBoxNode)mathNode;
		CursorPosition cursorPosition = n.cursorPosition;

		// currentNode is cleared before the search, so stale sub-box state cannot affect the new
		// placement.
		cursorPosition.currentNode = null; // We reset current node!
		int newPos = findPosInString(x, y, cursorPosition);

		// If the new position is not legal we now try to find a good place to put the cursor based on it:
		newPos = getToLegalPos(newPos, cursorPosition);

		// If we have a good position we set the cursor there:
		boolean moved = false;
		if (cursorPosition.isLegalPos(newPos)){
			System.out.println("cursor moved to " + newPos);
			cursorPosition.cursorPos = newPos;
			// The active node becomes the innermost edit box containing the new offset, which may
			// be a nested box rather than this one.
			EditBoxNode.activeNode = cursorPosition.parentNode.getInnerNodeContaining(newPos);
			moved = true;
		}
		return moved;
	}

	/**
	 * Returns the character offset under (x, y), or -1 when no position is found.
	 */
	public int findPosInString(float x, float y, CursorPosition cursorPosition) {

		int pos = -1;

		// Outside the box, only this box's own cursor parent answers, returning its end offset for
		// a click to its right. Any other outside click gives -1.
		if (!isInside(x,y)){
			if (mathNode == cursorPosition.parentNode) {
				if (x > getX() + getWidth()) {
					pos = ((EditBoxNode)mathNode).to;
				}
			}
		}
		else {

			EditBoxNode e = (EditBoxNode) mathNode;
			if (e.terminals.size() != 0){
				MathFontManager.pushFontOffset(0);
				int fontOffset = getFontNum() + MathFontManager.getFontOffset();
				FontHolder font = MathFontManager.getFont(fontOffset);    			    	                

				// Terminal spans are accumulated from the box's left edge using getTerminalWidth,
				// so terminal sizes must already be current.
				float xMathStart = getX();
				float xTerm = xMathStart;

				// We find the terminal we are in, and either search in the
				// inner edit box or find a position in the terminal string:
				for (int termIndex = 0;termIndex < e.terminals.size(); termIndex++){
					Terminal t = e.terminals.get(termIndex);

					float termWidth = getTerminalWidth(t, font);

					// The span is open on the left and closed on the right, and only x is tested.
					// A click past every terminal leaves pos at -1.
					if ((xTerm < x) && (xTerm + termWidth >= x)){
						// The ratio is clamped to the range 0 to 1 to give the click's fraction of
						// the terminal's width.
						float ratio = Math.max(0,Math.min(1, (x - xTerm) / termWidth));

						// An atomic terminal yields only its start or its end, depending on
						// whether the click is past its middle.
						if (t.atomic) {
							pos = t.posInString + ((ratio > 0.5) ? t.toString().length() : 0);	
						}
						else {
							if (t.node == null){
								// A text terminal uses a proportional offset. For "abcd" clicked
								// at ratio 0.6, round(2.4) gives posInString + 2.
								pos = t.posInString + Utils.round(t.toString().length() * ratio);
							}
							else {
								// A nested edit box resolves the position itself with the same
								// absolute coordinates.
								if (t.node.is(NodeType.EditBoxNode)){
									EditBoxDisplay ebd = (EditBoxDisplay) t.node.getDisplay();
									pos = ebd.findPosInString(x, y, cursorPosition);
								}
								else {
									// Any other sub-node is hit-tested for its leaf. With no leaf
									// under the point, the offset falls back to this box's start.
									INode clickedNode = t.node.getDisplay().getLeaf((int)x, (int)y);
									if (clickedNode == null) {
										pos = e.from;
									}
									else {
										if (clickedNode.is(NodeType.EditBoxNode)){
											EditBoxNode ebn = (EditBoxNode) clickedNode;
											EditBoxDisplay ebd = (EditBoxDisplay) ebn.getDisplay();
											pos = ebd.findPosInString(x, y, cursorPosition);
										}
										else {
											// A leaf that is its own root is treated like text.
											// Otherwise the root's flat string is built, recording
											// node offsets by ID, and the leaf's offset is taken
											// from there.
											INode root = clickedNode.getRoot();
											if (root == clickedNode){
												pos = t.posInString + Utils.round(ratio * t.toString().length());
											}
											else {
												StringBuilder sb = new StringBuilder();
												HashMap<String, Integer> positions = new HashMap<String, Integer>();
												root.toFlatString(sb, positions);

												if (positions.containsKey(clickedNode.getID())){
													pos = t.posInString + positions.get(clickedNode.getID());												
												}
												else {
													// Used when the flattening did not record the leaf's
													// ID.
													pos = t.posInString + root.findInFlatString(clickedNode);
												}

											}
										}
									}
								}
							}
						}
						break;
					}

					xTerm += termWidth;
				}

				MathFontManager.popFontOffset();
			}
			else {
				// A box with no terminals gives its start offset for any click inside it.
				pos = e.from;
			}
		}
		
		return pos;
	}

	// Assumes the sizes of the terminals in this and sub edit boxes are up to date.
	// Moves the cursor inside the EditBox to the node which the mouse event was
	// done closest to
	private boolean moveCursor(int x, int y, Vector<Terminal> terminals, String text, CursorPosition cursorPosition, int xMathStart) {

		System.out.println("moveCursor (" + x + ", " + y + "), terminals=" + ((terminals == null) ? "0" : terminals.size()));
		System.out.println("moveCursor: before - cursorPos = " + cursorPosition.cursorPos);

		MathFontManager.pushFontOffset(0);
		int fontOffset = getFontNum() + MathFontManager.getFontOffset();
		FontHolder font = MathFontManager.getFont(fontOffset);    			    	                

		boolean hasTerminals = true;

		// Find the terminal under x and place the cursor in it:
		if ((terminals != null) && (!terminals.isEmpty())){

			boolean foundTerm = false;
			// Counts the characters of the terminals before the hit one; a sub-node's tag replaces
			// the count.
			int charCount = 0;

			int xTerm = xMathStart;
			for (int i = 0;i < terminals.size(); i++) {
				Terminal t = terminals.get(i);

				float termWidth = getTerminalWidth(t, font);

				// Same open-left, closed-right span test as findPosInString.
				if ((xTerm < x) && (xTerm + termWidth >= x)) {
					foundTerm = true;

					cursorPosition.currentNode = (EditBoxNode) mathNode;
					cursorPosition.currentT = t;

					System.out.println("found term: " + t.toString());

					if (t.node != null) {

						INode clickedNode = t.node.getDisplay().getLeaf(x, y);

						charCount = (Integer) t.node.getTag();

							if (clickedNode == null) {
								clickedNode = t.node;
							}

							if (clickedNode.is(NodeType.EditBoxNode)) {
								EditBoxNode e = (EditBoxNode) clickedNode;

								EditBoxNode.activeNode = e;
								cursorPosition.currentNode = e;

								if ((e.getText() == null) || (e.getText().length() == 0)) {
									cursorPosition.cursorPos = charCount + 0;
									e.cursorPosition.cursorPos = e.from;
									t.cursorPos = e.cursorPosition.cursorPos + charCount - e.from;
								}
								else {
									EditBoxDisplay ebd = (EditBoxDisplay) clickedNode.getDisplay();
									ebd.moveCursor(x - clickedNode.getDisplay().getX(),y - clickedNode.getDisplay().getY());

									// if we managed to move the cursor update 
									// the currentNode which was updated by moveCursor()
									EditBoxNode currE = e.cursorPosition.currentNode;
									if (currE != null){                                			
										cursorPosition.cursorPos = currE.from + charCount;
										t.cursorPos = currE.cursorPosition.cursorPos + charCount;
										e = currE;
									}
									else {
										cursorPosition.cursorPos = e.from + charCount;
										t.cursorPos = charCount;
									}
								}

								MathFontManager.popFontOffset();
								if (e != null)
									cursorPosition.currentNode = e;
							}
							else {

								// Are we clicking on a sin^2 / cos^2 like node - then make it atomic:

								boolean isAtomic = false;
								INode squaredNode = MathEngine.isXSquared(clickedNode);
								if (squaredNode != null) {
									isAtomic = true;
									clickedNode = squaredNode;
								}

								cursorPosition.cursorPos = t.node.findInFlatString(clickedNode) + charCount + cursorPosition.currentNode.from;

								if (clickedNode != null) {


									float ratio = (float)Math.min(1, Math.max(0,((float)(x - clickedNode.getDisplay().getX()) / clickedNode.getDisplay().getWidthBruto())));
									if (isAtomic) {
										if (ratio > 0.5f) {
											cursorPosition.cursorPos += clickedNode.toFlatString().length();
										}
									}
									else {
										cursorPosition.cursorPos += Utils.round(clickedNode.toFlatString().length() * ratio);
									}

								}

							}
					}
					else {
						float part = (float)(x - xTerm) / (float)termWidth;

						int nodePos = cursorPosition.currentNode.from;

						if (part > 0.5) {
							t.cursorPos = t.toString().length();
							cursorPosition.cursorPos = t.toString().length() + charCount - nodePos;
						}
						else {
							t.cursorPos = 0;
							cursorPosition.cursorPos = 0 + charCount  - nodePos;
						}
					}
				}
				else {
					String str = t.toString();
					if (str != null){
						charCount += t.toString().length();
					}
					// Terminals that were not clicked lose any cursor offset.
					t.cursorPos = -1;
				}

				xTerm = (int) (xTerm + termWidth);
			}

			// If we didn't find the terminal we were probably at the end, so set cursor pos to end of string:
			if (!foundTerm) {                

				// No terminal matched, so the cursor goes to the end of the given text.
				cursorPosition.cursorPos = text.length();
				if (terminals.size() > 0) {
					Terminal lastT = terminals.get(terminals.size() - 1);                   
					lastT.cursorPos = lastT.getLen();
					cursorPosition.currentNode = null;
				}
			}

			System.out.println("moveCursor: cursorPos = " + cursorPosition.cursorPos);
			System.out.println("moveCursor: fontOffset = " + MathFontManager.getFontOffset());

			MathFontManager.popFontOffset();
		}
		else {
			hasTerminals = false;
		}
		return hasTerminals;
	}

	/**
	 * Width used for hit-testing. It relies on each sub-node's cached gross width, so sizes must
	 * be measured before a click is mapped.
	 */
	private static float getTerminalWidth(Terminal term, FontHolder font) {

		float widthBruto;

		if (term.node != null) {
			widthBruto = term.node.getDisplay().getWidthBruto();
		}
		else {
			// A terminal with child terminals is the recursive sum of their widths.
			if (term.getTerminals().size() > 0){
				widthBruto = 0;
				Vector<Terminal> t = term.getTerminals();
				for (int i = 0; i < t.size(); i++) {
					widthBruto += getTerminalWidth(t.get(i), font);
				}
			}
			else {                    	
				// A lone space counts zero, matching drawTerminals, which draws it as nothing.
				if (term.toString().compareTo(" ") == 0) {
					widthBruto = 0;
				}
				else {
					widthBruto = font.stringWidth(term.toString());
				}
			}
		}
		return widthBruto;
	}

	/**
	 * Dragging uses the box's centre point.
	 */
	@Override
	public PointF getDragPoint() {
		return getCenterPoint();
	}

	/**
	 * Returns a new object holding the gross measurements, so the caller cannot change this
	 * display's fields through it.
	 */
	public NodeDimensions getNodeDim() {
		return new NodeDimensions(WidthBruto, HeightOverRowBruto, HeightUnderRowBruto); 
	}

}
