/*
 * A one-line math editor label whose text lives in a CursorPosition with an EditBoxNode parent,
 * and whose drawing and hit testing go through that node's EditBoxDisplay. Editing calls (addKey,
 * backspace, setText, goLeft, goRight) update the cursor, calcSize recomputes the preferred size,
 * scrollToView animates a horizontal offset to keep the cursor visible, and change listeners are
 * notified through an EventDispatcher. Drags scroll the content when it is wider than the label. A
 * release activates this line in the IInputPanel and moves the cursor to the touched point. paint
 * draws the node at the scroll offset, or a grey prompt for an empty line, and getTextToParse
 * rewrites edit-box text for the parser.
 */
package common.Controls.Input;

import com.codename1.ui.Component;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.animations.Motion;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.EventDispatcher;
import com.codename1.ui.util.UITimer;

import common.Display.MathFontManager;
import common.Engine.Solver.SolverLocalizer;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.IBuilderLineLabel;
import common.MathDisplay.EditBoxDisplay;
import common.MathNodes.CursorPosition;
import common.MathNodes.EditBoxNode;
import common.MathNodes.INode;
import common.MathNodes.NodeDimensions;
import common.Parser.NodeParser;
import common.Parser.Terminal;
import common.Utilities.PointF;
import common.Utilities.Profiler;
import common.Utilities.Utils;

import java.util.Vector;

public class BuilderLineLabel extends Label implements IBuilderLineLabel
{
	public static final int blackColor = 0x000000;
	public static final int greenColor = 0x00aF00;
	public static final int redColor = 0xAF0000;

	private IInputPanel ctrl = null;

	int width = 0;
	private final int MIN_WIDTH = 25;

	PointF mouseDownPoint = null;
	int xOffsetMouseDown = -1;
	/**
	 * Time of the last handled release; releaseCursor ignores any release within 300 ms of it.
	 */
	long lastReleaseCursor = 0;

	/**
	 * Horizontal scroll of the content in pixels; the code keeps it at zero or below, so the
	 * content only shifts left.
	 */
	private int xOffset = 0;
	Motion offsetMotion = null;
	UITimer scrollTimer = null;

	private NodeDimensions mathDim = new NodeDimensions(0,
			0,
			0);
	private boolean drewSomething = false;
	/**
	 * These caches let calcSize skip remeasuring unless the cursor index, the font number or the
	 * text has changed.
	 */
	private int cursorPosCache = -1;
	private int fontNumCache = -1;
	private String stringCache = null;
	private boolean error = false;

	Form form;
	String ID;
	public CursorPosition cursorPosition;

	EventDispatcher dispatcher;


	public BuilderLineLabel(Form form,
			IInputPanel ctrl,
			String ID,
			int fontNum)
	{
		this.ctrl = ctrl;
		this.form = form;
		this.ID = ID;

		setUIID("TransparentLabel");

		cursorPosition = new CursorPosition(fontNum,
				this);
		setFocusable(true);


		dispatcher = new EventDispatcher();
	}

	public boolean getShowCursor()
	{
		return cursorPosition.showCursor;
	}

	public void setShowCursor(boolean val)
	{
		cursorPosition.showCursor = val;
	}

	public void pointerPressed(int x,
			int y)
	{
		xOffsetMouseDown = xOffset;
		mouseDownPoint = new PointF(x,
				y);
	}

	public void pointerReleased(int x,
			int y)
	{
		if (mouseDownPoint != null)
		{
			PointF tmp = new PointF(x,
					y);
			double dist = tmp.dist(mouseDownPoint);
			// A release within one label height of the press point counts as a tap and makes this
			// line active; releaseCursor runs in either case.
			if (dist < getHeight())
			{
				ctrl.setAsActiveCtrl(this);
			}
		}

		releaseCursor(x,
				y);
	}

	public void pointerDragged(int x,
			int y)
	{
		int cursorPos = cursorPosition.cursorPos;
		EditBoxDisplay d = (EditBoxDisplay) cursorPosition.parentNode.getDisplay();
		NodeDimensions nd = d.getNodeDim();

		if (nd.Width > getWidth())
		{
			// The content follows the finger from the offset saved at press time. For example, a
			// press at x=100 with xOffset -20 and a drag to x=70 gives -50. Only positive values
			// are clamped here.
			xOffset = xOffsetMouseDown + x - (int) mouseDownPoint.x;

			if (xOffset > 0)
				xOffset = 0;
			repaint();
		}
		else
			pointerReleased(x,
					y);
	}

	public void releaseCursor(int x,
			int y)
	{
		// Debounce: this also keeps the stream of releases coming from pointerDragged from moving
		// the cursor many times.
		if (System.currentTimeMillis() - lastReleaseCursor >= 300)
		{
			lastReleaseCursor = System.currentTimeMillis();

			EditBoxDisplay d = (EditBoxDisplay) cursorPosition.parentNode.getDisplay();
			// Converts to content coordinates by removing the label's absolute position and the
			// current scroll offset.
			d.moveCursor(x - getAbsoluteX() - xOffset,
					y - getAbsoluteY());
			calcSize();
			repaint();
			scrollToView();
			dispatcher.fireActionEvent(null);
		}
	}

	public void tutorialClick()
	{
		dispatcher.fireActionEvent(null);
	}

	public void forceChangeEvent()
	{
		dispatcher.fireActionEvent(null);
	}

	public void addChangedActionListener(ActionListener listener)
	{
		dispatcher.addListener(listener);
	}

	public void addKey(String ch)
	{
		cursorPosition.addKey(ch);
		calcSize();
		scrollToView();
		dispatcher.fireActionEvent(null);
	}

	public INode getNode()
	{
		Vector<Terminal> terms = NodeParser.parseLine(getText(),
				-1);
		// Only text that parses to exactly one terminal carrying a node yields a node; anything
		// else gives null.
		if (terms == null || terms.size() != 1 || terms.get(0).node == null)
			return null;
		return terms.get(0).node;
	}

	public void setText(String txt)
	{
		super.setText(txt);
		cursorPosition.setText(txt);
		Profiler.tick("cursorPosition text is set");
		boolean changedSize = calcSize();
		Profiler.tick("size calculated");
		// Listeners hear about a new text only when the preferred size changed; otherwise the
		// label only repaints.
		if (changedSize)
		{
			dispatcher.fireActionEvent(null);
			Profiler.tick("event fired");
		}
		else
		{
			repaint();
			Profiler.tick("repaint fired");
		}
	}

	public void clear()
	{
		setText("");
	}

	public void refresh()
	{
		cursorPosition.currentNode = null;
		calcSize();
		// With the cursor hidden, the content snaps back to its left edge.
		if (!getShowCursor())
			xOffset = 0;
		repaint();
	}

	public PointF getCursorPos()
	{
		if (cursorPosition != null && cursorPosition.pos != null)
			return cursorPosition.pos;
		else
			return new PointF(0,
					0);
	}

	private boolean scrollToView()
	{
		int targetOffset = 0;
		boolean needsScrolling;
		Rectangle rect = getBounds();
		// If the content is narrower than the label, the target is 0; a cursor at x 0 means
		// nothing is scheduled.
		if (width < rect.getSize().getWidth())
		{
			if (getCursorPos().x == 0)
				return false;
			targetOffset = 0;
			needsScrolling = true;
		}
		else
		{
			// Centres the cursor. For example, with a 200-wide label, 500-wide content, cursor x
			// 350 and xOffset -100, the target is 100 - 450 = -350.
			targetOffset = (rect.getSize().getWidth() / 2) - ((int) getCursorPos().x - xOffset);
			needsScrolling = true;
		}

		if (needsScrolling)
		{
			// Keeps the content's right end 3 px inside the label. In the example, -350 + 500 =
			// 150 < 197, so the target becomes 197 - 500 = -303.
			if (width + targetOffset < rect.getSize().getWidth() - 3)
				targetOffset = rect.getSize().getWidth() - 3 - width;

			if (targetOffset > 0)
				targetOffset = 0;

			// A 500 ms linear animation from the current offset; one timer is reused and ticks
			// every 50 ms on the form until the motion finishes.
			offsetMotion = Motion.createLinearMotion(xOffset,
					targetOffset,
					500);
			offsetMotion.start();

			if (scrollTimer == null)
				scrollTimer = new UITimer(new ScrollRunnable(this));
			scrollTimer.schedule(50,
					true,
					form);
			return true;
		}
		return false;
	}

	public void stopScrollTimer()
	{
		if (scrollTimer != null)
		{
			scrollTimer.cancel();
			scrollTimer = null;
		}
	}
	
	class ScrollRunnable implements Runnable
	{
		BuilderLineLabel ctrl = null;

		public ScrollRunnable(BuilderLineLabel ctrl)
		{
			this.ctrl = ctrl;
		}

		public void run()
		{
			if (offsetMotion.isFinished())
			{
				// The final value is applied and the timer is cancelled; the two lines below still
				// run once more with the same value.
				xOffset = offsetMotion.getValue();
				repaint();
				ctrl.stopScrollTimer();
			}

			xOffset = offsetMotion.getValue();
			ctrl.repaint();
		}
	}

	public boolean calcSize()
	{
		EditBoxNode e = cursorPosition.parentNode;
		// Remeasures on a change of cursor index, font number minus one, text nullness or text
		// content.
		if (cursorPosition.cursorPos != cursorPosCache || fontNumCache != cursorPosition.fontNum - 1 || (stringCache == null) != (cursorPosition.getText() == null) || (stringCache != null && stringCache.compareTo(cursorPosition.getText()) != 0))
		{
			fontNumCache = cursorPosition.fontNum - 1;
			cursorPosCache = cursorPosition.cursorPos;
			stringCache = cursorPosition.getText();

			MathFontManager.getFont(fontNumCache);

			{
				EditBoxDisplay dis = (EditBoxDisplay) e.getDisplay();
				dis.invalidateSizeSubTree();
				dis.calcSize(false);
				mathDim.HeightOverRow = dis.HeightOverRowBruto;
				mathDim.HeightUnderRow = dis.HeightUnderRowBruto;
				mathDim.Width = dis.WidthBruto;
				drewSomething = dis.drawSomething();
			}

			// Content width in pixels, which feeds both the preferred width and the scroll limits
			// in scrollToView.
			width = (int) mathDim.Width;
		}

		float minLines = 1.0f;

		FontHolder fontMsg = MathFontManager.getFont(fontNumCache);
		int prefH;

		// An empty line that is the panel's only selectable item gets one prompt-font line plus 2
		// px. Otherwise the height is the margins plus the row heights, with that same value as
		// its lower bound.
		if (!drewSomething && ctrl.countSelectables() == 1)
			prefH = (int) (fontMsg.getHeight() * minLines) + 2;
		else
		{
			prefH = (int) (getUnselectedStyle().getMargin(Component.TOP) + mathDim.HeightOverRow + mathDim.HeightUnderRow + getUnselectedStyle().getMargin(Component.BOTTOM));
			if (prefH < (int) (fontMsg.getHeight() * minLines) + 2)
			{
				prefH = (int) (fontMsg.getHeight() * minLines) + 2;
			}
		}

		// A final lower bound from the current font, for example a 20 px font gives a 22 px
		// minimum.
		int minHeight = MathFontManager.getFont(cursorPosition.fontNum).getHeight() + 2;
		if (prefH < minHeight)
			prefH = minHeight;


		boolean changingSize = false;
		if (getPreferredH() != prefH)
		{
			changingSize = true;
			setPreferredH(prefH);
		}

		// Width is the margins plus the content width, at least MIN_WIDTH. The method returns true
		// if either preferred dimension changed.
		int w = getUnselectedStyle().getMargin(LEFT) + getUnselectedStyle().getMargin(RIGHT) + width;

		if (w < MIN_WIDTH)
			w = MIN_WIDTH;

		if (w != getPreferredW())
		{
			setPreferredW(w);
			changingSize = true;
		}

		return changingSize;
	}

	private int getColor()
	{
		// Red is used when an error was flagged, or when the cursor is hidden and the text does
		// not parse to a node. Note that getNode reparses the text on every paint.
		int i = redColor;
		if (error)
			return i;
		if (getShowCursor())
			i = blackColor;
		else if (getNode() != null)
			i = blackColor;
		return i;
	}

	/**
	 * Paints the label.
	 *
	 * @param g
	 *            the graphics context
	 */
	public void paint(Graphics g)
	{

		GraphicsHolder gh = new GraphicsHolder(g);
		Utils.pushState(gh);

		Rectangle rect = getBounds();

		boolean activeBLL = InputManager.getActiveBLL() == this;
		// Only the active line sets the static EditBoxNode.activeNode: the whole edit node when
		// empty, otherwise the inner node holding the cursor.
		if (activeBLL && cursorPosition.parentNode != null)
			if (cursorPosition.parentNode.isEmpty())
				EditBoxNode.activeNode = cursorPosition.parentNode;
			else
				EditBoxNode.activeNode = cursorPosition.parentNode.getInnerNodeContaining(cursorPosition.cursorPos);

		if (activeBLL || (cursorPosition.parentNode != null && !cursorPosition.parentNode.isEmpty()))
		{

			// These static flags are shared by all EditBoxDisplay instances, so they are reset
			// before each draw.
			EditBoxDisplay.drewCursor = false;
			EditBoxDisplay.hasCursorPos = false;
			cursorPosition.parentNode.getDisplay().drawAtTempLoc((int) (rect.getX() + xOffset), rect.getY(), gh, getColor(),-1);
		}

		// Baseline of the math row; the prompt below is centred vertically on it.
		float y = rect.getY() + getUnselectedStyle().getMargin(Component.TOP) + mathDim.HeightOverRow;

		{
			// prompt is drawn only for an empty line
			if ((cursorPosition.parentNode != null && !cursorPosition.parentNode.isEmpty()) || !ctrl.drawPrompts())
				;
			else
			{
				Font fontMsg = MathFontManager.getFont(cursorPosition.fontNum - 1).font;
				g.setFont(fontMsg);
				int color = 0xBABABA;
				g.setColor(color);
				// Uses the panel's prompt for this line's ID when there is one, otherwise the
				// localized default text.
				if (ctrl.getPrompt(ID) != null)
					g.drawString(ctrl.getPrompt(ID), rect.getX() + 2, (int) y - fontMsg.getHeight() / 2);
				else
					g.drawString(SolverLocalizer.getEnterExp().toString(), rect.getX() + 2, (int) y - fontMsg.getHeight() / 2);
			}
		}

		MathFontManager.popFontOffset();
		Utils.popState(gh);
	}

	public void backspace()
	{
		// Deletion goes through addKey as a backspace character, so resizing, scrolling and the
		// change event happen as for any key.
		addKey("\b");
	}

	public String getText()
	{
		// Overrides Label's text with the parser form, so getNode parses the converted text.
		return getTextToParse();
	}

	void setError()
	{
		error = true;
	}

	public float getCursorX()
	{
		return getCursorPos().x;
	}

	public float getCursorY()
	{
		return getCursorPos().y;
	}

	private static String removeCurls(String txt)
	{
		txt = Utils.replace(txt, "{", "(");
		txt = Utils.replace(txt, "}", ")");
		return txt;
	}

	public String getTextToParse()
	{
		String txt = cursorPosition.getText();
		return getTextToParse(txt);
	}

	/**
	 * Converts the edit-box text of the line into a parseable string.
	 * When the text holds a fraction, empty powers, fractions and absolute values are dropped,
	 * integer mixed fractions get a space before the fraction and other numerators and
	 * denominators are wrapped in curls. All curls are finally turned into parentheses.
	 *
	 * @param txt
	 *            the edit-box text, may be null
	 * @return the parseable text, or an empty string for null
	 */
	public static String getTextToParse(String txt)
	{
		if (txt != null)
		{
			String orgText = txt;
			// The empty groups are removed only for the slash check and the rewrite; when no slash
			// remains, the original text is returned with only the curls converted, so "x^{}"
			// becomes "x^()".
			txt = Utils.replace(txt, "^{}", "");
			txt = Utils.replace(txt, "/{}", "");
			txt = Utils.replace(txt, "|{}|", "");

			if (txt.indexOf("/") < 0)
			{
				return removeCurls(orgText);
			}
			// separates mixed fractions with a space and adds curls around other numerators and denominators
			else
			{
				StringBuilder sb = new StringBuilder();

				int w = 0;
				int pos = txt.indexOf("/", w);
				while (pos >= 0)
				{
					String before = Utils.getCurlsUpto(txt,
							pos);
					String after = Utils.getCurlsFrom(txt,
							pos + 1);
					// Rewrites a fraction only when both curly groups around the slash are found
					// and the numerator group does not reach back into text already copied.
					if (before != null && after != null && pos - before.length() - 2 >= w)
					{
						// When a digit comes before the numerator group and both groups are
						// integers, a space separates the whole part from the fraction; otherwise
						// both groups are rewrapped in curls.
						if (pos - before.length() - 3 >= w && Utils.isDigitAt(txt,
								pos - before.length() - 2) && Utils.isInt(before) && Utils.isInt(after))
						{
							sb.append(txt.substring(w,
									pos - before.length() - 2));
							sb.append(" ");
							sb.append(before);
							sb.append("/");
							sb.append(after);

							// Skips past the slash, the denominator and its braces, so the next
							// search starts after this fraction.
							w = pos + 3 + after.length();
						}
						else
						{
							sb.append(txt.substring(w,
									pos - before.length() - 2));
							sb.append("{");
							sb.append(before);
							sb.append("}/{");
							sb.append(after);
							sb.append("}");

							w = pos + 3 + after.length();
						}
					}
					else
					{
						// The slash is copied unchanged and the search resumes just past it.
						sb.append(txt.substring(w,
								pos + 1));
						w = pos + 1;
					}

					pos = txt.indexOf("/",
							w);
				}

				// The tail after the last handled slash is copied as it is.
				sb.append(txt.substring(w));
				return removeCurls(sb.toString());
			}
		}
		else
			return "";
	}

	public void goLeft()
	{
		cursorPosition.cursorPos = cursorPosition.getLeftPos();
		EditBoxNode.activeNode = cursorPosition.parentNode.getInnerNodeContaining(cursorPosition.cursorPos);
		// Unlike the other change events, this one carries the label as its source.
		dispatcher.fireActionEvent(new ActionEvent(this));
		scrollToView();
	}

	public void goRight()
	{
		cursorPosition.cursorPos = cursorPosition.getRightPos();
		EditBoxNode.activeNode = cursorPosition.parentNode.getInnerNodeContaining(cursorPosition.cursorPos);
		dispatcher.fireActionEvent(new ActionEvent(this));
		scrollToView();
	}

	public boolean canGoLeft()
	{
		// Returns false only at index 0 or when no left position exists; a cursor index of -1 in a
		// non-empty node always allows moving left.
		if (cursorPosition.cursorPos != -1 || cursorPosition.parentNode.isEmpty())
		{
			if (cursorPosition.cursorPos == 0)
				return false;
			else if (cursorPosition.getLeftPos() < 0)
				return false;
		}
		return true;
	}

	public boolean canGoRight()
	{
		if (cursorPosition.getRightPos() < 0)
			return false;
		return true;
	}
}
