/*
 * Builds a keyboard popup panel with a grid-based background painter and four swipeable pages of
 * input buttons: Extra, Inequalities, Geometry and Trigonometry. Positions from the
 * SolverKeyboardGrid are percentages of the keyboard, so each one is scaled by kbDim/100 into
 * pixels before placement. Every input button reports to the one listener passed in. A transparent
 * button laid over one grid cell calls grid.changePage(). A page ticker and two arrow buttons
 * drive the hidden-tab Tabs control, and the ticker is kept in step with it in both directions.
 */
package common.Display;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.Tabs;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.plaf.Style;

import common.Controls.GraphicElement;
import common.Controls.ImageButton;
import common.Controls.ImageLabel;
import common.Controls.Input.enumInputType;
import common.Controls.PagesTickerCtrl;
import common.Display.Scaleable.ScaledImage;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.PointF;
import common.Utilities.RectangleF;
import common.Utilities.Utils;

/**
 * Container whose whole layout is built once in the constructor; afterwards only the arrow buttons
 * are exposed through getters.
 */
public class KBPopup extends Container {

	/**
	 * Holds the four pages; addTab order gives their indices 0 to 3, which the ticker and arrow
	 * buttons use.
	 */
	public Tabs tabs = null;
	/**
	 * Shows one mark per tab and must always show the tab that is currently selected.
	 */
	PagesTickerCtrl pagesTicker = null;
	// painter
	kbPopupBGPainter painter = null;
	/**
	 * Arrow buttons that step the tabs one page at a time; they are created in the constructor and
	 * returned as-is by getLeft and getRight.
	 */
	ImageButton btnLeft = null;
	ImageButton btnRight = null;

	/**
	 * al receives the action events of every input and page button; grid supplies cell rectangles,
	 * sizes and gaps in percent of the keyboard; kbDim is the keyboard's pixel size, used to turn
	 * those percents into pixels.
	 */
	public KBPopup(final ActionListener al, final SolverKeyboardGrid grid, Dimension kbDim)
	{
		// As the calls below use it, each SpringsPlacing takes the component followed by left,
		// top, width, height, right and bottom springs; a null spring leaves that side free.
		this.setLayout(new SpringsLayout());
		this.setUIID("TransparentLabel");

		// set up popup painter
		Style popupStyle = Utils.getStyleAllModes(this);

		// The painter draws the popup background from the grid geometry and later supplies the
		// left and right margins for the tabs.
		painter = new kbPopupBGPainter(grid, kbDim);
		popupStyle.setBgPainter(painter);

		// a transparent button filling the popup, behind all other buttons
		Button kbBG = new Button(" ");
		kbBG.setUIID("TransparentLabel");
		// Added first and pinned to all four edges, so it fills the popup behind every later
		// component; it has no action listener of its own.
		this.addComponent(new SpringsPlacing(kbBG, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), kbBG);

		// find the rectangle for the change page button
		RectangleF rChange = grid.getRect(0, 3, 0, false);
		// in percents of the keyboard size - !

		// find its center
		PointF center = rChange.getCenter();

		// convert to pixels to know the exact place of the button
		PointF centerPixels = new PointF(	center.x * kbDim.getWidth() / 100f, 
				center.y * kbDim.getHeight() / 100f);

		// and add a transparent button to actually change the page of the keyboard
		Button btnOpenClose = new Button(" ");
		btnOpenClose.setUIID("TransparentLabel");
		// Centers a 242 by 168 device-pixel button on the change-page cell by subtracting half of
		// each size from the cell center; for example, a center at 50% by 80% of a 1000 by 500
		// keyboard is (500, 400) px, so the left edge is at 500 minus pixelsOnDevice(121).
		this.addComponent(new SpringsPlacing(btnOpenClose,
				Spring.FromPixels(centerPixels.x -  enumDeviceSize.pixelsOnDevice(121)),
				Spring.FromPixels(centerPixels.y -  enumDeviceSize.pixelsOnDevice(84)),
				Spring.FromPixels(enumDeviceSize.pixelsOnDevice(242)),
				Spring.FromPixels(enumDeviceSize.pixelsOnDevice(168)),
				null, null), 
				btnOpenClose);

		btnOpenClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Tapping the area over that cell flips the underlying keyboard's page, not this
				// popup's tabs.
				grid.changePage();
			}
		});

		// finally, add the extra page with relevant stuff		
		tabs = new Tabs();
		tabs.setUIID("TransparentLabel");

		// no need for these tabs.. so they will look nice, alas
		tabs.hideTabs();

		// Grid sizes are percents, so they are multiplied by 0.01 and then by the keyboard's pixel
		// size; for example, 10% by 20% on a 1000 by 400 keyboard gives 100 by 80 px.
		PointF smallBtn = grid.getSmallBtnSize().mult(0.01f);
		smallBtn.x *= kbDim.getWidth();
		smallBtn.y *= kbDim.getHeight();

		PointF bigBtn = grid.getLargeBtnSize().mult(0.01f);
		bigBtn.x *= kbDim.getWidth();
		bigBtn.y *= kbDim.getHeight();

		// Vertical gaps scale with the keyboard height and horizontal gaps with its width, in the
		// same way as the button sizes.
		float vGap = grid.getVGapPercents(false) * kbDim.getHeight() / 100f;
		float hGap = grid.getHGapPercents(false) * kbDim.getWidth() / 100f;

		// first page is Extra
		// ! go back to upper left corner and start over!
		Container extra = new Container();
		extra.setUIID("TransparentLabel");
		
		// Each page has its own SpringsLayout, so anchors on this page only refer to components of
		// this page.
		extra.setLayout(new SpringsLayout());

		{ // Start scope

			Label title = new Label("Extra");
			title.setUIID("TransparentLabel");
			Font font = enumDeviceSize.getCreditsFont().font;
			Style style = Utils.getStyleAllModes(title);
			style.setFont(font);
			style.setFgColor(0x575757, true);
			// Every page places its title the same way, centered and pixelsOnDevice(22) from the
			// top, so the first button row of each page sits at the same height, one vGap below
			// the title.
			extra.addComponent(new SpringsPlacing(title, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(22)), 
					new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title);

			// kbImageButtons take the listener in their constructor, while the PageButtons below
			// attach it with addActionListener; the PageButtons carry an enumInputType name as
			// their first argument instead of a symbol.
			KeyboardManager.kbImageButton btnPercent = new KeyboardManager.kbImageButton("%", "kbPercent", "kbPercent-sel", "kbPercent", al);
			KeyboardManager.kbImageButton btnSqrt = new KeyboardManager.kbImageButton("\u221A(", "kbSqrt", "kbSqrt-sel", "kbSqrt", al);
			KeyboardManager.kbImageButton btnSqr = new KeyboardManager.kbImageButton("\u00B2", "kbSqr", "kbSqr-sel", "kbSqr", al);
			KeyboardManager.PageButton btnGCM = new KeyboardManager.PageButton(enumInputType.GCD.toString(), "GCM", "GCM-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnGCM.addActionListener(al);
			KeyboardManager.PageButton btnPercentConv = new KeyboardManager.PageButton(enumInputType.Percents.toString(), "PercentsConversion", "PercentsConversion-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			btnPercentConv.addActionListener(al);

			// The first button starts at the grid's column-0 x position; the other buttons are
			// chained from it. Sqrt sits under Percent, Sqr sits to the right of Percent, and GCM
			// and PercentConv follow to the right on the same top line.
			extra.addComponent(new SpringsPlacing(btnPercent, 
					Spring.FromPixels(grid.getStartX(0, 0, kbDim, false)), 
					Spring.FromPixels(vGap).setAnchor(title, enumAnchorType.BOTTOM), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnPercent);

			// A zero offset anchored to btnPercent's left edge lines up the two left edges, which
			// stacks Sqrt directly below Percent.
			extra.addComponent(new SpringsPlacing(btnSqrt, 
					new Spring(0, 0).setAnchor(btnPercent, enumAnchorType.LEFT), 
					Spring.FromPixels(vGap).setAnchor(btnPercent, enumAnchorType.BOTTOM), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnSqrt);

			extra.addComponent(new SpringsPlacing(btnSqr, 
					Spring.FromPixels(hGap).setAnchor(btnPercent, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(btnPercent, enumAnchorType.TOP), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnSqr);

			// Width and height are null, so GCM and PercentConv take their size from their images
			// (SIZE_BY_IMAGE).
			extra.addComponent(new SpringsPlacing(btnGCM, 
					Spring.FromPixels(hGap).setAnchor(btnSqr, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(btnPercent, enumAnchorType.TOP), 
					null, null,
					null, null), 
					btnGCM);

			extra.addComponent(new SpringsPlacing(btnPercentConv, 
					Spring.FromPixels(hGap).setAnchor(btnGCM, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(btnGCM, enumAnchorType.TOP), 
					null, null,
					null, null), 
					btnPercentConv);

		} // end scope

		// Lets the page container itself receive pointer events on its empty areas, not only
		// through its child buttons; the same call is made on each page.
		extra.setGrabsPointerEvents(true);
		// The tab titles are empty because the tabs are hidden; pages are reached only by swiping,
		// the ticker or the arrows.
		tabs.addTab("", extra);

		// second page is Inequalities
		// ! go back to upper left corner and start over!
		Container inequal = new Container();
		inequal.setUIID("TransparentLabel");
		
		inequal.setLayout(new SpringsLayout()); 

		{ // Start scope

			Label title = new Label("Inequalities");
			title.setUIID("TransparentLabel");
			Font font = enumDeviceSize.getCreditsFont().font;
			Style style = Utils.getStyleAllModes(title);
			style.setFont(font);
			style.setFgColor(0x575757, true);
			inequal.addComponent(new SpringsPlacing(title, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(22)), 
					new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title);

			KeyboardManager.kbImageButton btnGt = new KeyboardManager.kbImageButton(">", "kbGt", "kbGt_sel", "kbGt", al);
			KeyboardManager.kbImageButton btnGe = new KeyboardManager.kbImageButton(">=", "kbGe", "kbGe_sel", "kbGe", al);
			KeyboardManager.kbImageButton btnLt = new KeyboardManager.kbImageButton("<", "kbLt", "kbLt_sel", "kbLt", al);
			KeyboardManager.kbImageButton btnLe = new KeyboardManager.kbImageButton("<=", "kbLe", "kbLe_sel", "kbLe", al);
			KeyboardManager.kbImageButton btnOr = new KeyboardManager.kbImageButton("or", "kbOr", "kbOr_sel", "kbOr", al);
			KeyboardManager.kbImageButton btnAnd = new KeyboardManager.kbImageButton("and", "kbAnd", "kbAnd_sel", "kbAnd", al);
			KeyboardManager.kbImageButton btnAbs = new KeyboardManager.kbImageButton("|", "kbAbs", "kbAbs_sel", "kbAbs", al);

			// Small buttons form a 2 by 2 block: Gt at the top left, Ge below it, Lt to its right,
			// and Le diagonal from Gt (to its right and below it).
			inequal.addComponent(new SpringsPlacing(btnGt, 
					Spring.FromPixels(grid.getStartX(0, 0, kbDim, false)), 
					Spring.FromPixels(vGap).setAnchor(title, enumAnchorType.BOTTOM), 
					Spring.FromPixels(smallBtn.x), 
					Spring.FromPixels(smallBtn.y),
					null, null), 
					btnGt);

			inequal.addComponent(new SpringsPlacing(btnGe, 
					new Spring(0, 0).setAnchor(btnGt, enumAnchorType.LEFT), 
					Spring.FromPixels(vGap).setAnchor(btnGt, enumAnchorType.BOTTOM), 
					Spring.FromPixels(smallBtn.x), 
					Spring.FromPixels(smallBtn.y),
					null, null), 
					btnGe);

			inequal.addComponent(new SpringsPlacing(btnLt, 
					Spring.FromPixels(hGap).setAnchor(btnGt, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(btnGt, enumAnchorType.TOP), 
					Spring.FromPixels(smallBtn.x), 
					Spring.FromPixels(smallBtn.y),
					null, null), 
					btnLt);

			inequal.addComponent(new SpringsPlacing(btnLe, 
					Spring.FromPixels(hGap).setAnchor(btnGt, enumAnchorType.RIGHT), 
					Spring.FromPixels(vGap).setAnchor(btnGt, enumAnchorType.BOTTOM), 
					Spring.FromPixels(smallBtn.x), 
					Spring.FromPixels(smallBtn.y),
					null, null), 
					btnLe);

			// Abs is centered horizontally on the top row, between the left block and the right
			// column.
			inequal.addComponent(new SpringsPlacing(btnAbs, 
					Spring.Centered, 
					new Spring(0, 0).setAnchor(btnGt, enumAnchorType.TOP), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnAbs);

			// No left spring is given, so And is placed from the right edge at the same inset that
			// the left column uses from the left edge, mirroring the layout.
			inequal.addComponent(new SpringsPlacing(btnAnd, 
					null, 
					new Spring(0, 0).setAnchor(btnGt, enumAnchorType.TOP), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					Spring.FromPixels(grid.getStartX(0, 0, kbDim, false)), 
					null), 
					btnAnd);

			// A zero right offset anchored to And's right edge lines up the right edges, so Or
			// sits directly below And.
			inequal.addComponent(new SpringsPlacing(btnOr, 
					null, 
					Spring.FromPixels(vGap).setAnchor(btnAnd, enumAnchorType.BOTTOM), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					Spring.FromPixels(0).setAnchor(btnAnd, enumAnchorType.RIGHT), 
					null), 
					btnOr);

		} // end scope

		inequal.setGrabsPointerEvents(true);
		tabs.addTab("", inequal);

		// third page is Geometry
		// ! go back to upper left corner and start over!
		Container geom = new Container();
		geom.setUIID("TransparentLabel");
		
		geom.setLayout(new SpringsLayout());

		{ // Start scope

			Label title = new Label("Geometry");
			title.setUIID("TransparentLabel");
			Font font = enumDeviceSize.getCreditsFont().font;
			Style style = Utils.getStyleAllModes(title);
			style.setFont(font);
			style.setFgColor(0x575757, true);
			geom.addComponent(new SpringsPlacing(title, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(22)), 
					new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title);

			KeyboardManager.PageButton lineEq = new KeyboardManager.PageButton(enumInputType.LineEq.toString(), "lineBtn", "lineBtn-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			lineEq.addActionListener(al);
			// Both geometry buttons are image-sized PageButtons: Line starts the row and Circle
			// follows one hGap to its right.
			geom.addComponent(new SpringsPlacing(lineEq, 
					Spring.FromPixels(grid.getStartX(0, 0, kbDim, false)), 
					Spring.FromPixels(vGap).setAnchor(title, enumAnchorType.BOTTOM), 
					null, null,
					null, null), 
					lineEq);

			KeyboardManager.PageButton circleEq = new KeyboardManager.PageButton(enumInputType.GeomCircle.toString(), "circleBtn", "circleBtn-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
			circleEq.addActionListener(al);
			geom.addComponent(new SpringsPlacing(circleEq, 
					Spring.FromPixels(hGap).setAnchor(lineEq, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(lineEq, enumAnchorType.TOP), 
					null, null,
					null, null), 
					circleEq);

		} // end scope

		geom.setGrabsPointerEvents(true);
		tabs.addTab("", geom);

		// fourth page is Trigonometry
		// ! go back to upper left corner and start over!
		Container trig = new Container();
		trig.setUIID("TransparentLabel");
		
		trig.setLayout(new SpringsLayout());

		{ // Start scope

			Label title = new Label("Trigonometry");
			title.setUIID("TransparentLabel");
			Font font = enumDeviceSize.getCreditsFont().font;
			Style style = Utils.getStyleAllModes(title);
			style.setFont(font);
			style.setFgColor(0x575757, true);
			trig.addComponent(new SpringsPlacing(title, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(22)), 
					new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title);

			KeyboardManager.kbImageButton btnSin = new KeyboardManager.kbImageButton("sin(", "kbSin", "kbSin-sel", "kbSin", al);
			KeyboardManager.kbImageButton btnCos = new KeyboardManager.kbImageButton("cos(", "kbCos", "kbCos-sel", "kbCos", al);
			KeyboardManager.kbImageButton btnTan = new KeyboardManager.kbImageButton("tan(", "kbTan", "kbTan-sel", "kbTan", al);

			// Trigonometry uses the same pattern as Extra: Sin at the row start, Cos below it, Tan
			// to its right.
			trig.addComponent(new SpringsPlacing(btnSin, 
					Spring.FromPixels(grid.getStartX(0, 0, kbDim, false)), 
					Spring.FromPixels(vGap).setAnchor(title, enumAnchorType.BOTTOM), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnSin);

			trig.addComponent(new SpringsPlacing(btnCos, 
					new Spring(0, 0).setAnchor(btnSin, enumAnchorType.LEFT), 
					Spring.FromPixels(vGap).setAnchor(btnSin, enumAnchorType.BOTTOM), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnCos);


			trig.addComponent(new SpringsPlacing(btnTan, 
					Spring.FromPixels(hGap).setAnchor(btnSin, enumAnchorType.RIGHT), 
					new Spring(0, 0).setAnchor(btnSin, enumAnchorType.TOP), 
					Spring.FromPixels(bigBtn.x), 
					Spring.FromPixels(bigBtn.y),
					null, null), 
					btnTan);

			// The Beta label is added on every platform except iOS, one hGap right of Tan and
			// centered vertically on the page.
			if (!Utils.isIOS()) {
				ImageLabel lblBeta = new ImageLabel("Beta", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);;
				trig.addComponent(new SpringsPlacing(lblBeta, 
						Spring.FromPixels(hGap).setAnchor(btnTan, enumAnchorType.RIGHT), 
						Spring.Centered, 
						null, null,
						null, null), 
						lblBeta);
			}

		} // end scope

		trig.setGrabsPointerEvents(true);
		tabs.addTab("", trig);

		// write pages ticker and click behavior
		ScaledImage notSelectedImage = new ScaledImage("notSelectedPage", enumDeviceSize.medium);
		ScaledImage selectedImage = new ScaledImage("selectedPage", enumDeviceSize.medium);

		// The page count is read from tabs here, so this must run after all addTab calls; a page
		// added later would have no mark on the ticker.
		pagesTicker = new PagesTickerCtrl(tabs.getTabCount(),
				Display.getInstance().getDisplayWidth() / 15, 0,
				new GraphicElement(notSelectedImage.image),
				new GraphicElement(selectedImage.image),
				selectedImage.getImageDim(),
				false, null, 0x7f7f7f);
		// The bottom spring is 100 minus the midpoint of the grid's start and stop percent for
		// that cell, which puts the ticker level with the middle of that cell; for example, a cell
		// from 80% to 90% gives 100 - 85 = 15.
		this.addComponent(new SpringsPlacing(pagesTicker,
				Spring.Centered,  
				null, null , Spring.FromPixels(selectedImage.getImageHeight()),
				null, new Spring(100 - (grid.getStopYPercent(3, 1, false) + grid.getStartYPercent(3, 1, false))/2f, 0)), 
				pagesTicker);

		// Style.setMargin takes top, bottom, left, right, so only the sides are inset, by the
		// painter's margins.
		tabs.getStyle().setMargin(0, 0, painter.leftMargin(), painter.rightMargin());
		
		// The tabs fill the popup down to the top of the ticker; they are added after pagesTicker
		// because their bottom spring is anchored to it.
		this.addComponent(new SpringsPlacing(tabs,  
				Spring.Zero, Spring.Zero,
				null, null,  Spring.Zero, new Spring(0, 0).setAnchor(pagesTicker, enumAnchorType.TOP)),
				tabs);

		pagesTicker.setOnClick(new Runnable() {
			public void run() {
				// Clicking the ticker selects its current page with animation; the selection
				// listener below then writes the same index back to the ticker.
				tabs.setSelectedIndex(pagesTicker.getCurrentPageNum(), true);
			}});
		
		tabs.addSelectionListener(new SelectionListener() {
			@Override
			public void selectionChanged(int oldSelected, int newSelected) {
				// Swipes and arrow steps both pass through here, which keeps the ticker in step
				// with every change of tab.
				pagesTicker.setCurrentPage(newSelected);		
			}});

		btnLeft = new ImageButton("kbPopupArrowL", "kbPopupArrowL",
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		btnLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int ind = tabs.getSelectedIndex();
				 // Does nothing on the first page (index 0), so the index never goes negative.
				 if (ind >  0) {
					 tabs.setSelectedIndex(ind - 1, true);
				 }
			}
		});

		// The left arrow sits pixelsOnDevice(100) from the left edge; the right arrow mirrors it
		// from the right edge at the same height.
		addComponent(new SpringsPlacing(btnLeft,
				Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), 
				Spring.FromPixels(enumDeviceSize.pixelsOnDevice(36)), 
				null, null,
				null, null), 
				btnLeft);

		btnRight = new ImageButton("kbPopupArrowR", "kbPopupArrowR",
				enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);

		btnRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				int ind = tabs.getSelectedIndex();
				 // Does nothing on the last page; with four tabs that is index 3.
				 if (ind < tabs.getTabCount() - 1) {
					 tabs.setSelectedIndex(ind + 1, true);
				 }
			}
		});

		addComponent(new SpringsPlacing(btnRight,
				 null, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(36)), 
				null, null,
				Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null), 
				btnRight);
	}

	public ImageButton getRight() {
		return btnRight;
	}
	
	public ImageButton getLeft() {
		return btnLeft;
	}

}
