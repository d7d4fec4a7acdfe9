/*
 * A Codename One container that serves as one row of a list owned by an IInputPanel. The
 * constructor stores the panel, makes the row focusable and calls initStyle. initStyle sets a
 * border layout, zero margin and padding, the device math font and a background painter that draws
 * nothing, then calls refreshData. Pointer events go on to the child under the touch point.
 * Releasing a row that is not the panel's selected item reports it through itemWasClicked. Buttons
 * wired with ButtonActionListener pass a fixed command to ClickAction.
 */
package common.Controls.Input;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.layouts.BorderLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.enumActionListCommand;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public abstract class ActionListItem
	extends
		Container
{
	protected IInputPanel listCtrl = null;

	public ActionListItem(IInputPanel ctrl)
	{
		listCtrl = ctrl;
		setFocusable(true);

		initStyle();
	}

	public void pointerReleased(int x,
			int y)
	{
		super.pointerReleased(x,
				y);
		Component comp = getComponentAt(x,
				y);
		if (comp != null && comp != this)
			comp.pointerReleased(x,
					y);

		// Selection is checked by identity against the panel's selected item, so releasing the row
		// that is already selected does not notify the panel again.
		if (!getSelected())
			listCtrl.itemWasClicked(this);
	}

	public void pointerPressed(int x,
			int y)
	{
		Component comp = getComponentAt(x,
				y);
		if (comp != null && comp != this)
			comp.pointerPressed(x,
					y);
	}

	public void pointerDragged(int x,
			int y)
	{
		Component comp = getComponentAt(x,
				y);
		// Button children are left out of drag forwarding, while other children under the point
		// still receive the drag.
		if (comp != null && comp != this && !(comp instanceof Button))
			comp.pointerDragged(x,
					y);
	}

	public void initStyle()
	{
		setUIID("TransparentLabel");

		setLayout(new BorderLayout());
		Style s = Utils.getStyleAllModes(this);

		s.setFont(MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font);
		s.setMargin(0,
				0,
				0,
				0);
		s.setPadding(0,
				0,
				0,
				0);
		// refreshData is abstract and runs here, inside the super constructor, before subclass
		// fields are initialised, so subclasses must cope with fields that are still null
		// (ActionListSpacerCtrl checks its label for this reason).
		refreshData();
		// background is intentionally left transparent
		s.setBgPainter(new Painter()
		{
			public void paint(Graphics g,
					Rectangle rect)
			{
			}
		});
	}

	public abstract boolean isChooseable();

	public boolean getSelected()
	{
		if (listCtrl != null)
		{
			return (listCtrl.getSelectedItem() == this);
		}
		else
			return false;
	}

	public abstract void selectedChanged();

	public abstract void refreshData();

	public void paintBackground(Graphics g)
	{
		super.paintBackground(g);
	}

	public class ButtonActionListener
		implements
			ActionListener
	{
		ActionListItem item;
		enumActionListCommand action;

		public ButtonActionListener(	enumActionListCommand _action,
				ActionListItem _item)
		{
			item = _item;
			action = _action;
		}

		public ActionListItem getItem()
		{
			return item;
		}

		public enumActionListCommand getAction()
		{
			return action;
		}

		public void actionPerformed(ActionEvent evt)
		{
			// The command bound at construction is handed to the item, so one item can serve
			// several buttons, each with its own listener and command.
			item.ClickAction(action);
		}
	}

	abstract public void ClickAction(enumActionListCommand action);

	abstract public String getString();
}
