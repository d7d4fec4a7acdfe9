/*
 * Builds a white input panel where one value can be typed in any of three forms: a percentage of
 * an amount (the percents and of fields), a fraction (mone over mechane), or a decimal. Five
 * one-line ActionListCtrl fields sit in a vertically scrolling column laid out with SpringsLayout,
 * and small helper containers place labels beside fields and draw the fraction bar. Keypad input
 * enters through addIfPossible and goes to activeField, which starts as percents and is switched
 * by itemWasClicked, setAsActiveCtrl or setSelected. Field contents are read back as texts through
 * getStrings or as parsed nodes through the get accessors.
 */
package common.Controls.Input;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Sound;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathNodes.INode;
import common.Utilities.Utils;

import java.util.Vector;

public class PercentsContainer extends Container implements IInputPanel
{
	public int selectedIndex = -1;
	/**
	 * Pixel sizes handed to the panel style and to every field's setMargin; the panel style uses
	 * margin for both its margin and its padding, so padding reaches only the fields.
	 */
	private int margin = 10;
	private int padding = 10;
	
	ActionListCtrl percents = null;
	ActionListCtrl of = null;
	ActionListCtrl mone = null;
	ActionListCtrl mechane = null;
	ActionListCtrl decimal = null;
	
	/**
	 * Field that receives keypad input; after construction it is always one of the five fields,
	 * and setStrings resets it to percents.
	 */
	ActionListCtrl activeField = null;
	
	/**
	 * IDs given to the fields and matched case-insensitively by getPrompt and getBLL.
	 */
	public final String PercentsID = "percents";
	public final String OfID = "of";
	public final String MoneID = "mone";
	public final String MechaneID = "mechane";
	public final String DecimalID = "decimal";
	
	private Runnable onClose = null;
		
	Container linesContainer = null;
	/**
	 * Holds the fields in the order percents, of, mone, mechane, decimal, which is the same 0 to 4
	 * order used by setError, setStrings, getStrings and setSelected.
	 */
	Vector<ActionListCtrl> ctrls = new Vector<ActionListCtrl>();
	
	public Runnable onContentChanged = null;
	public int fontOffset;
	
	public Form form;
	
	/**
	 * Flags the first item of one field, chosen by the 0 to 4 order; for example order 2 flags
	 * mone, while 5 or -1 flags nothing and returns false.
	 */
	public boolean setError(int order)
	{
		boolean success = true;
		
		if(order == 0)
			percents.getItemAt(0).setError();
		else if(order == 1)
			of.getItemAt(0).setError();
		else if(order == 2)
			mone.getItemAt(0).setError();
		else if(order == 3)
			mechane.getItemAt(0).setError();
		else if(order == 4)
			decimal.getItemAt(0).setError();
		else
			success = false;
		
		return success;
	}
	
	/**
	 * drawFrame picks the TextArea style for a framed look or TransparentLabel for none, and
	 * fontOrder is kept as fontOffset and passed to every field.
	 */
	public PercentsContainer(Form form, final int fontOrder, boolean drawFrame)
	{
		fontOffset = fontOrder;
		this.form = form;
		
		if(drawFrame)
			setUIID("TextArea");
		else
			setUIID("TransparentLabel");
		
		final Style s = Utils.getStyleAllModes(this);
		
		s.setMargin(margin, margin, margin, margin);
		s.setPadding(margin, margin, margin, margin);
		// Fills the whole background white, whichever UIID was picked above.
		s.setBgPainter(new Painter()
		{
			public void paint(Graphics g, Rectangle rect)
			{
				g.setColor(0xFFFFFF);
				g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
			}
		});
		setLayout(new SpringsLayout());
		
		// A blank transparent button stretched to all four edges fills the area behind the
		// content; it is added before linesContainer.
		Button bg = new Button(" ");
		bg.setUIID("TransparentLabel");
		addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
				
		{ //percents
			// Each field is a one-line ActionListCtrl that reports back to this panel; percents,
			// of and decimal use the Decimal pattern, mone and mechane use IntNumber, and each
			// gets a sample value from getPrompt.
			percents = new ActionListCtrl(PercentsID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
			percents.setPrompt(getPrompt(PercentsID));
			percents.setMargin(margin, padding, true);
			ctrls.add(percents);
		}
		
		{//of
			of = new ActionListCtrl(OfID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
			of.setPrompt(getPrompt(OfID));
			of.setMargin(margin, padding, true);
			ctrls.add(of);
		}
		
		{//mone
			mone = new ActionListCtrl(MoneID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
			mone.setPrompt(getPrompt(MoneID));
			mone.setMargin(margin, padding, true);
			ctrls.add(mone);
		}
		
		{//mechane
			mechane = new ActionListCtrl(MechaneID, 1, form, fontOffset, true, this, enumInputPattern.IntNumber);
			mechane.setPrompt(getPrompt(MechaneID));
			mechane.setMargin(margin, padding, true);
			ctrls.add(mechane);
		}
		
		{//decimal
			decimal = new ActionListCtrl(DecimalID, 1, form, fontOffset, true, this, enumInputPattern.Decimal);
			decimal.setPrompt(getPrompt(DecimalID));
			decimal.setMargin(margin, padding, true);
			ctrls.add(decimal);
		}
		
		// Keys typed before any field is chosen go to percents.
		activeField = percents;
		
		// Rows stack top to bottom in this scrollable column, which is stretched to the panel's
		// edges like the background button.
		linesContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		linesContainer.setScrollableY(true);
		addComponent(new SpringsPlacing(linesContainer, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), linesContainer);
		Font font = enumDeviceSize.getCreditsFont().font;
		
		linesContainer.addComponent(styleLabel("Type a number as:", font));
		// The row reads percents, then the "% of " label, then of; 46 device-scaled pixels is
		// passed as the minimum gap kept from the row's sides.
		linesContainer.addComponent(new TLTCont(percents, styleLabel("% of ", font), of, enumDeviceSize.pixelsOnDevice(46)));
		linesContainer.addComponent(styleLabel("Or", font));
		
		linesContainer.addComponent(new LTCont(styleLabel("As fraction:", font), new FracCont(mone, mechane), enumDeviceSize.pixelsOnDevice(46)));
		linesContainer.addComponent(styleLabel("Or", font));
		
		linesContainer.addComponent(new LTCont(styleLabel("As decimal num:",font), decimal, enumDeviceSize.pixelsOnDevice(46)));
	}
	
	private Label styleLabel(String txt, Font font)
	{
		Label lbl = new Label(txt);
		lbl.setUIID("TransparentLabel");
		Style lblStyle = Utils.getStyleAllModes(lbl);
		lblStyle.setFont(font);
		lblStyle.setAlignment(Component.CENTER);
		// The height is 1.2 times the font height, which leaves room around the centred text.
		lbl.setPreferredH((int)(font.getHeight() * 1.2f));
		
		return lbl;
	}
	
	// numerator above a horizontal line above the denominator
	private class FracCont extends Container
	{
		ActionListCtrl mone = null;
		ActionListCtrl mechane = null;
		LineLabel l = null;
		
		public FracCont(ActionListCtrl mone, ActionListCtrl mechane)
		{
			setUIID("TransparentLabel");
			
			this.mone = mone;
			this.mechane = mechane;
			setLayout(new SpringsLayout());
			
			Button bg = new Button(" ");
			bg.setUIID("TransparentLabel");
			addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
			
			addComponent(new SpringsPlacing(mone, Spring.Zero, Spring.Zero, null, null, Spring.Zero, null), mone);
			l = new LineLabel();
			// The bar's top is anchored to mone's bottom and it gets a 10-pixel height spring, and
			// mechane's top is anchored to the bar's bottom, so the three stack without
			// overlapping.
			addComponent(new SpringsPlacing(l, Spring.Zero, Spring.FromPixels(0).setAnchor(mone, enumAnchorType.BOTTOM), null, Spring.FromPixels(10), Spring.Zero, null), l);
			addComponent(new SpringsPlacing(mechane, Spring.Zero, Spring.FromPixels(0).setAnchor(l, enumAnchorType.BOTTOM), null, null, Spring.Zero, null), mechane);
		}
		
		public int getPreferredH()
		{
			// The height is both fields plus the 10 pixels of the bar, and the width is that of
			// the wider field, so a long mechane widens the fraction as much as a long mone does.
			return mone.getPreferredH() + mechane.getPreferredH() + 10;
		}
		
		public int getPreferredW()
		{
			return Math.max(mone.getPreferredW(), mechane.getPreferredW());
		}
	}
	
	private class LTCont extends Container
	{
		Component ctrl = null;
		Label lbl = null;
		
		public LTCont(Label lbl, Component ctrl, int leftGap)
		{
			setUIID("TransparentLabel");
			
			this.ctrl = ctrl;
			this.lbl = lbl;
			setLayout(new SpringsLayout());
			
			Button bg = new Button(" ");
			bg.setUIID("TransparentLabel");
			addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
			
			// The control keeps at least leftGap from the right edge, and the label's right side
			// is anchored to the control's left side so the label sits just before it, with at
			// least leftGap on its left.
			addComponent(new SpringsPlacing(ctrl, null, Spring.Centered, new Spring(30.0f, 0), null, new Spring(0, 25).setMin(leftGap), null), ctrl);
			if(lbl != null)
			addComponent(new SpringsPlacing(lbl, new Spring(0.0f, 25).setMin(leftGap), Spring.Centered, null, null, new Spring(0.0f, 25).setAnchor(ctrl, enumAnchorType.LEFT), null), lbl);
		}
		
		public int getPreferredH()
		{
			return Math.max(ctrl.getPreferredH(), lbl.getPreferredH());
		}
	}
	
	private class TLTCont extends Container
	{
		Component ctrl1 = null;
		ActionListCtrl ctrl2 = null;
		Label lbl = null;
		
		public TLTCont(Component ctrl1, Label lbl, ActionListCtrl ctrl2, int leftGap)
		{
			setUIID("TransparentLabel");
			
			this.ctrl1 = ctrl1;
			this.ctrl2 = ctrl2;
			this.lbl = lbl;
			setLayout(new SpringsLayout());
			
			Button bg = new Button(" ");
			bg.setUIID("TransparentLabel");
			addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
			
			// ctrl1 keeps at least leftGap from the left edge and ctrl2 at least leftGap from the
			// right edge, and the label spans between them, anchored to ctrl1's right side and
			// ctrl2's left side.
			addComponent(new SpringsPlacing(ctrl1, new Spring(0.0f, 25).setMin(leftGap), Spring.Centered, new Spring(30.0f, 0), null, null, null), ctrl1);
			addComponent(new SpringsPlacing(ctrl2, null, Spring.Centered, new Spring(30.0f, 0), null, new Spring(0, 25).setMin(leftGap), null), ctrl2);
			if(lbl != null)
			addComponent(new SpringsPlacing(lbl, new Spring(0.0f, 25).setAnchor(ctrl1, enumAnchorType.RIGHT), Spring.Centered, null, null, new Spring(0.0f, 25).setAnchor(ctrl2, enumAnchorType.LEFT), null), lbl);
		}
		
		public int getPreferredH()
		{
			return Math.max(ctrl1.getPreferredH(), ctrl2.getPreferredH());
		}
	}
	
	private class LineLabel extends Label
	{
		public LineLabel()
		{
			super(" ");			
		}
		
		/**
		 * Instead of painting its text, it draws a black horizontal stroke through the vertical
		 * middle of its bounds at the device line width.
		 */
		public void paint(Graphics g)
		{
			Rectangle rect = getBounds();
			
			g.setColor(0);
			Utils.drawLine(new GraphicsHolder(g), rect.getX(), rect.getY() + rect.getHeight() / 2, rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight() / 2, enumDeviceSize.getInstance().getLineWidth());
		}
	}
	
	/**
	 * Returns true when the key was applied. Keys refused by the checks below return false
	 * silently; only a key that the field itself rejects plays the error sound. For example, "."
	 * while mone is active returns false with no sound, because allowDot is false for mone and
	 * mechane.
	 */
	public boolean addIfPossible(String str, boolean longPress)
	{
		if(activeField == null)
			activeField = percents;
		
		boolean allowDot = true;
		if(activeField == mone || activeField== mechane)
			allowDot = false;
		
		// allowDiv is never set true here, so "/" and "÷" are always refused by the check below.
		boolean allowDiv = false;
		
		// Enter, New, the words or and and, and the multiplication and division signs are refused
		// before they reach the field.
		if(str.compareTo("E") == 0 || str.compareTo("Enter") == 0 || str.compareTo("New") == 0 
			|| str.equalsIgnoreCase("or") || str.equalsIgnoreCase("and") || str.equalsIgnoreCase("*") || str.equalsIgnoreCase("×")
				|| (!allowDiv && (str.equalsIgnoreCase("/") || str.equalsIgnoreCase("÷"))))
			return false;
		
		else if(str.equalsIgnoreCase("<-") || str.equalsIgnoreCase("←") || str.equalsIgnoreCase("back")) {
			// A long press on backspace empties the whole active field through its "clear" command
			// instead of deleting one character.
			if(longPress) {
				activeField.addIfPossible("clear", longPress);
				calcPreferredH();
				return true;
			}

			// Backspace on an empty field returns false here, so it never reaches the field and
			// plays no error sound.
			if(activeField.getLine(0).isEmpty())
				return false;
		}
		else if(str.compareTo(".") == 0 && !allowDot)
			return false;
			
		if(!activeField.addIfPossible(str, longPress))
		{
			Sound.error();
			return false;
		}
		
		// Invalidates the layout, since the field's content may now need a different size.
		calcPreferredH();
		return true;
	}
	
	public INode getPercents()
	{
		return getFirstRoot(percents);
	}
	
	public INode getOutOf()
	{
		return getFirstRoot(of);
	}
	
	public INode getDecimal()
	{
		return getFirstRoot(decimal);
	}
	
	public INode getMone()
	{
		return getFirstRoot(mone);
	}
	
	public INode getMechane()
	{
		return getFirstRoot(mechane);
	}
	
	/**
	 * Gives the field's node only when it parses to exactly one root; a null control, null roots,
	 * zero roots or several roots all give null.
	 */
	private INode getFirstRoot(ActionListCtrl ctrl)
	{
		INode out = null;
		
		if(ctrl != null)
		{
			INode[] roots = ctrl.getRoots();
			if(roots != null && roots.length == 1)
				out = roots[0];
		}
		
		return out;
	}
	
	public void clear()
	{
		percents.clear();
		of.clear();
		mone.clear();
		mechane.clear();
		decimal.clear();
	}
	
	/**
	 * Takes exactly five strings in the 0 to 4 order; a null entry leaves that field's text
	 * unchanged, and a null array or any other length returns false and touches nothing. After
	 * writing, percents becomes active and each field's first line is told that the selection
	 * changed.
	 */
	public boolean setStrings(String[] input)
	{
		boolean modified = false;
		
		if(input != null && input.length == 5)
		{
			if(input[0] != null)
				percents.getLine(0).bll.setText(input[0]);
			if(input[1] != null)
				of.getLine(0).bll.setText(input[1]);
			if(input[2] != null)
				mone.getLine(0).bll.setText(input[2]);
			if(input[3] != null)
				mechane.getLine(0).bll.setText(input[3]);
			if(input[4] != null)
				decimal.getLine(0).bll.setText(input[4]);
			
			activeField = percents;
			
			for(int i = 0 ; i < ctrls.size() ; i ++)
				ctrls.get(i).getLine(0).selectedChanged();
			
			modified = true;
		}
		
		return modified;
	}
	
	public boolean setRoots(INode[] roots)
	{
		boolean modified = false;
		
		if(roots != null && roots.length != 0 && roots.length <= 2)
		{
			modified = true;
		}
		
		return modified;
	}
		
	/**
	 * Only invalidates this panel so it is laid out again, and always returns false.
	 */
	public boolean calcPreferredH()
	{
		invalidate();
		return false;
	}

	public void deleteItem(Component ctrl)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Makes the clicked field active when it is one of the five, and leaves activeField unchanged
	 * for any other component; unlike setSelected it does not call onChangeSelected.
	 */
	public void itemWasClicked(Component ctrl)
	{
		if(ctrl == percents)
			activeField = percents;
		else if(ctrl == of)
			activeField = of;
		else if(ctrl == mone)
			activeField = mone;
		else if(ctrl == mechane)
			activeField = mechane;
		else if(ctrl == decimal)
			activeField = decimal;
	}

	public BuilderListItem getSelectedItem()
	{
		return activeField != null ? activeField.getLine(0) : null;
	}

	public Form getForm()
	{
		return form;
	}
	
	/**
	 * Activates the field whose first line holds this label and refreshes all fields. Separately,
	 * it takes over as InputManager's active panel; only that takeover makes the result true, so
	 * picking a field in a panel that is already active returns false.
	 */
	public boolean setAsActiveCtrl(BuilderLineLabel ctrl)
	{
		boolean modified = false;
		
		if(ctrl != null)
		{
			boolean chgEquals = false;

			if(percents != null && percents.getLine(0).bll == ctrl)
			{
				activeField = percents;
				chgEquals = true;
			}

			else if(of != null && of.getLine(0).bll == ctrl)
			{
				activeField = of;
				chgEquals = true;
			}

			else if(mone != null && mone.getLine(0).bll == ctrl)
			{
				activeField = mone;
				chgEquals = true;
			}

			else if(mechane != null && mechane.getLine(0).bll == ctrl)
			{
				activeField = mechane;
				chgEquals = true;
			}

			else if(decimal != null && decimal.getLine(0).bll == ctrl)
			{
				activeField = decimal;
				chgEquals = true;
			}

			if(chgEquals)
			{
				onChangeSelected();
			}
		}
		
		// No takeover happens when no panel is active at all or when this panel already is;
		// otherwise both the old and the new panel are revalidated.
		if(InputManager.getActivePanel() != null && this != InputManager.getActivePanel())
		{
			IInputPanel tmp = InputManager.getActivePanel();
			
			InputManager.setActivePanel(this);
			
			if(tmp != null)
				tmp.revalidate();
			
			revalidate();
			
			modified = true;
		}
		
		return modified;
	}

	public int getFontOffset() {
		return fontOffset;
	}
	
	public int countSelectables()
	{
		return 4;
	}

	/**
	 * Updates all five fields, so both the field that lost the selection and the one that gained
	 * it are covered without remembering which was active before.
	 */
	public void onChangeSelected()
	{
		percents.getLine(0).selectedChanged();
		of.getLine(0).selectedChanged();
		mone.getLine(0).selectedChanged();
		mechane.getLine(0).selectedChanged();
		decimal.getLine(0).selectedChanged();
	}
	
	/**
	 * Sample values for the fields, all the same number: 20% of 1 is 0.2, and so is 1 over 5.
	 */
	public final String getPrompt(String ID)
	{
		return ID.equalsIgnoreCase(PercentsID) ? "20" : (ID.equalsIgnoreCase(OfID) ? "1" : (ID.equalsIgnoreCase(DecimalID) ? "0.2" : (ID.equalsIgnoreCase(MoneID) ? "1" : (ID.equalsIgnoreCase(MechaneID) ? "5" : ""))));
	}
	
	/**
	 * Uses the 0 to 4 order. Choosing the field that is already active, or an index outside 0 to
	 * 4, changes nothing and skips the refresh.
	 */
	public void setSelected(int index)
	{
		if(index == 0)
		{
			if(activeField != percents)
			{
				activeField = percents;
				onChangeSelected();
			}
		}
		else if(index == 1)
		{
			if(activeField != of)
			{
				activeField = of;
				onChangeSelected();
			}
		}
		else if(index == 2)
		{
			if(activeField != mone)
			{
				activeField = mone;
				onChangeSelected();
			}
		}
		else if(index == 3)
		{
			if(activeField != mechane)
			{
				activeField = mechane;
				onChangeSelected();
			} 
		}
		else if(index == 4)
		{
			if(activeField != decimal)
			{
				activeField = decimal;
				onChangeSelected();
			}
		}
	}
	
	public void forceRefresh()
	{
		onChangeSelected();
	}

	public void setOnClose(Runnable onClose)
	{
		this.onClose = onClose;
	}

	public enumInputType getInputPageType()
	{
		return enumInputType.Percents;
	}

	@Override
	public String toString()
	{
		return null;
	}

	@Override
	public String[] getStrings()
	{
		// The texts come out in the order setStrings takes them, so passing this array back to
		// setStrings restores all five fields.
		String[] output = {percents.getItemAt(0).bll.getText(), of.getItemAt(0).bll.getText(), this.mone.getItemAt(0).bll.getText(), this.mechane.getItemAt(0).bll.getText(), decimal.getItemAt(0).bll.getText()};
		
		return output;
	}
	
	public boolean drawPrompts()
	{
		return true;
	}

	public BuilderLineLabel getBLL(String ID)
	{
		// Looks up a field's label by ID, ignoring case, and returns null for an unknown ID.
		return ID.equalsIgnoreCase(PercentsID) ? percents.getLine(0).getBLL() : (ID.equalsIgnoreCase(OfID) ? of.getLine(0).getBLL() : (ID.equalsIgnoreCase(DecimalID) ? decimal.getLine(0).getBLL() : (ID.equalsIgnoreCase(MoneID) ? mone.getLine(0).getBLL() : (ID.equalsIgnoreCase(MechaneID) ? mechane.getLine(0).getBLL() : null))));
	}
	
	public Runnable getOnContentChanged()
	{
		return this.onContentChanged;
	}
}
