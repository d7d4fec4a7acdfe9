/*
 * Groups a list of animations and at most one topmost animation, painting them as one animation.
 * List entries paint in insertion order and the topmost one paints last, so it lands above the
 * rest; each paints only when its own animate() returns true. The queue's own animate() always
 * returns true.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;

import java.util.Vector;

public class AnimationQ implements Animation {

    Vector<Animation> animations = new Vector<>();
    Animation topMost = null;

    public AnimationQ() {
    }

    @Override
    public boolean animate() {
        return true;
    }

    public void add(Animation animation){
        animations.add(animation);
    }

    /**
     * Empties the topmost slot if the animation is in it; otherwise removes the first matching
     * list entry and returns whether one was found.
     */
    public boolean remove(Animation animation){

        boolean result = false;

        if (animation == topMost) {
            topMost = null;
            result = true;
        } else {
            result = (animations.size() == 0) ? false : animations.remove(animation);
        }

        return result;
    }

    public boolean addTopMost(Animation animation){

        boolean result;

        // An occupied slot is left unchanged and false is returned; the existing topmost must be
        // removed before another can take its place.
        if (topMost != null)
            result = false;
        else {
            topMost = animation;
            result = true;
        }

        return result;
    }

    public boolean isEmpty() {

    return (topMost == null && animations.size() <= 0);

    }

    @Override
    public void paint(Graphics g) {

        if (animations.size() > 0 && topMost != null) {

        }

        for (int i = 0 ; i < animations.size() ; i++) {
            if (animations.get(i).animate())
                animations.get(i).paint(g);;
        }

        if (topMost != null && topMost.animate())
            topMost.paint(g);
    }
}
