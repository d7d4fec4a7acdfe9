/*
 * A five-star rating control that draws itself, centered as a row of five stars within its bounds.
 * It uses material-font star images when Utils.useStyle is set and scaled image files otherwise,
 * painting score full stars and the rest empty. Pointer presses and drags set the score from the
 * touch position. A release sets it once more and then fires the listeners added with
 * addOnChangeListener.
 */
package common.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.util.EventDispatcher;

import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Utilities.Utils;

public class FiveStarsCtrl extends Container{
    /**
     * Only the image pair matching Utils.useStyle at construction is loaded; the other pair stays
     * null, and the getters and paint read useStyle each time.
     */
    ScaledImage star = null;
    ScaledImage starEmpty = null;
    Image materialStar = null;
    Image materialStarEmpty = null;
    /**
     * Shows three stars until the user or setScore changes it.
     */
    int score = 3;
    /**
     * Fired only on pointer release, not on drag or setScore.
     */
    private EventDispatcher onChange = new EventDispatcher();
    
    
    public FiveStarsCtrl() {
        // Takes pointer events itself, so the handlers below receive them.
        setGrabsPointerEvents(true);

        if (Utils.useStyle){
            materialStar = MaterialButton.createImage('\uE838', 0, 100);
            materialStarEmpty = MaterialButton.createImage('\uE83A', 0, 100);            
        }
        else{
            star = new ScaledImage("star_green_full",enumDeviceSize.medium);
            starEmpty = new ScaledImage("menu_icon_rate-us",enumDeviceSize.medium);
        }
        
        setUIID("TransparentLabel");
        
        setFocusable(true);
        setPreferredH(getStarH());
        // Six star widths leave half a star of margin on each side of the five-star row.
        setPreferredW(getStarW() * 6);
    }    
    
    public void setScore(int score) {
        this.score = Math.max(0, Math.min(5, score));
    }

    public int getScore() {
        return score;
    }

    private int getStarW() {
        return Utils.useStyle ? materialStar.getWidth() : star.getImageWidth();
    }
    
    private int getStarH() {
        return Utils.useStyle ? materialStar.getHeight() : star.getImageHeight();
    }
    
    public void paint(Graphics g) {
        g.setAntiAliased(true);
        
        Rectangle rect = getBounds();
        // Left edge of a centered five-star row: bounds width 300 and star width 40 give startX =
        // x + 150 - 100 = x + 50.
        int startX = rect.getX() + rect.getWidth()/2 - (int) (2.5f * getStarW());
        int i;
        // Pointer input always leaves at least one full star; only setScore can give zero.
        for (i = 0; i < score; i++)
            if (Utils.useStyle)
                g.drawImage(materialStar, startX + getStarW() * i, rect.getY(), getStarW(), getStarH());
            else
                g.drawImage(star.image, startX + getStarW() * i, rect.getY(), getStarW(), getStarH());

        for (i = score; i < 5; i++)
            if (Utils.useStyle)
                g.drawImage(materialStarEmpty, startX + getStarW() * i, rect.getY(), getStarW(), getStarH());
            else
                g.drawImage(starEmpty.image , startX + getStarW() * i, rect.getY(), getStarW(), getStarH());
    }

    /**
     * x arrives in the parent's coordinates and is compared with getBounds, which uses the same
     * coordinates.
     */
    private void updateScore(int x) {
        Rectangle rect = getBounds();
        // Offset from center in star widths plus 3, rounded and clamped to 1..5, so a tap on the
        // k-th drawn star gives k; star width 40 and 60 px right of center give 5.
        score = Math.max(1, Math.min(5, Utils.round(3f + (float) (x - rect.getX() - rect.getWidth()/2)/getStarW())));
        repaint();
    }
    
    public void addOnChangeListener(ActionListener listener) {
        onChange.addListener(listener);
    }
    
    public void pointerPressed(int x, int y) {
        // Converts the absolute pointer x to parent coordinates to match getBounds.
        updateScore(x - getParent().getAbsoluteX());
    }

    public void pointerDragged(int x, int y) {
        updateScore(x - getParent().getAbsoluteX());
    }
    
    public void pointerReleased(int x, int y) {
        updateScore(x - getParent().getAbsoluteX());
        // Listeners read the new value through getScore.
        onChange.fireActionEvent(new ActionEvent(this));
    }
}
