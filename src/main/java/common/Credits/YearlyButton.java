/*
 * Image button for the yearly subscription that overlays the localized yearly price on its
 * artwork. The constructor queues BalanceManager.loadLocalizedPrices on the UI thread and repaints
 * if the button is visible. Each paint fetches the yearly price and skips the text while it is
 * null. Pressing it records the event through Activator, starts the yearly purchase, then hides
 * the credits popup.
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

public class YearlyButton extends ImageButton {
    Font font = null;
    
    public YearlyButton() {
        super("Yearly500", 
                "Yearly500_sel",
                enumScalableBGType.SIZE_BY_IMAGE, 
                enumDeviceSize.medium);
        
        // The disabled state reuses the selected image.
        setDisabledImage("Yearly500_sel");
        
        // Exceptions from loading are ignored; paint then just leaves out the price.
        Display.getInstance().callSerially(new Runnable() {
            @Override
            public void run() {
                try {
                    BalanceManager.loadLocalizedPrices();
                    if(isVisible()){
                        repaint();
                    }
                } catch (Exception e) {
                }
            }
        });

        font = enumDeviceSize.getCreditsFont().font;
        
        
        this.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Activator.purchase("YearlyPressed");
                BalanceManager.purchaseYearly();
                CreditsCallbackManager.getInstance().hideCreditsPopup(true);
            }
        });
    }
    
    @Override
    public void paint(Graphics g){
        super.paint(g);
        String txt = BalanceManager.getPriceYearly();
        if(txt != null){
            GraphicsHolder gh = new GraphicsHolder(g);
            Utils.pushState(gh);
            Rectangle rect = getBounds();
            g.setFont(font);
            // Light grey while the pressed style is active, pale yellow otherwise.
            if(getStyle() == getPressedStyle()){
                g.setColor(0xd7d9d7);
            }
            else{
                g.setColor(0xfae590);
            }
            // Same placement as the value button: the right edge minus the text width minus a
            // quarter of the height, so a 60-pixel-high button keeps a 15-pixel margin, and the
            // text top sits half a font height above the middle.
            g.drawString(txt, rect.getX() + rect.getWidth() - font.stringWidth(txt) - rect.getHeight()/4,
                    rect.getY() +  rect.getHeight()/2 - font.getHeight()/2);
            Utils.popState(gh);
        }
    }
}
