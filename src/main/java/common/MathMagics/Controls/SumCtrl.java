/*
 * A rounded panel that splits the number val into two addends, left + right. Up and down buttons
 * step the left part, and the right part is always shown as val minus it. SpringsLayout positions
 * every child by chaining it to an earlier one through anchors. The title, up button, left label
 * and down button stack in a column, while the plus icon, right label and Go button follow the
 * left label in a row. Pressing Go forwards the event to listeners registered through
 * addActionListener, which can then read the public val and leftVal.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.EventDispatcher;

import common.Controls.ImageButton;
import common.Display.EquationLayout;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

//------------------- SumCtrl -----------------------

public class SumCtrl extends Container {
	Button btnSumOK = null;
	Label lblSumRight = null;
	Button btnSumUp = null;
	Button btnSumDown = null;
	Label lblSumLeft = null;
	Label lblPlus = null;
	Label lblTitle = null;

	/**
	 * Holds the listeners added through addActionListener; only the Go button's handler fires it.
	 */
	EventDispatcher dispatcher = new EventDispatcher();

	public int val;
	/**
	 * Left addend; the right addend is never stored and is always derived as val - leftVal in
	 * updateVals.
	 */
	public int leftVal;

	public SumCtrl(int val) {
		this.val = val;
		// Integer division starts close to an even split: val 7 gives 3 + 4.
		leftVal = val / 2;

		int margin = enumDeviceSize.pixelsOnDevice(15);

		this.setLayout(new SpringsLayout());

		this.setUIID("TransparentLabel");
		Utils.getStyleAllModes(this);
		// Fills and outlines the bounds as a rounded rectangle with corner arcs of 20. It reads
		// the mini-menu background and foreground colours on every paint.
		this.getStyle().setBgPainter(new Painter() {
			public void paint(Graphics g, Rectangle rect) {
				g.setColor(EquationLayout.getMiniMenuBG());
				g.fillRoundRect(rect.getX(), rect.getY(), rect.getWidth(),
						rect.getHeight(), 20, 20);
				g.setColor(EquationLayout.getMiniMenuFG());
				g.drawRoundRect(rect.getX(), rect.getY(), rect.getWidth(),
						rect.getHeight(), 20, 20);
			}
		});

		Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font;

		lblTitle = new Label("Replace " + val + " with:");
		lblTitle.setUIID("WhiteLabel");
		Style style = Utils.getStyleAllModes(lblTitle);
		style.setFont(font);
		style.setAlignment(Label.CENTER);
		// The title is centred horizontally one margin below the top, with its text width as width
		// and two font heights as height.
		this.addComponent(new SpringsPlacing(lblTitle, Spring.Centered,
				Spring.FromPixels(margin), Spring.FromPixels(font
						.stringWidth(lblTitle.getText())), Spring
						.FromPixels(font.getHeight() * 2), null, null),
				lblTitle);

		lblTitle.setPreferredH(font.getHeight() * 2);
		lblTitle.setPreferredW(font.stringWidth(lblTitle.getText()));

		btnSumUp = new ImageButton("up", "up",
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// This left edge centres the up button over lblSumLeft, which starts at margin and is
		// stringWidth("XX"+val) wide. With width 60, margin 15 and a 30-pixel button, left = 30 +
		// 15 - 15 = 30, so both centres sit at 45.
		this.addComponent(new SpringsPlacing(btnSumUp, Spring
				.FromPixels(font.stringWidth("XX" + Integer.toString(val)) / 2
						+ margin - btnSumUp.getPreferredW() / 2), new Spring(
				0f, 0f).setAnchor(lblTitle, enumAnchorType.BOTTOM), null, null,
				null, null), btnSumUp);
		btnSumUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				up();
			}
		});

		lblSumLeft = new Label(Integer.toString(leftVal));
		lblSumLeft.setUIID("WhiteLabel");
		style = Utils.getStyleAllModes(lblSumLeft);
		style.setFont(font);
		style.setAlignment(Label.CENTER);
		// Number labels are as wide as "XX" followed by val's digits, which leaves room for two
		// characters beyond val's own width.
		this.addComponent(new SpringsPlacing(lblSumLeft, Spring
				.FromPixels(margin), new Spring(0f, 0f).setAnchor(btnSumUp,
				enumAnchorType.BOTTOM), Spring.FromPixels(font
				.stringWidth("XX" + Integer.toString(val))), Spring
				.FromPixels(font.getHeight() * 2), null, null), lblSumLeft);

		lblSumLeft.setPreferredH(font.getHeight() * 2);

		btnSumDown = new ImageButton("down", "down",
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		// The down button shares the up button's left edge and sits under lblSumLeft, so both
		// arrows line up with the left addend.
		this.addComponent(new SpringsPlacing(btnSumDown, new Spring(0f, 0f)
				.setAnchor(btnSumUp, enumAnchorType.LEFT), new Spring(0f, 0f)
				.setAnchor(lblSumLeft, enumAnchorType.BOTTOM), null, null,
				null, null), btnSumDown);
		btnSumDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				down();
			}
		});

		lblPlus = new Label(" ");
		lblPlus.setUIID("TransparentLabel");
		Image plusImage = Utils.loadImage("/icon-plus.png").image;
		lblPlus.setIcon(plusImage);
		// The plus icon, right addend and Go button form a row, each anchored to the right edge of
		// the one before it and vertically centred on it.
		this.addComponent(new SpringsPlacing(lblPlus, new Spring(0f, 0f)
				.setAnchor(lblSumLeft, enumAnchorType.RIGHT), new Spring(0f, 0f)
				.setAnchor(lblSumLeft, enumAnchorType.CENTER_TO_CENTER_Y),
				Spring.FromPixels(plusImage.getWidth()), Spring
						.FromPixels(plusImage.getHeight()), null, null),
				lblPlus);

		lblSumRight = new Label(" ");
		lblSumRight.setUIID("WhiteLabel");
		lblSumRight.setText(Integer.toString(val - leftVal));
		style = Utils.getStyleAllModes(lblSumRight);
		style.setFont(font);
		style.setAlignment(Label.CENTER);
		this.addComponent(new SpringsPlacing(lblSumRight, new Spring(0f, 0f)
				.setAnchor(lblPlus, enumAnchorType.RIGHT), new Spring(0f, 0f)
				.setAnchor(lblPlus, enumAnchorType.CENTER_TO_CENTER_Y), Spring
				.FromPixels(font.stringWidth("XX" + Integer.toString(val))),
				Spring.FromPixels(font.getHeight() * 2), null, null),
				lblSumRight);

		btnSumOK = new GoBtn(font);
		this.addComponent(new SpringsPlacing(btnSumOK, new Spring(0f, 0f)
				.setAnchor(lblSumRight, enumAnchorType.RIGHT), new Spring(0f,
				0f).setAnchor(lblSumRight, enumAnchorType.CENTER_TO_CENTER_Y),
				null, null, null, null), btnSumOK);
		btnSumOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispatcher.fireActionEvent(evt);
			}
		});

		// Preferred height adds the four stacked column items plus a top and bottom margin.
		// Preferred width is the wider of the title and the row, plus a margin on each side.
		this.setPreferredH(lblTitle.getPreferredH() + btnSumUp.getPreferredH()
				+ lblSumLeft.getPreferredH() + btnSumDown.getPreferredH()
				+ margin * 2);
		this.setPreferredW(Math.max(lblTitle.getPreferredW(),
				lblSumLeft.getPreferredW() + lblPlus.getPreferredW()
						+ lblSumRight.getPreferredW()
						+ btnSumOK.getPreferredW())
				+ margin * 2);
	}

	public void addActionListener(ActionListener listener) {
		dispatcher.addListener(listener);
	}

	/**
	 * Neither step is bounded, so the addends can leave 0..val: with val 7 and leftVal 7, up shows
	 * 8 + -1.
	 */
	private void up() {
		leftVal++;
		updateVals();
	}

	private void down() {
		leftVal--;
		updateVals();
	}

	/**
	 * Both labels are refreshed together, so the two numbers on screen always sum to val.
	 */
	private void updateVals() {
		lblSumLeft.setText(Integer.toString(leftVal));
		lblSumRight.setText(Integer.toString(val - leftVal));
	}

	/**
	 * A square Go button two font heights on each side. super.paint draws first, then a white
	 * filled circle over the bounds with "Go!" centred on it in the mini-menu background colour.
	 */
	class GoBtn extends Button {
		public GoBtn(Font font) {
			super("Go");

			this.setUIID("TransparentLabel");
			Style style = Utils.getStyleAllModes(this);
			style.setFont(font);

			this.setPreferredH(font.getHeight() * 2);
			this.setPreferredW(font.getHeight() * 2);
		}

		public void paint(Graphics g) {
			super.paint(g);
			String txt = "Go!";
			Font font = this.getStyle().getFont();
			g.setColor(0xFFFFFF);
			Rectangle rect = this.getBounds();
			g.fillArc(rect.getX(), rect.getY(), rect.getWidth(),
					rect.getHeight(), 0, 360);
			g.setFont(font);
			g.setColor(EquationLayout.getMiniMenuBG());
			// Centres the text: x is the bounds centre minus half the string width, and y is the
			// bounds centre minus half the font height, because drawString positions text by its
			// top.
			g.drawString(txt,
					rect.getX() + (rect.getWidth() / 2)
							- ((font.stringWidth(txt) / 2)),
					rect.getY() + (rect.getHeight() / 2) - (font.getHeight() / 2));

		}
	}
}
