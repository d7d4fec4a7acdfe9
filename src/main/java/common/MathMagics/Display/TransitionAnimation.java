/*
 * Marks a math transition frame by frame. On the first paint it plays a sound, hides the
 * container's painters and starts an endless working animation. Every paint, the first included,
 * then delegates drawing to the animation manager in the container's coordinates.
 */
package common.MathMagics.Display;

import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;

import common.Display.Sound;
import common.Forms.WorkingAnimationPainter;
import common.Forms.enumAnimation;
import common.MathMagics.Controls.MathLabel;

	class TransitionAnimation implements Animation{
		boolean firstTime=true;
		MathLabel label;
		public TransitionAnimation(MathLabel l){
			label=l;
		}
		@Override
		public boolean animate() {
			return true;
		}

		@Override
		public void paint(Graphics g) {
			g.translate(MathSession.mathContainer.getAbsoluteX(), MathSession.mathContainer.getAbsoluteY());
			if (firstTime){
				firstTime=false;
				Sound.guitarEffect();
				MathSession.mathContainer.hidePaintersForAnimation();
				AnimationManager.geekPainter=new WorkingAnimationPainter(false);
				AnimationManager.geekPainter.setStoryboard(enumAnimation.EndlessWork, false, false, -1);
				AnimationManager.geekPainter.start();
			}
			AnimationManager.drawTransition(this,label);
		}		
	}
