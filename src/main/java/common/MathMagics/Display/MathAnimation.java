/*
 * Animation that always asks to repaint, because animate returns true, and hands painting of its
 * MathLabel to AnimationManager.drawMathAnimationCallback.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;

import common.MathMagics.Controls.MathLabel;

class MathAnimation implements Animation
{
    MathLabel label = null;

    public MathAnimation(MathLabel label)
    {
        super();
        this.label = label;
    }

    public boolean animate()
    {
        return true;
    }

    public void paint(Graphics g)
    {
    	AnimationManager.drawMathAnimationCallback(this, label);
    }
}
