/*
 * A two-state switch: two labels show the on and off text side by side, and a splitter label half
 * the width slides over them. The splitter sits at the left when off and at the halfway point when
 * on. A press records its position, a drag moves the splitter with the pointer while keeping it
 * within the container, and a release calls turnOn or turnOff, which animate the splitter into
 * place.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Container;
import com.codename1.ui.Label;
import com.codename1.ui.geom.Rectangle;

import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;

//---------------------------------------------------------------------------------
//-----------------------------    ToggleCtrl     ---------------------------------

public class ToggleCtrl extends Container {

	SpringsPlacing splitterSP = null;
	/**
	 * Position of the last press; pointerDragged and pointerReleased measure against mouseDownX.
	 */
	int mouseDownX = -1, mouseDownY = -1;
	String strOn;
	String strOff;
	boolean isOn;

	Label lblLeft;
	Label lblRight;
	Label splitter;

	public ToggleCtrl(String strOn, String strOff, boolean isOn) {
		this.setFocusable(true);

		this.setLayout(new SpringsLayout());

		this.setUIID("Toggle");

		// The container grabs pointer events while the three labels do not, so presses, drags and
		// releases reach the overrides below.
		this.setGrabsPointerEvents(true);

		this.strOn = strOn;
		this.strOff = strOff;
		this.isOn = isOn;

		lblLeft = new Label(strOn);
		lblLeft.setUIID("TransparentLabel");
		lblLeft.setGrabsPointerEvents(false);
		this.addComponent(
				new SpringsPlacing(lblLeft, Spring.Zero, Spring.Zero, new Spring(50.0f, 0.0f), new Spring(100.0f, 0.0f), null, null),
				lblLeft);
		
		lblRight = new Label(strOff);
		lblRight.setUIID("TransparentLabel");
		lblRight.setGrabsPointerEvents(false);
		this.addComponent(
				new SpringsPlacing(lblRight, new Spring(50.0f, 0.0f), Spring.Zero, new Spring(50.0f, 0.0f), new Spring(100.0f, 0.0f),
						null, null),
				lblRight);

		splitter = new Label(" ");
		splitter.setUIID("ToggleSplitter");
		splitter.setGrabsPointerEvents(false);
		if (isOn) {
			splitterSP = new SpringsPlacing(splitter, new Spring(50.0f, 0.0f), new Spring(0.0f, 0.0f), new Spring(50.0f, 0.0f),
					new Spring(100.0f, 0.0f), null, null);
		} else {
			splitterSP = new SpringsPlacing(splitter, new Spring(0.0f, 0.0f), new Spring(0.0f, 0.0f), new Spring(50.0f, 0.0f),
					new Spring(100.0f, 0.0f), null, null);
		}
		this.addComponent(splitterSP, splitter);

	}

	@Override
	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);

		mouseDownX = x;
		mouseDownY = y;
	}

	@Override
	public void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);

		Rectangle rect = this.getBounds();

		boolean isOnRight;
		if (x > rect.getX() + rect.getSize().getWidth())
			isOnRight = true;
		else
			isOnRight = false;

		boolean isDownOnRight;
		if (mouseDownX > rect.getX() + rect.getSize().getWidth())
			isDownOnRight = true;
		else
			isDownOnRight = false;
		// When press and release fall on the same side of the tested boundary, the control flips
		// state. Otherwise it moves only toward the release side, and only if it is not already
		// there.
		if (isOnRight == isDownOnRight) {
			// The switch wasn't flipped
			if (isOn)
				turnOff();
			else
				turnOn();
		} else if (isOnRight && isOn) {
			turnOff();
		} else if (!isOnRight && !isOn) {
			turnOn();
		}
		
	}

	@Override
	public void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);

		Rectangle rect = this.getBounds();

		// Keeps the offset at which the splitter was grabbed. For example, when on with bounds x
		// 100 and width 200, startX is 200. A press at 230 gives deltaX 30, so a drag to 260
		// targets 230, which is clamped to 100..200 and made relative, giving 100.
		int startX;
		if (isOn) {
			startX = rect.getX() + rect.getSize().getWidth() / 2;
		} else {
			startX = rect.getX();
		}
		int deltaX = mouseDownX - startX;
		int targetX = x - deltaX;
		if (targetX < rect.getX()) {
			targetX = rect.getX();
		}

		if (targetX > rect.getX() + rect.getSize().getWidth() / 2) {
			targetX = rect.getX() + rect.getSize().getWidth() / 2;
		}
		// Only the left spring changes; revalidate lays the container out again so the splitter
		// follows the pointer without animation.
		splitterSP.setLeftSpring(new Spring(0f, targetX - rect.getX()));

		this.revalidate();
	}

	/**
	 * Replacing the left spring with the constructor's off placement (or on placement in turnOn)
	 * discards any drag offset. animateLayout then moves the splitter there over 500 ms.
	 */
	private void turnOff() {
		splitterSP.setLeftSpring(new Spring(0f, 0f));
		animateLayout(500);
		isOn = false;
	}

	private void turnOn() {
		splitterSP.setLeftSpring(new Spring(50f, 0f));
		animateLayout(500);
		isOn = true;
	}

}
