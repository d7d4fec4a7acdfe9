/*
 * Builds an image button that buys either the 50-credit pack or the value pack, chosen once by the
 * constructor flag, and draws the store price on top of its image. The constructor queues a price
 * load on the UI thread and repaints once that load returns. On every repaint, paint asks
 * BalanceManager for the matching price string and draws no text while it is null. A tap records
 * the press through Activator, starts the matching purchase and then hides the credits popup.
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

/** 
 * Purchase button for the value pack or the 50 credits pack. 
 */
public class ValueButton extends ImageButton {

    /**
     * Fixed at construction; it selects the images, the price getter and the purchase call used by
     * this button.
     */
    boolean smallPack = false;
    Font font = null;

    public ValueButton(boolean smallPack) {
        super(smallPack?"Credits50":"Pro-Pack500", 
                smallPack?"Credits50-sel":"Pro-Pack500-sel",
                enumScalableBGType.SIZE_BY_IMAGE, 
                enumDeviceSize.medium);
        
        setDisabledImage(smallPack?"Credits50-sel":"Pro-Pack500-sel");
        this.smallPack = smallPack;
        // Runs later on the UI thread through callSerially, after construction has finished; any
        // exception from loading is ignored, and the button keeps painting without a price.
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
                if(smallPack){
                    Activator.purchase("Button50PackPressed");
                    BalanceManager.purchase50();
                }
                else{
                    Activator.purchase("ValueButtonPressed");
                    BalanceManager.purchaseValuePack();
                }
                CreditsCallbackManager.getInstance().hideCreditsPopup(true);
            }
        });
    }
    
    @Override
    public void paint(Graphics g){
        super.paint(g);
        String txt = null;
        
        if(smallPack){
            txt = BalanceManager.getPrice50();
        }
        else{
            txt = BalanceManager.getPriceValue();
        }
        
        if(txt != null){
            GraphicsHolder gh = new GraphicsHolder(g);
            Utils.pushState(gh);
            // With bounds 200x60 at (0,0) and a price 50 pixels wide, x = 200 - 50 - 15 = 135, a
            // right margin of a quarter of the height; a 20-pixel font gives y = 30 - 10 = 20.
            Rectangle rect = getBounds();
            g.setFont(font);
            // Identity comparison: the pressed style object is the current one only while the
            // button is pressed, which gives light grey text then and pale yellow otherwise.
            if(getStyle() == getPressedStyle()){
                g.setColor(0xd7d9d7);
            }
            else{
                g.setColor(0xfae590);
            }
            // price text is right-aligned and vertically centered inside the button
            g.drawString(txt, rect.getX() + rect.getWidth() - font.stringWidth(txt) - rect.getHeight()/4,
                    rect.getY() +  rect.getHeight()/2 - font.getHeight()/2);
            Utils.popState(gh);
        }
    }
}
