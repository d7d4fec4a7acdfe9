/*
 * A list row that cannot be chosen and shows the owning ActionListCtrl's relation as text in a
 * font two steps smaller than the math font, or a blank when there is no relation. updateText
 * stores the control, sets the label and makes the row's preferred height follow the label font.
 * refreshData repeats this and invalidates the panel. Click actions do nothing, and getString
 * returns null.
 */
package common.Controls.Input;

import com.codename1.ui.Label;

import common.Controls.enumActionListCommand;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Engine.Relation;
import common.Utilities.Utils;

public class ActionListSpacerCtrl
	extends
		ActionListItem
{
	Label lbl = null;
	ActionListCtrl ctrl = null;

	public ActionListSpacerCtrl(ActionListCtrl ctrl,
			IInputPanel panel)
	{
		super(panel);
		// super(panel) has already called refreshData before this point, while lbl was still null,
		// so that first call did nothing; the real first update is the updateText call below.
		this.ctrl = ctrl;

		setLayout(new SpringsLayout());

		lbl = new Label(" ");
		lbl.setUIID("TransparentLabel");
		Utils.getStyleAllModes(lbl).setFont(MathFontManager.getFont(enumDeviceSize.getMathFontNum() - 2).font);

		addComponent(new SpringsPlacing(lbl,
				Spring.Zero,
				Spring.Zero,
				null,
				null,
				Spring.Zero,
				Spring.Zero),
				lbl);

		updateText(ctrl);
	}

	public boolean isChooseable()
	{
		return false;
	}

	public void selectedChanged()
	{}

	private String getText()
	{
		Relation relation;

		relation = ctrl.getRelation();
		return relation == null ? " " : relation.toString();
	}

	public void updateText(ActionListCtrl ctrl)
	{
		this.ctrl = ctrl;

		String txt = getText();
		if (txt != null)
		{
			lbl.setText(txt);
			// Height follows the label's font even for the blank " " text, so a row without a
			// relation still keeps one text line of space.
			setPreferredH(lbl.getStyle().getFont().getHeight());
		}
		else
		{
			lbl.setText(" ");
			setPreferredH(0);
		}
	}

	public void refreshData()
	{
		if (lbl != null)
		{
			updateText(ctrl);
			listCtrl.invalidate();
		}
	}

	@Override
	public void ClickAction(enumActionListCommand action)
	{}

	@Override
	public String getString()
	{
		return null;
	}
}
