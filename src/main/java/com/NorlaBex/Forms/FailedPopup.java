/*
 * Popup shown when a solve fails. Three parts are stacked from the bottom up, each anchored to the
 * top of the one below: an OK button, a wrapped-text label and a paper image. The OK button closes
 * through SolverAppManager.hideFailedPopup, while onClose closes through the owning form's
 * hideFailedPopup. setReason fills the label, falling back to a localized failure text, and fixes
 * its height at two or four font heights. The inner AutoSizeLabel draws its text with TextLayout
 * inside its own bounds.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.Popups.SolverPopupBase;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Engine.Solver.SolverLocalizer;
import common.Forms.IBuilderForm;
import common.Utilities.TextLayout;
import common.Utilities.Utils;

public class FailedPopup extends SolverPopupBase {
	private IBuilderForm form = null;
	private Button btnOK;
	private AutoSizeLabel txtArea;
	private Label virgil;
	
	public FailedPopup(IBuilderForm form) {
		super(true);
		
		this.form = form;
		
		//add the OK button
		btnOK = new ImageButton("Ok_button", "Ok_button_H", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// Centred horizontally, 25 spring units above the bottom of the inner container.
		innerCont.addComponent(new SpringsPlacing(btnOK,Spring.Centered,null,null,null,null,new Spring(0,25)),btnOK);
		
		
		btnOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					//hide the failed popup
					SolverAppManager.getInstance().hideFailedPopup();
				}
			}
		);
		
		
		txtArea = new AutoSizeLabel(enumDeviceSize.getCreditsFont().font, "txt", 0xFF4747);
		// The label's bottom is anchored 10 units above the OK button's top, so it moves with the
		// button.
		innerCont.addComponent(new SpringsPlacing(txtArea, Spring.Centered,null, new Spring(90,0),null,null,new Spring(0,10).setAnchor(btnOK,enumAnchorType.TOP)),txtArea);
		
		
		//virgil paper component
		virgil = new Label(" ");
		virgil.setUIID("TransparentLabel");
		Style s = Utils.getStyleAllModes(virgil);
		s.setBackgroundType((byte) 34);
		s.setBgImage(Utils.loadImage("/throwingpaper12.png").image);
		// The image spans the full width, down to 10 units above the label's top.
		innerCont.addComponent(new SpringsPlacing(virgil,Spring.Zero,Spring.Zero,null,null,Spring.Zero,new Spring(0,10).setAnchor(txtArea,enumAnchorType.TOP)),virgil);
		
	}
	
	public void onClose() {
		form.hideFailedPopup();
	}
	
	//set reason
	public void setReason(String reason) {
		// A null or empty reason is replaced by the localized failed text, so the label is never
		// blank.
		if ((reason == null) || (reason.length()==0))
			reason = SolverLocalizer.getFailed().toString();
		
		Font font = txtArea.getStyle().getFont();
		txtArea.setText(reason);
		
		
		int strWidth = font.stringWidth(reason);
		// The label's current width decides the height. Example: a reason 300 px wide in a 250 px
		// label gets four font heights, and one 200 px wide gets two. This overrides the height
		// setText just computed, because it runs afterwards.
		int txtWidth = txtArea.getWidth();
		
		if (strWidth <= txtWidth)
			txtArea.setPreferredH(font.getHeight()*2);
		else
			txtArea.setPreferredH(font.getHeight()*4);
		
		//revalidate
		revalidate();
	}
	
	@Override
	protected Container createInnerCont() {
		return new Container(new SpringsLayout());
	}
	
	class AutoSizeLabel extends Component {
		Font font = null;
		String txt = null;
		/**
		 * Default RGB colour, replaced by the constructor argument.
		 */
		int color = 0xFFFFFF;
		
		public AutoSizeLabel(Font font, String txt, int color) {
			this.font = font;
			this.txt = txt;
			this.color = color;
			this.setUIID("TransparentLabel");
		}
		
		public void paint(Graphics g) {
			super.paint(g);
			
			//layout the text
			Rectangle rect = getBounds();
			// Wraps the text within the bounds, using the font height as the line step.
			TextLayout tl = TextLayout.layoutTextInRect(txt,font,color,font.getHeight(),rect,4, 4);
			tl.paint(g);
		}
		
		public void setText(String txt) {
			this.txt = txt;
			// Stores the freshly computed height as the explicit preferred height, then relays out
			// the whole popup, not just the label.
			setPreferredH(getPreferredH());
			FailedPopup.this.revalidate();
		}
		
		//compute the preferred height from the number of wrapped lines
		@Override
		public int getPreferredH() {
			Rectangle rect = getBounds();
			rect.setHeight(font.getHeight()*10);
			
			int lines = TextLayout.countLines(txt, font, font.getHeight(),rect,4);
			// Lines are counted in a rectangle ten font heights tall. The height is the text lines
			// plus one gap between each pair plus one extra line. Example: 3 lines at 20 px give
			// 60 + 40 + 20 = 120 px.
			return (font.getHeight() * lines) + ((lines-1)*font.getHeight()) + font.getHeight();
		}
	}
}
