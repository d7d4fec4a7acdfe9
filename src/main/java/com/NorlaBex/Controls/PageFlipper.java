/*
 * Builds a full-screen overlay where the user flips through one page per input mode and confirms a
 * choice with the OK button. The constructor lays out a background, a close button, a title, left
 * and right arrows, the OK button, a page ticker and a Tabs container, then calls createTabs to
 * fill in the pages. createTabs adds each page to the tabs and its mode to inputTypes in the same
 * order, so a tab index is also an index into inputTypes. Listeners keep the ticker and the tabs
 * showing the same page. OK passes the selected mode to the equations form, hides the overlay and
 * runs the optional onClose callback; close does the same without setting a mode.
 */
package com.NorlaBex.Controls;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Tabs;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.Input.InputManager;
import common.Controls.Input.enumInputType;
import common.Controls.PagesTickerCtrl;
import common.Display.BoardPainter;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.PointF;
import common.Utilities.Utils;

import java.util.Vector;

public class PageFlipper extends Container
{
    /**
     * Full-size background button, painted in a solid color by BGButton.
     */
    Button bg = null;
    /**
     * Holds one page per input mode; its selected index is what getInputType reads.
     */
    Tabs tabs = null;
	/**
	 * Dot indicator of the current page. It is built for 2 pages and resized to the real count at
	 * the end of createTabs.
	 */
	PagesTickerCtrl pagesTicker = null;
    ImageButton btnLeft = null;
    ImageButton btnRight = null;   
    ImageButton btnOK = null;
    
	/**
	 * Input mode for each tab, kept index-aligned with the tabs. It stays null until createTabs
	 * runs, and getInputType checks for that.
	 */
	Vector<enumInputType> inputTypes = null;
	
	/**
	 * Optional callback run after the overlay is dismissed by either the close or the OK button.
	 */
	Runnable onClose = null;	
        
	public PageFlipper(boolean basicMode)
	{
		// All children are placed through SpringsPlacing constraints, so each addComponent below
		// passes a placing built for that same component.
		super(new SpringsLayout());
		// Added first, so it sits under every other child.
		bg = this.new BGButton();
		bg.setUIID("PageFlipperBG");
		addComponent(new SpringsPlacing(bg, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), bg);
	
		ImageButton btnClose = new ImageButton("X", "X", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		addComponent(new SpringsPlacing(btnClose, null, new Spring(0, 25), null, null, new Spring(0, 25), null), btnClose);
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Close only hides the overlay; the current input mode is left as it was.
				SolverAppManager.getInstance().equationsForm.hidePageFlipper();
				runOnClose();
			}
		});
	
		Label lblTitle = new Label("Choose mode:");
		lblTitle.setUIID("TransparentLabel");
		Style s = Utils.getStyleAllModes(lblTitle);
		Font f = enumDeviceSize.getCreditsFont().font;
		// The title uses the credits font enlarged by 20 percent; for example, a height of 20
		// becomes Utils.round(24.0) = 24.
		f = f.derive(Utils.round(f.getHeight() * 1.2), Font.STYLE_PLAIN);
		Utils.setFont(lblTitle, f);
		
		s.setFont(f);
		s.setFgColor(0xffffff);
		// The title's right side is anchored to the close button's left, so a long title cannot
		// run under the X.
		addComponent(new SpringsPlacing(lblTitle, new Spring(0, 25), new Spring(0, 25), null, Spring.FromPixels(f.getHeight()), new Spring(0, 25).setAnchor(btnClose, enumAnchorType.LEFT), null), lblTitle);
	
		btnLeft = new ImageButton("pageFlipperLeftB", "pageFlipperLeftB", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		addComponent(new SpringsPlacing(btnLeft, Spring.Zero, Spring.Centered, null, null, null, null), btnLeft);
		btnLeft.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Steps back one page and wraps from the first page to the last; in basic mode,
				// which has 5 pages, index 0 becomes -1 and then 4.
				int index = tabs.getSelectedIndex();
				index--;
				if (index < 0)
					index = tabs.getTabCount() - 1;
				tabs.setSelectedIndex(index, true);
			}
		});
		
		btnRight = new ImageButton("pageFlipperRightB", "pageFlipperRightB", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		addComponent(new SpringsPlacing(btnRight, null, Spring.Centered, null, null, Spring.Zero, null), btnRight);
		btnRight.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Steps forward one page and wraps from the last page to the first; with 7 pages,
				// index 6 becomes 7, which is above 6, so it resets to 0.
				int index = tabs.getSelectedIndex();
				index++;
				if (index > tabs.getTabCount() - 1)
					index = 0;
				tabs.setSelectedIndex(index, true);
			}
		});
		
		btnOK = new OKButton();
		addComponent(new SpringsPlacing(btnOK, Spring.Centered, null, null, null, null, new Spring(0, 25)), btnOK);
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Reads the mode of the selected tab before hiding, then hands it to the equations
				// form, which is cast to EquationsForm to reach setInputControl.
				enumInputType inputType = getInputType();
                                ((EquationsForm)SolverAppManager.getInstance().equationsForm).setInputControl(inputType);
				SolverAppManager.getInstance().equationsForm.hidePageFlipper();
				runOnClose();
			}
		});		
		
		int largeRad = Utils.round(enumDeviceSize.pixelsOnDevice(15));
		int smallRad = Utils.round(enumDeviceSize.pixelsOnDevice(10));
		// Dot radii are converted to device pixels; the cell size of twice the large radius plus 2
		// leaves room for the large dot.
		pagesTicker = new PagesTickerCtrl(2, Display.getInstance().getDisplayWidth() / 15, 0, new PageDot(smallRad, 0xffffff, 0xffffff), new PageDot(largeRad, 0xffffff, 0xffffff), new Dimension(largeRad * 2 + 2, largeRad * 2 + 2), false, null, 0x7f7f7f);
		// The ticker is anchored above the OK button, and the tabs below are anchored above the
		// ticker, so the two stack up from the bottom edge.
		addComponent(new SpringsPlacing(pagesTicker, Spring.Centered, null, null, Spring.FromPixels(largeRad * 2 + 1), null, new Spring(0, 25).setAnchor(btnOK, enumAnchorType.TOP)), pagesTicker);
        
        tabs = new Tabs();
		tabs.setUIID("TransparentLabel");
		tabs.getStyle().setMargin(0, 0, enumDeviceSize.pixelsOnDevice(25), enumDeviceSize.pixelsOnDevice(25));
	    // The tabs fill the space between the two arrows, below the title and above the ticker, so
	    // the arrows must be added before this line.
	    addComponent(new SpringsPlacing(tabs, new Spring(0, 0).setAnchor(btnLeft, enumAnchorType.RIGHT), new Spring(0, 25).setAnchor(lblTitle, enumAnchorType.BOTTOM), null, null, new Spring(0, 0).setAnchor(btnRight, enumAnchorType.LEFT), new Spring(0, 0).setAnchor(pagesTicker, enumAnchorType.TOP)), tabs);
	    
		// Tapping the ticker selects the page it reports. The tabs' selection listener then sets
		// the ticker's page again to the same value.
		pagesTicker.setOnClick(new Runnable()
		{
			public void run()
			{
				tabs.setSelectedIndex(pagesTicker.getCurrentPageNum(), true);
			}
		});
		// Covers every change of selection, whether it comes from the arrows, the ticker or
		// createTabs.
		tabs.addSelectionListener(new SelectionListener()
		{
			public void selectionChanged(int oldSelected, int newSelected)
			{
				pagesTicker.setCurrentPage(newSelected);
			}
		});
		// Runs last because it needs both tabs and pagesTicker to exist.
		createTabs(basicMode);
	}

	/**
	 * Button that paints its bounds in a solid green before its normal background, so the overlay
	 * hides whatever lies beneath it.
	 */
	public class BGButton extends Button
	{
		public BGButton()
		{
			super(" ");
		}

		public void paintBackground(Graphics g)
		{
			Rectangle r = getBounds();
			// Full alpha is set first so that any alpha left in the Graphics from earlier painting
			// does not make the fill translucent.
			g.setAlpha(0xff);
			g.setColor(0x529319);
			g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
			
			super.paintBackground(g);
		}
	}

	/**
	 * Rebuilds every page, so it can be called again to switch between basic and full mode. Basic
	 * mode gives 5 pages (General without its image, Factorization, GCD/LCM, Percents,
	 * Derivatives); full mode adds the image to General plus Line and Circle, for 7 pages. Each
	 * page adds its tab and then its inputTypes entry, which keeps the two index-aligned.
	 */
	public final void createTabs(boolean basicMode)
	{
		// Removing tab 0 repeatedly empties the tabs before new pages are added, so indices begin
		// again at 0 and match the new inputTypes.
		while (tabs.getTabCount() > 0)
			tabs.removeTabAt(0);
		// The tab headers are hidden, so pages are changed only by the arrows, the ticker or code.
		tabs.hideTabs();
		
		// A fresh vector on each call, so modes from a previous build never remain.
		inputTypes = new Vector<enumInputType>();
		
		// Vertical gap for every page title, converted with pixelsOnDevice where it is used.
		int titleTopGap = 122;
		
		Container general = new Container();
		general.setUIID("TransparentLabel");
		general.setLayout(new SpringsLayout());
		Button btnBG = new Button(" ");
		btnBG.setUIID("TransparentLabel");
		general.addComponent(new SpringsPlacing(btnBG, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG);
		// Unselected and selected styles share one painter, and the pressed style gets a painter
		// built with true as its second argument.
		BoardPainter pnt = new BoardPainter(false, false);
		btnBG.getUnselectedStyle().setBgPainter(pnt);
		btnBG.getSelectedStyle().setBgPainter(pnt);	
		pnt = new BoardPainter(false, true);
		btnBG.getPressedStyle().setBgPainter(pnt);	
		
		Label title = new Label("General Problems");
		title.setUIID("TransparentLabel");
		Font credFont = enumDeviceSize.getCreditsFont().font;
		Style style = Utils.getStyleAllModes(title);
		style.setFont(credFont);
		style.setFgColor(0x575757, true);

		general.addComponent(new SpringsPlacing(title, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title);
		// In basic mode the General page shows only its title.
		if (!basicMode)
		{
			Image image = Utils.loadImage("/GeneralEquations.png").image;                
                        Label lbl = new Label(" ");
                        Utils.getStyleAllModes(lbl).setBgImage(image);
                        // The image size is doubled before pixelsOnDevice converts it; for
                        // example, a 60-pixel-high image is given as 120.
                        lbl.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
                        lbl.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
			general.addComponent(new SpringsPlacing(lbl, Spring.Centered, Spring.Centered, null, null, null, null), lbl);
		}
		
		general.setGrabsPointerEvents(true);
		// Tab titles are empty because the headers are hidden; each page draws its own title
		// label.
		tabs.addTab("", general);
		inputTypes.add(enumInputType.Default);
		
		Container factorization = new Container();
		factorization.setUIID("TransparentLabel");
		factorization.setLayout(new SpringsLayout());
		Button btnBG1 = new Button(" ");
		btnBG1.setUIID("TransparentLabel");
		factorization.addComponent(new SpringsPlacing(btnBG1, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG1);
		pnt = new BoardPainter(false, false);
		btnBG1.getUnselectedStyle().setBgPainter(pnt);
		btnBG1.getSelectedStyle().setBgPainter(pnt);	
		pnt = new BoardPainter(false, true);
		btnBG1.getPressedStyle().setBgPainter(pnt);	
		
		Label title1 = new Label("Prime Factorization");
		title1.setUIID("TransparentLabel");
		credFont = enumDeviceSize.getCreditsFont().font;
		style = Utils.getStyleAllModes(title1);
		style.setFont(credFont);
		style.setFgColor(0x575757, true);

		factorization.addComponent(new SpringsPlacing(title1, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title1);
                Image image = Utils.loadImage("/Factorization.png").image;              
                Label lbl = new Label(" ");
                Utils.getStyleAllModes(lbl).setBgImage(image);
                lbl.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
                lbl.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
		factorization.addComponent(new SpringsPlacing(lbl, Spring.Centered, Spring.Centered, null, null, null, null), lbl);
		
		factorization.setGrabsPointerEvents(true);
		tabs.addTab("", factorization);
		inputTypes.add(enumInputType.Factorization);
		
		Container gcd = new Container();
		gcd.setUIID("TransparentLabel");
		gcd.setLayout(new SpringsLayout());
		Button btnBG2 = new Button(" ");
		btnBG2.setUIID("TransparentLabel");
		gcd.addComponent(new SpringsPlacing(btnBG2, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG2);
		pnt = new BoardPainter(false, false);
		btnBG2.getUnselectedStyle().setBgPainter(pnt);
		btnBG2.getSelectedStyle().setBgPainter(pnt);	
		pnt = new BoardPainter(false, true);
		btnBG2.getPressedStyle().setBgPainter(pnt);	
		
		Label title2 = new Label("GCD/LCM");
		title2.setUIID("TransparentLabel");
		credFont = enumDeviceSize.getCreditsFont().font;
		style = Utils.getStyleAllModes(title2);
		style.setFont(credFont);
		style.setFgColor(0x575757, true);

		gcd.addComponent(new SpringsPlacing(title2, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title2);
		image = Utils.loadImage("/GCD-LCM.png").image;                
                Label lbl1 = new Label(" ");
                Utils.getStyleAllModes(lbl1).setBgImage(image);
                lbl1.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
                lbl1.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
		gcd.addComponent(new SpringsPlacing(lbl1, Spring.Centered, Spring.Centered, null, null, null, null), lbl1);
		
		gcd.setGrabsPointerEvents(true);
		tabs.addTab("", gcd);
		inputTypes.add(enumInputType.GCD);
		
		Container percents = new Container();
		percents.setUIID("TransparentLabel");
		percents.setLayout(new SpringsLayout());
		Button btnBG3 = new Button(" ");
		btnBG3.setUIID("TransparentLabel");
		percents.addComponent(new SpringsPlacing(btnBG3, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG3);
		pnt = new BoardPainter(false, false);
		btnBG3.getUnselectedStyle().setBgPainter(pnt);
		btnBG3.getSelectedStyle().setBgPainter(pnt);	
		pnt = new BoardPainter(false, true);
		btnBG3.getPressedStyle().setBgPainter(pnt);	
		
		Label title3 = new Label("Percents Conversion");
		title3.setUIID("TransparentLabel");
		credFont = enumDeviceSize.getCreditsFont().font;
		style = Utils.getStyleAllModes(title3);
		style.setFont(credFont);
		style.setFgColor(0x575757, true);

		percents.addComponent(new SpringsPlacing(title3, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title3);
		image = Utils.loadImage("/PercentsConversion.png").image;                
                Label lbl2 = new Label(" ");
                Utils.getStyleAllModes(lbl2).setBgImage(image);
                lbl2.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
                lbl2.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
		percents.addComponent(new SpringsPlacing(lbl2, Spring.Centered, Spring.Centered, null, null, null, null), lbl2);
		
		percents.setGrabsPointerEvents(true);
		tabs.addTab("", percents);
		inputTypes.add(enumInputType.Percents);

		Container derivtives = new Container();
		derivtives.setUIID("TransparentLabel");
		derivtives.setLayout(new SpringsLayout());
		Button btnBG4 = new Button(" ");
		btnBG4.setUIID("TransparentLabel");
		derivtives.addComponent(new SpringsPlacing(btnBG4, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG4);
		pnt = new BoardPainter(false, false);
		btnBG4.getUnselectedStyle().setBgPainter(pnt);
		btnBG4.getSelectedStyle().setBgPainter(pnt);	
		pnt = new BoardPainter(false, true);
		btnBG4.getPressedStyle().setBgPainter(pnt);	
		
		Label title4 = new Label("Derivatives");
		title4.setUIID("TransparentLabel");
		credFont = enumDeviceSize.getCreditsFont().font;
		style = Utils.getStyleAllModes(title4);
		style.setFont(credFont);
		style.setFgColor(0x575757, true);

		derivtives.addComponent(new SpringsPlacing(title4, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title4);
                // On iOS the Derivatives page draws its caption text instead of loading an image;
                // all other platforms load an image.
                if (Utils.isIOS())
                {
                    Component c = new Component()
                    {
                        public void paint(Graphics g)
                        {
                            Font fnt = enumDeviceSize.getCreditsFont().font;
                            g.setColor(0x575757);
                            g.setFont(fnt);
                            Rectangle rect = getBounds();
                            String str = "Derive by X";
                            int w = fnt.stringWidth(str);
                            // Centers the caption in the component's bounds; for a width of 200
                            // and a text width of 80, x is rect.getX() + 100 - 40, that is, 60
                            // from the left edge.
                            g.drawString(str, rect.getX() + rect.getWidth() / 2 - w / 2, rect.getY() + rect.getHeight() / 2 - fnt.getHeight() / 2);
                        }
                    };                  
                    derivtives.addComponent(new SpringsPlacing(c, Spring.Centered, Spring.Centered, new Spring(50, 0), new Spring(50, 0), null, null), c);
                }
                else
                {
                    image = Utils.loadImage("/Beta_800.png").image;                
                    Label lbl3 = new Label(" ");
                    Utils.getStyleAllModes(lbl3).setBgImage(image);
                    lbl3.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
                    lbl3.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
                    derivtives.addComponent(new SpringsPlacing(lbl3, Spring.Centered, Spring.Centered, null, null, null, null), lbl3);
                }
		
		derivtives.setGrabsPointerEvents(true);
		tabs.addTab("", derivtives);
		inputTypes.add(enumInputType.Derivatives);

		// Line and Circle are only added in full mode, after Derivatives, so in basic mode
		// inputTypes ends with Derivatives.
		if (!basicMode)
		{
			Container line = new Container();
			line.setUIID("TransparentLabel");
			line.setLayout(new SpringsLayout());
			Button btnBG5 = new Button(" ");
			btnBG5.setUIID("TransparentLabel");
			line.addComponent(new SpringsPlacing(btnBG5, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG5);
			pnt = new BoardPainter(false, false);
			btnBG5.getUnselectedStyle().setBgPainter(pnt);
			btnBG5.getSelectedStyle().setBgPainter(pnt);	
			pnt = new BoardPainter(false, true);
			btnBG5.getPressedStyle().setBgPainter(pnt);	
			
			Label title5 = new Label("Line");
			title5.setUIID("TransparentLabel");
			credFont = enumDeviceSize.getCreditsFont().font;
			style = Utils.getStyleAllModes(title5);
			style.setFont(credFont);
			style.setFgColor(0x575757, true);

			line.addComponent(new SpringsPlacing(title5, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title5);
			image = Utils.loadImage("/LineGraphics.png").image;                
			Label lbl3 = new Label(" ");
			Utils.getStyleAllModes(lbl3).setBgImage(image);
			lbl3.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
			lbl3.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
			line.addComponent(new SpringsPlacing(lbl3, Spring.Centered, Spring.Centered, null, null, null, null), lbl3);
			
			line.setGrabsPointerEvents(true);
			tabs.addTab("", line);
			inputTypes.add(enumInputType.LineEq);
		}

		if (!basicMode)
		{
			Container circle = new Container();
			circle.setUIID("TransparentLabel");
			circle.setLayout(new SpringsLayout());
			Button btnBG5 = new Button(" ");
			btnBG5.setUIID("TransparentLabel");
			circle.addComponent(new SpringsPlacing(btnBG5, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero), btnBG5);
			pnt = new BoardPainter(false, false);
			btnBG5.getUnselectedStyle().setBgPainter(pnt);
			btnBG5.getSelectedStyle().setBgPainter(pnt);	
			pnt = new BoardPainter(false, true);
			btnBG5.getPressedStyle().setBgPainter(pnt);	
			
			Label title5 = new Label("Circle");
			title5.setUIID("TransparentLabel");
			credFont = enumDeviceSize.getCreditsFont().font;
			style = Utils.getStyleAllModes(title5);
			style.setFont(credFont);
			style.setFgColor(0x575757, true);

			circle.addComponent(new SpringsPlacing(title5, Spring.Centered, Spring.FromPixels(enumDeviceSize.pixelsOnDevice(titleTopGap)), new Spring(100, 0), Spring.FromPixels(enumDeviceSize.pixelsOnDevice(100)), null, null), title5);
			image = Utils.loadImage("/CircleGraphics.png").image;                
			Label lbl3 = new Label(" ");
			Utils.getStyleAllModes(lbl3).setBgImage(image);
			lbl3.setPreferredH(enumDeviceSize.pixelsOnDevice(image.getHeight() * 2));
			lbl3.setPreferredW(enumDeviceSize.pixelsOnDevice(image.getWidth() * 2));
			circle.addComponent(new SpringsPlacing(lbl3, Spring.Centered, Spring.Centered, null, null, null, null), lbl3);
			
			circle.setGrabsPointerEvents(true);
			tabs.addTab("", circle);
			inputTypes.add(enumInputType.GeomCircle);
		}

		// The page for the active input panel is selected when one can be found; if the lookup
		// throws, Default is used instead.
		enumInputType inputType = enumInputType.Default;
                try
                {
                    inputType = InputManager.getActivePanel().getInputPageType();
                }
                catch (Exception ex) {}
		// The ticker is resized to the real page count before a page is selected on it.
		pagesTicker.setNumberOfPages(inputTypes.size());
		if (inputTypes != null && inputTypes.size() > 0)
		{
			for (int i = 0; i < inputTypes.size(); i++)
			{
				// Selects the first tab whose mode matches. If none matches, this loop changes
				// neither the tabs nor the ticker.
				if (inputTypes.get(i) == inputType)
				{
					tabs.setSelectedIndex(i);
					pagesTicker.setCurrentPage(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Gives the mode of the selected tab, or Default before createTabs has built the list.
	 */
	public enumInputType getInputType()
	{
		return inputTypes == null ? enumInputType.Default : inputTypes.get(tabs.getSelectedIndex());
	}
	
	/**
	 * Index of the first page for the given mode, or -1 if no page has it, for example when Line
	 * is requested in basic mode.
	 */
	public int getInputPageNum(enumInputType inputType)
	{
		int i = -1;
		for (i = 0; i < inputTypes.size(); i++)
		{
			if (inputTypes.get(i) == inputType)
			{
				return i;
			}
		}
		
		i = -1;
		return i;
	}
	
	/**
	 * Passes a pointer press, given as floating-point coordinates, to the child at that position
	 * after casting the coordinates to int.
	 */
	public void pointerDown(PointF pos)
	{
		Component c = (Component)getComponentAt((int)pos.x, (int)pos.y);
		c.pointerPressed((int)pos.x, (int)pos.y);
	}
	
	/**
	 * Passes a pointer release to the child at that position, using the same cast to int as
	 * pointerDown.
	 */
	public void pointerUp(PointF pos)
	{
		Component c = (Component)getComponentAt((int)pos.x, (int)pos.y);
		c.pointerReleased((int)pos.x, (int)pos.y);
	}
	
	/**
	 * Passes a drag position to the child under the pointer, looked up again on each call.
	 */
	public void pointerDragged(PointF pos)
	{
		Component c = (Component)getComponentAt((int)pos.x, (int)pos.y);
		c.pointerDragged((int)pos.x, (int)pos.y);
	}
	
	/**
	 * Replaces any earlier callback; passing null turns it off.
	 */
	public void setOnClose(Runnable onClose)
	{
		this.onClose = onClose;
	}
	
	/**
	 * Runs the callback if one is set. Any exception it throws is caught here, so the caller's
	 * handler still returns normally.
	 */
	private void runOnClose()
	{
		if (onClose != null)
		{
			try
			{
				onClose.run();
			}
			catch (Exception ex) 
			{
			}
		}
	}

	/**
	 * Returns the OK button itself, so callers can attach further listeners to it.
	 */
	public ImageButton getOKButton()
	{
		return btnOK;
	}
}
