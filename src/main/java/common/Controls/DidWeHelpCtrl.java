/*
 * A five-star rating prompt with a title label on top and a footer label at the bottom that starts
 * with zero height. Between them a springs container's background painter draws score full stars
 * followed by empty stars. Pointer presses, drags and releases set score from the touch x. A
 * release with a score of 5 reveals the footer by giving it its font height and animating the form
 * layout.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class DidWeHelpCtrl extends Container {
    Image star = null;
    Image starEmpty = null;
    /**
     * Number of filled stars, kept in 0..5 by both setScore and updateScore.
     */
    int score = 0;
    Label lblTitle = new Label("Did it help?");
    Label lblFooter;
    Container starsCont;
    
    public DidWeHelpCtrl() {
        super(new SpringsLayout());
        
        Font font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(lblTitle).setFont(font);
        addComponent(new SpringsPlacing(lblTitle, Spring.Zero, Spring.Zero, null, null, null, null), lblTitle);
        lblTitle.setPreferredH(font.getHeight());
        
        lblFooter = new Label("Great!");
        font = enumDeviceSize.getCreditsFont().font;
        Utils.getStyleAllModes(lblFooter).setFont(font);
        addComponent(new SpringsPlacing(lblFooter, Spring.Zero, null, null, null, null, Spring.Zero), lblFooter);
        // Zero height hides the footer until afterScore gives it its font height.
        lblFooter.setPreferredH(0);
        
        star = Utils.loadImage("/star.png").image;
        starEmpty = Utils.loadImage("/starEmpty.png").image;
        
        starsCont = new Container(new SpringsLayout());
        // Anchored to the title's bottom and the footer's top, so the stars area fills the space
        // between them and shrinks when the footer gains height.
        addComponent(new SpringsPlacing(starsCont, Spring.Zero, new Spring (0, 0).setAnchor(lblTitle, enumAnchorType.BOTTOM), null, null, Spring.Zero, 
                new Spring (0, 0).setAnchor(lblFooter, enumAnchorType.TOP)), starsCont);
        Style starsStyle = Utils.getStyleAllModes(starsCont);
        
        // Stars are drawn as background instead of as child components, so a score change only
        // needs a repaint.
        starsStyle.setBgPainter(new Painter() {
           public void paint(Graphics g, Rectangle rect) {
               int i;
               // Stars sit side by side from the left edge, one star width apart; with score 2,
               // slots 0 and 1 are full and slots 2 to 4 are empty.
               for (i = 0; i < score; i++)
                   g.drawImage(star, rect.getX() + star.getWidth() * i, rect.getY());
               for (i = score; i < 5; i++)
                   g.drawImage(starEmpty, rect.getX() + starEmpty.getWidth() * i, rect.getY());
           } 
        });
            
        // Covers the title and one row of stars; the footer adds nothing until it is revealed.
        setPreferredH(starEmpty.getHeight() + lblTitle.getPreferredH());
    }

    public void setScore(int score) {
        // Clamped, so 7 becomes 5 and -1 becomes 0; no repaint is requested here.
        this.score = Math.max(0, Math.min(5, score));
    }

    public int getScore() {
        return score;
    }

    /**
     * x is the absolute pointer x passed in by the pointer handlers.
     */
    private void updateScore(int x) {
        // Score is x, measured from the left of the stars area, divided by the star width, rounded
        // and clamped to 0..5; star width 40 and x 90 give 2.25, so 2 stars.
        score = Math.max(0, Math.min(5, Utils.round((float) (x - starsCont.getAbsoluteX()) / star.getWidth())));
        repaint();
    }
    
    /**
     * Only a full score reveals the footer; the control must be on a form, because
     * getComponentForm is dereferenced.
     */
    public void afterScore() {
        if (score >= 5) {
            lblFooter.setPreferredH(lblFooter.getUnselectedStyle().getFont().getHeight());
            this.getComponentForm().animateLayout(500);
        }
    }
    
    public void pointerPressed(int x, int y) {
        updateScore(x);
    }

    public void pointerDragged(int x, int y) {
        updateScore(x);
    }
    
    public void pointerReleased(int x, int y) {
        // The score is updated once more before the check, so the release position decides whether
        // the footer appears.
        updateScore(x);
        afterScore();
    }
}
