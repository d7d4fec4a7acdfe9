/*
 * An image button that sells either the 10-credit pack or the beginner pack, chosen by the
 * constructor flag, and draws its localized price over the image. The constructor queues
 * BalanceManager.loadLocalizedPrices to run later on the UI thread and repaints once it returns,
 * so paint shows the price only after that load has made one available. A click reports the event
 * to Activator, starts the matching purchase in BalanceManager, then asks the registered handler
 * to hide the credits popup.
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

public class BeginnersButton extends ImageButton {
	Font font = null;
	boolean smallPack = false;
	public BeginnersButton(boolean smallPack) {
		super(smallPack?"Credits10":"Beginner-Pack500",
			  smallPack?"Credits10-sel":"Beginner-Pack500-sel",
			enumScalableBGType.SIZE_BY_IMAGE,
			enumDeviceSize.medium);
		// The disabled state reuses the selected image of the same pack.
		this.setDisabledImage(smallPack?"Credits10-sel":"Beginner-Pack500-sel");
		this.smallPack = smallPack;
		// callSerially runs the load after the constructor returns; any exception is swallowed,
		// which leaves the price null and the button showing only its image.
		Display.getInstance().callSerially(new Runnable() {
			
			@Override
			public void run() {
				try{
					BalanceManager.loadLocalizedPrices();
					if (BeginnersButton.this.isVisible()){
						BeginnersButton.this.repaint();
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
				if (smallPack){
					Activator.purchase("Button10PackPressed");
					BalanceManager.purchase10();					
				}
				else{
					Activator.purchase("BeginnerButtonPressed");
					BalanceManager.purchaseBeginnersPack();
				}				
				CreditsCallbackManager.getInstance().hideCreditsPopup(true);
			}
		});
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		GraphicsHolder gh = new GraphicsHolder(g);
		Utils.pushState(gh);		
		// The price is read on every paint, so it appears as soon as the load fills it in.
		String txt = null;
		if (smallPack){
			txt = BalanceManager.getPrice10();
		}
		else{
			txt = BalanceManager.getPriceBeginner();
		}
		if (txt != null){
			Rectangle rect = this.getBounds();
			g.setFont(this.font);
			// Reference comparison: the pressed style being active draws the price in gray, any
			// other state in yellow.
			if (this.getStyle() == this.getPressedStyle()){
				g.setColor(0xD7D9D7);
			}
			else{
				g.setColor(0xFAE590);
			}
			// The price is right-aligned with a margin of a quarter of the height and centred
			// vertically; bounds x=0, width=400, height=100 and a text 80 wide give x = 400 - 80 -
			// 25 = 295.
			g.drawString(txt,
					rect.getX()+rect.getWidth()-  font.stringWidth(txt)-rect.getHeight()/4,
						rect.getY()+rect.getHeight()/2- font.getHeight()/2);
		}
		Utils.popState(gh);				
	}

}
