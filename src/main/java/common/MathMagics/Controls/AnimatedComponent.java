/*
 * Hosts an AnimatedPainter as the background painter of every style and forwards show, hide and
 * reveal-animation requests to it.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Component;
import com.codename1.ui.Form;
import com.codename1.ui.Image;

public class AnimatedComponent extends Component {
	AnimatedPainter painter = null;
	
	public AnimatedComponent(Image image) {
		painter = AnimatedPainter.Assign(image, this);
	}
		
	public void hideImage() {
		painter.hideImage();
	}

	public void showImage() {
		painter.showImage();
	}

	public void animate(Form form, int direction, int duration, int delay, Runnable  onFinish) {
		// Hiding first clears any earlier fully drawn state before run restarts the motion from
		// zero.
		painter.hideImage();
		setVisible(true);
		painter.run(form, direction, duration, delay, onFinish);
	}

}
