/*
 * Shows the help popup: a scrolling column of nine help images inside a SpringsLayout, with a
 * close button. The images are loaded and turned into full-width buttons lazily on the first
 * background paint, once the inner container has a width to scale them to. Tapping the close
 * button or any image calls toggleHelp on the main math form.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.AppManager.AppManagerBase;
import common.Controls.ButtonsFactory;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Utilities.Utils;

public class HelpContainer extends Container {

    Image[] images = null;
    Container innerCont = null;

    public HelpContainer(Spring pointerX) {
        Style style = Utils.getStyleAllModes(this);
        // A shadowed white ColorPainter is used in styled mode, a PaintedPopup otherwise.
        if (Utils.useStyle) {
        	setUIID("TransparentLabel");
            int shadowSize = enumDeviceSize.pixelsOnDevice(10);
            style.setBgPainter(new ColorPainter(0xFFFFFF,
                    0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
        } else {
            	
			PaintedPopup painter = new PaintedPopup(null);
			style.setBgPainter(painter);
        }
        setLayout(new SpringsLayout());
        innerCont = new Container();
        innerCont.setUIID("TransparentLabel");
        innerCont.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
        innerCont.setScrollableX(false);
        // Scrolling is vertical only, so the full-width images stack and scroll as a column.
        innerCont.setScrollableY(true);
       
        addComponent(new SpringsPlacing(innerCont,
                new Spring(0, 50),
                new Spring(0, 50),
                null,
                null,
                new Spring(0, 50),
                new Spring(0, 50)), innerCont);
        
        Button closeBtn = ButtonsFactory.getInstance().createCloseButton();        
        addComponent(new SpringsPlacing(closeBtn, null, new Spring(0, 25),              
                null,
                null,
                new Spring(0, 25),
                null), closeBtn);
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {            	
                        AppManagerBase.getInstance().mathForm.toggleHelp();
            }
        });

    }

    @Override
    public void paintBackground(Graphics g) {
        // After the normal background a small red square is filled at 10,10, then the images are
        // made ready.
        super.paintBackground(g);

        getBounds();

        //Stamp
        g.setColor(0xff0000);
        g.fillRect(10, 10, 20, 20);

        // The images are prepared here rather than in the constructor because their size depends
        // on innerCont's width, which is known only after layout.
        prepareImages();
    }
    

    private void prepareImages() {
        // A non-null images array marks the work as done, so later paints load nothing and add no
        // more buttons.
        if (images == null) {
            images = new Image[9];

            for (int i = 0; i < 9; i++) {
                // Files Help1.png to Help9.png map to indices 0 to 8.
                images[i] = Utils.loadImage("/Help" + (i + 1) + ".png").image;
                Button lbl = new Button(" ");
                lbl.setUIID("TransparentLabel");
             
                Style style = lbl.getUnselectedStyle();                
                style.setBackgroundType((byte) 1);
                style.setBgImage(images[i]);                
                // The pressed and selected states share the unselected Style, so the image shows
                // in every state.
                lbl.setPressedStyle(style);
                lbl.setSelectedStyle(style);              
                int width = innerCont.getWidth();             
                // For an image 400 by 300 and a container 200 wide, the preferred height set below
                // is 300*200/400 = 150.
                lbl.setPreferredW(width);
               
                // Keep the image's aspect ratio at the container's width
                lbl.setPreferredH((int) (((float)images[i].getHeight()*(float)width)/images[i].getWidth()));
                // Tapping an image closes the help the same way the close button does.
                lbl.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                                AppManagerBase.getInstance().mathForm.toggleHelp();
                    }
                });
                innerCont.addComponent(lbl);
            }            
        }
    }
    
}
