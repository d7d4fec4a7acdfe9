/*
 * A deprecated action-list row holding one right-aligned button whose command decides its look and
 * effect. NewCommand inserts a fresh builder item near the end of the list and selects it,
 * ClearCommand asks the list to clear its selectable rows, and any other command shows its name
 * and only logs when clicked. The row reports itself as not choosable and shows a blank text.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BorderLayout;

import common.Controls.Input.ActionListCtrl;
import common.Controls.Input.ActionListItem;
import common.Controls.Input.BuilderListItem;
import common.Controls.Input.IInputPanel;
import common.Controls.Input.enumInputPattern;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;

@Deprecated
public class NewEqListItem extends ActionListItem{
	Button btnNew = null;

	public NewEqListItem(ActionListCtrl listCtrl, IInputPanel inputPanel, final enumActionListCommand com){
		super(inputPanel);
		btnNew = new Button(" ");
		// Both NewCommand and ClearCommand keep the button text as a single space and rely on
		// their UIID for the look.
		if (com == enumActionListCommand.NewCommand){
			btnNew.setUIID("NewLineButton");
		}
		else if (com == enumActionListCommand.ClearCommand){
			btnNew.setUIID("ClearLineButton");
		}
		else{
			btnNew.setUIID("KBBlue");
			btnNew.setText(com.toString());
		}
		btnNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				NewEqListItem.this.ClickAction(com);
			}
		});
		
		addComponent(BorderLayout.EAST, btnNew);
		// Fixed preferred size of 88x32 pixels for the button.
		btnNew.setPreferredH(32);
		btnNew.setPreferredW(88);
	}

	@Override
	public boolean isChooseable(){
		return false;
	}

	@Override
	public void initStyle() {
		setUIID("TransparentLabel");
		setLayout(new BorderLayout());
		
		// White background, black text and the device math font. The selected and pressed styles
		// reuse this style, so the row looks the same in every state.
		getUnselectedStyle().setBgColor(0xffffff);
		getUnselectedStyle().setBackgroundType((byte) 1,true);
		getUnselectedStyle().setFgColor(0x000000);
		getUnselectedStyle().setFont(MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font);
		setSelectedStyle(getUnselectedStyle());
		setPressedStyle(getUnselectedStyle());
		refreshData();
		
	}

	public Image getItemImage(int fgColor, int bgColor) {
		return null;
	}
	
	public String getItemText(){
		return " ";
	}
	
	@Override
	public void selectedChanged(){
		refreshData();
	}


	@Override
	public void refreshData() {
		listCtrl.revalidate();
	}
	
	
	@Override
	public void ClickAction(enumActionListCommand com){
		System.out.println(com + " clicked");
		if (com==enumActionListCommand.NewCommand){
			// The new item uses a font number one step above the device math font.
			BuilderListItem li = new BuilderListItem(listCtrl, null, null, null, enumInputPattern.Default, enumDeviceSize.getMathFontNum()+1);
			li.addChangedListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent evt) {
					refreshData();
				}
			});
			
			((ActionListCtrl)listCtrl).addBeforeLast(1, li);
			((ActionListCtrl)listCtrl).setSelectedIndex(((ActionListCtrl)listCtrl).getSize()-2);
			listCtrl.repaint();
		}
		else if (com==enumActionListCommand.ClearCommand){
			((ActionListCtrl)listCtrl).clearSelectables();
			listCtrl.repaint();
		}
	}
	
	

	@Override
	public String getString() {
		return getItemText();
	}

}
