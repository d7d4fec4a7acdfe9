/*
 * An image button that subscribes monthly and draws the localized monthly price over its right
 * side. Prices are loaded on the UI thread after construction, and the button repaints afterwards
 * if it is visible. A press records a purchase event, starts the monthly purchase and hides the
 * credits popup.
 */
package common.Credits;

import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;

import common.Controls.ImageButton;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.Utils;

public class MonthlyButton extends ImageButton {

	Font font = null;
	
	public MonthlyButton(){
		super ("Monthly_sub", "Monthly_sub-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		setDisabledImage("Monthly_sub-sel");
		
		Display.getInstance().callSerially(  new Runnable() {
			
			@Override
			public void run() {
				// Errors are ignored here, and paint simply skips the price while getPriceMonthly
				// returns null.
				try {
					BalanceManager.loadLocalizedPrices();
					if (MonthlyButton.this.isVisible())
						MonthlyButton.this.repaint();
				} catch (Exception e) {
				}
			}
		});
		
		
		font = enumDeviceSize.getCreditsFont().font;
		
		
		this.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ae) {

				Activator.purchase("MonthlyPressed");
				
				BalanceManager.purchaseMonthly();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
			
		});
	}

	@Override
	public void paint(Graphics g) {

		super.paint(g);
		
		//draw the price at the right side, vertically centered
		
		String txt = BalanceManager.getPriceMonthly();
		if (txt != null) {
			GraphicsHolder gh = new GraphicsHolder(g);
			Utils.pushState(gh);

			Rectangle rect = this.getBounds();
			g.setFont(font);
			
			// The price uses a different color while the pressed style is active.
			if (this.getStyle() == this.getPressedStyle())
				g.setColor(0xD7D9D7);
			else 
				g.setColor(0xfae590);
			// The right edge is inset by height/4. For example, with bounds 300 wide and 80 high
			// and a text 60 wide, the price starts at x + 220.
			g.drawString(txt, rect.getX()+rect.getWidth()-font.stringWidth(txt)-(rect.getHeight()/4), rect.getY()+(rect.getHeight()/2)-(font.getHeight()/2));

			Utils.popState(gh);
		}
	}


}
