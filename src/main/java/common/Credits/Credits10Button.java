/*
 * An image button for the 10-credit pack that draws its localized price over the image. The
 * constructor queues BalanceManager.loadLocalizedPrices on the UI thread and repaints when it
 * returns; until a price is available paint draws only the image. A click reports
 * "Button10PackPressed" to Activator, starts BalanceManager.purchase10 and asks the registered
 * handler to hide the credits popup.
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

public class Credits10Button extends ImageButton {
	Font font = null;
	
	public Credits10Button() {
		super("Credits10",
			"Credits10-sel",
			enumScalableBGType.SIZE_BY_IMAGE,
			enumDeviceSize.medium);
		this.setDisabledImage("Credits10-sel");
		// Runs after the constructor returns; any failure is swallowed and the button stays
		// without a price.
		Display.getInstance().callSerially(new Runnable() {
			
			@Override
			public void run() {
				try{
					BalanceManager.loadLocalizedPrices();
					if (Credits10Button.this.isVisible()){
						Credits10Button.this.repaint();
					}
				}
				catch(Exception ex){
					
				}
				
			}
		});
		font = enumDeviceSize.getCreditsFont().font;
		this.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				Activator.purchase("Button10PackPressed");
				BalanceManager.purchase10();					
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
		});
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		String txt = BalanceManager.getPrice10();
		// Graphics state is saved and restored only when a price is drawn, since only then are the
		// font and color changed.
		if (txt != null){
			GraphicsHolder gh = new GraphicsHolder(g);
			Utils.pushState(gh);				
			Rectangle rect = this.getBounds();
			g.setFont(this.font);
			// Gray while the pressed style is active, yellow otherwise.
			if (this.getStyle() == this.getPressedStyle()){
				g.setColor(0xD7D9D7);
			}
			else{
				g.setColor(0xFAE590);
			}
			// Right-aligned with a margin of a quarter of the height; width 300, height 80 and
			// text width 60 give x = 300 - 60 - 20 = 220 relative to the button's x.
			g.drawString(txt,
					rect.getX()+rect.getWidth()- font.stringWidth(txt)-rect.getHeight()/4,
						rect.getY()+rect.getHeight()/2- font.getHeight()/2);
			Utils.popState(gh);				
		}				
	}

}
