/*
 * A popup panel that lists the equation's history as rendered images in a vertically scrolling
 * column, with a close button that hides it through the main math form. The images are built
 * lazily: paint renders them while historyImages is null or empty, and refresh discards them and
 * rebuilds at once. Rendering uses a HistoryAlignment whose colors depend on Utils.useStyle, after
 * which the cached sizes of the live equation are recomputed. Visibility changes are passed down
 * to the inner column.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.AppManager.AppManagerBase;
import common.Controls.ButtonsFactory;
import common.Display.EquationLayout;
import common.Display.HistoryAlignment;
import common.Display.MathFontManager;
import common.Display.PaintedPopup;
import common.Display.Renderer;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathMagics.Display.MathSession;
import common.Utilities.Utils;

public class HistoryPanel extends Container {

    MathLabel mathLabel = null;
    ImageHolder[] historyImages = null;
	Container innerCont;    
	Button btnClose;
	
    public HistoryPanel(MathLabel label) {        
        setFocusable(true);        
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());

        
        
        mathLabel = label;
        Button stamBtn = new Button(" ");
        stamBtn.setUIID("TransparentLabel");
        addComponent(new SpringsPlacing(stamBtn, 
        		new Spring(0, 25), 
        		new Spring(0, 25), 
        		null, 
        		null, 
        		new Spring(0, 25), 
        		new Spring(0, 25)),stamBtn);
        
        // innerCont is focusable and scrolls only vertically, so long histories scroll inside the
        // panel.
        innerCont = new Container(new BoxLayout(BoxLayout.Y_AXIS));        
        addComponent(new SpringsPlacing(innerCont, 
        		new Spring(0, 25), 
        		new Spring(0, 25), 
        		null, 
        		null, 
        		new Spring(0, 25), 
        		new Spring(0, 75)),innerCont);
        
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(true);
        
        btnClose = ButtonsFactory.getInstance().createCloseButton();
        
        addComponent(new SpringsPlacing(btnClose, 
        		null, 
        		new Spring(0, 25), 
        		null, 
        		null, 
        		new Spring(0, 25), 
        		null),btnClose);
        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {                
                AppManagerBase.getInstance().mathForm.hideHistory();
            }
        });

        setUIID("TransparentLabel");
        Style style = Utils.getStyleAllModes(this);
        // A shadowed white ColorPainter is used in styled mode, a PaintedPopup otherwise.
        if (Utils.useStyle) {
            int shadowSize = enumDeviceSize.pixelsOnDevice(10);
            style.setBgPainter(new ColorPainter(0xFFFFFF,
                    0, 0, -shadowSize, shadowSize, shadowSize, -shadowSize));
        } else {            			
			Painter p = new PaintedPopup(new Spring(50,0));
            style.setBgPainter(p);
        }
       
        
    }

    @Override
    public void setVisible(boolean val) {
        // Passing visibility to innerCont keeps the history column shown or hidden together with
        // the panel.
        super.setVisible(val);
        innerCont.setVisible(val);
    }
    
    /**
     * Renders every history line to an image and adds one label per image to innerCont. It never
     * removes existing labels, so any rebuild must clear innerCont first, as refresh does.
     */
    private void prepareHistoryImages() {

        HistoryAlignment alignment = new HistoryAlignment();
        alignment.passGap = EquationLayout.getLinesGapOnImage();
       
        // Styled mode uses black text to contrast with the white ColorPainter set in the
        // constructor; the other mode uses white text, and the first line gets its own color.
        if (Utils.useStyle) {
            alignment.fgColor = 0x000000;
            alignment.inactiveColor = 0xAFAFAF;
            alignment.firstLineColor = 0x3F9F3F;
        } else {
            alignment.fgColor = 0xFFFFFF;
            alignment.inactiveColor = 0xAFAFAF;
            alignment.firstLineColor = 0x7FFF7F;
        }
       
       
        alignment.bgColor = 0xFF00FF00;
        alignment.margines = 10;
        alignment.showArrows = false;
        alignment.showComments = false;
        alignment.fontOffset = MathFontManager.defaultFontOffset;

        historyImages = Renderer.drawHistoryToImages(mathLabel.equation, alignment, true);
        // After rendering, every subtree's cached size is invalidated and each current-stage root
        // is measured again with calcSize(false), so the live equation gets freshly computed
        // sizes.
        MathSession.invalidateAllSizeSubTrees(mathLabel.equation);
        if (mathLabel.equation != null && mathLabel.equation.currentStage.getRoots() != null) {
            for (int i = 0; i < mathLabel.equation.currentStage.getRoots().length; i++) {
                mathLabel.equation.currentStage.getRoots()[i].getDisplay().calcSize(false);
            }
        }

        if (historyImages != null && historyImages.length > 0) {
            for (int i = 0; i < historyImages.length; i++) {
                Label lbl = new Label(" ");
                lbl.setUIID("TransparentLabel");
                lbl.setIcon(historyImages[i].image);
                // Each label takes its height from its image, so the column is as tall as the
                // stacked history images.
                lbl.setPreferredH(historyImages[i].getHeight());
                innerCont.addComponent(lbl);
            }
        }
    }
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Rendering happens on a paint after construction or after historyImages has been cleared.
        if (historyImages == null || historyImages.length == 0) 
        {                                        
                    prepareHistoryImages();                
        }
    }
    
    @Override
    public void pointerPressed(int x, int y) {    	
    	super.pointerPressed(x, y);
    }
    @Override
    public void pointerReleased(int x, int y){    	
    	super.pointerReleased(x,y);
    
    }
    @Override
    public void pointerDragged(int x, int y) {
    	super.pointerDragged(x, y);
    }
    
    /**
     * innerCont is emptied before rebuilding so the old labels are not kept alongside the new
     * ones; call this after the equation changes so the panel shows the new history.
     */
    public void refresh() {
		historyImages = null;
		innerCont.removeAll();
		prepareHistoryImages();
	}
    
}
