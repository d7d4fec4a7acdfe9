/*
 * An image button that buys the app for life and draws its localized price over its right side.
 * The constructor posts a price load to the UI thread and repaints afterwards if the button is
 * visible. A press records a purchase event, starts the purchase and hides the credits popup.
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

public class LifetimeButton extends ImageButton {

	Font font = null;

	public LifetimeButton() {
		super("Unlimited500", "Unlimited500-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		setDisabledImage("Unlimited500-sel");
		
		Display.getInstance().callSerially(  new Runnable() {
			
			@Override
			public void run() {
				// Any exception from the price load is swallowed, and paint draws no price
				// whenever getPriceLifetime returns null.
				try {
					BalanceManager.loadLocalizedPrices();
					if (LifetimeButton.this.isVisible())
						LifetimeButton.this.repaint();
				} catch (Exception e) {
				}
			}
		});

		
		font = enumDeviceSize.getCreditsFont().font;

		this.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent ae) {
				
				Activator.purchase("LifetimeButtonPressed");
				
				BalanceManager.purchaseApp();
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
			
		});
	}

	@Override
	public void paint(Graphics g) {

		super.paint(g);

		//draw the price at the right side, vertically centered
		
		String txt = BalanceManager.getPriceLifetime();
		if (txt != null) {
			GraphicsHolder gh = new GraphicsHolder(g);
			// Saving and restoring the graphics state keeps this method's font and color changes
			// out of later painting.
			Utils.pushState(gh);

			Rectangle rect = this.getBounds();
			g.setFont(font);
			
			if (this.getStyle() == this.getPressedStyle())
				g.setColor(0xD7D9D7);
			else 
				g.setColor(0xfae590);
			// The price is right-aligned with an inset of a quarter of the height. Example: x=0,
			// width=300, height=80 and a text 60 wide give x = 300-60-20 = 220, and y puts the
			// middle of the font height at the vertical center.
			g.drawString(txt, rect.getX()+rect.getWidth()-font.stringWidth(txt)-(rect.getHeight()/4), rect.getY()+(rect.getHeight()/2)-(font.getHeight()/2));

			Utils.popState(gh);
		}
	}
	
}
