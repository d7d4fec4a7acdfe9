/*
 * Builds a three-page introductory screen out of a Tabs control whose tab strip is hidden. The
 * user moves through it with a Next button and leaves through Next on the last page or through a
 * skip button; both exits call nextForm, which hands control to the equations form. Two selection
 * listeners on the tabs keep the page ticker and the Next button's label in step with the current
 * page. The constructor places every part with spring placings and sizes the fonts to the display
 * width. Custom containers paint each page's background image. Analytics events are recorded on
 * each page change, when the form is shown, and when the user finishes.
 */
package com.NorlaBex.Forms;

import com.NorlaBex.Controls.PageDot;
import com.NorlaBex.Forms.Pages.GradePage;
import com.NorlaBex.Forms.Pages.WeekPage;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.Tutorial.GreenTutorialButton;
import com.NorlaBex.Tutorial.SkipButton;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Painter;
import com.codename1.ui.Tabs;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.events.SelectionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;

import common.Controls.PagesTickerCtrl;
import common.Controls.TextLayoutCont;
import common.Credits.Activator;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class OnBoardingForm extends Form {

    
    GreenTutorialButton btnNext = null;
    Button btnSkip = null;
    /**
     * Page indicator under the pages; it is disabled so it only displays the position, and a tab
     * selection listener moves it.
     */
    PagesTickerCtrl ticker = null;
    Container mainCont;
    /**
     * Holds the three page containers; the Next button, the ticker and the button label all read
     * or follow its selected index.
     */
    Tabs tabs;       
    
    GradePage gradePage;
    WeekPage weekPage;
    
    
    
    public OnBoardingForm(){
        
        // Scrolling is switched off on both the form and mainCont so the pages fill exactly one
        // screen.
        setLayout(new SpringsLayout());
        setScrollableX(false);
        setScrollableY(false);        
        mainCont = new Container (new SpringsLayout());
        mainCont.setScrollableX(false);
        mainCont.setScrollableY(false);
        mainCont.setEnabled(true);
        mainCont.setFocusable(true);
        addComponent(SpringsPlacing.createFill(mainCont), mainCont);
        
        tabs = new Tabs();
        
        btnNext = new GreenTutorialButton("Next");        
        btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // With three tabs, index 0 or 1 slides to the next page and index 2 leaves the
                // onboarding; the true argument animates the slide.
                int ind = tabs.getSelectedIndex();
                if (ind < (tabs.getTabCount()-1)){
                    tabs.setSelectedIndex(ind+1, true);
                } else {
                    nextForm();
                }                                
            }
        });                                
        
        mainCont.addComponent(SpringsPlacing.createFill(tabs), tabs);
        tabs.setEnabled(true);
        tabs.setFocusable(true);
        // Removes the header strip; the tabs are also added with empty titles, so no headers are
        // shown.
        tabs.hideTabs();
        
        tabs.addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(int oldSelected, int newSelected) {
                // Records the page reached, for example onboarding-tab_2 for the last page.
                Activator.mark("onboarding-tab_"+Integer.toString(newSelected));
                // Fires only when the selection changes, so the label before any change is the
                // "Next" set when the button was created.
                if (newSelected == (tabs.getTabCount()-1)){
                    btnNext.setText("Let's go!");
                } else {
                    btnNext.setText("Next");
                }
            }
        });                        
        
        
        // Fixed to true, which selects the math.png and tutor.png pages and their texts below.
        boolean teacherM = true;
        int largeRad = Utils.round(enumDeviceSize.pixelsOnDevice(15));
        int smallRad = Utils.round(enumDeviceSize.pixelsOnDevice(10));
        //create a page ticker
        ticker = new PagesTickerCtrl(3, 
                Display.getInstance().getDisplayWidth()/15, 0, 
                new PageDot(smallRad, 0xffffff, 0x5f5f5f), 
                new PageDot(largeRad,0xffffff, 0x5f5f5f), new Dimension(largeRad*2, largeRad*2), false,  null, 0x7f7f7f);
        // Disabling keeps the ticker from taking input; the listener below updates its current
        // page on every tab change.
        ticker.setEnabled(false);
        tabs.addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(int oldSelected, int newSelected) {
                ticker.setCurrentPage(newSelected);
            }
        });                
        
        mainCont.addComponent(new SpringsPlacing(btnNext, 
                Spring.Centered, null, new Spring(80, 0f), null, null, new Spring(0, 25f)), btnNext);

        
        btnSkip = new SkipButton("skip");
        btnSkip.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                nextForm();
            }
        });
        
        // The top offset adds 25 device-scaled pixels to Utils.getTopGap() so the skip button sits
        // below the top gap.
        mainCont.addComponent(new SpringsPlacing(btnSkip, 
                null, Spring.FromPixels(Utils.getTopGap()+enumDeviceSize.pixelsOnDevice(25)), null, null, new Spring(0, 25f), null), btnSkip);
        
        // The ticker's last spring is anchored to the top edge of btnNext, so the ticker is
        // positioned relative to the button rather than to the container.
        mainCont.addComponent(new SpringsPlacing(ticker, 
                Spring.Centered, null, null, null, null, new Spring (0, 25f).setAnchor(btnNext, enumAnchorType.TOP)), ticker);
        
        
        //===========================================================================================
        
        Container tab1 = new Container(new SpringsLayout());
        // Tabs are added in this order, so tab1 to tab3 become indexes 0 to 2, which the Next
        // logic and the ticker depend on.
        styleTab(tab1 );
        
        Container tab2 = new Container(new SpringsLayout());
        styleTab(tab2 );
        
        Container tab3 = new Container(new SpringsLayout());
        styleTab(tab3 );        
        
        tabs.addTab("", tab1);        
        tabs.addTab("", tab2);        
        tabs.addTab("", tab3);        
        
        Font calcFont = enumDeviceSize.getCreditsFont().font;
        // The large font starts at 1.5 times the credits font height.
        Font calcFontBig = calcFont.derive(calcFont.getHeight()*1.5f, Font.STYLE_PLAIN);
        // grow both fonts by 10% steps while the sample texts still fit in 80% of the display width
        boolean done = false;
        // Growth stops at the first step that fails, and fonts never shrink. For example, with a
        // 1000 px display the limit is 800; if a 30 px font fits, the loop tries 33 and then 36.3,
        // and it keeps 33 when 36.3 is too wide. A font already too wide stays unchanged.
        while ((!done)){
            done = true;
            Font testF = calcFont.derive(calcFont.getHeight()*1.1f, Font.STYLE_PLAIN);
            Font testFBig =  calcFont.derive(calcFontBig.getHeight()*1.1f, Font.STYLE_PLAIN);
            if ((testF.stringWidth("_Easy to use Math Solver_") < Display.getInstance().getDisplayWidth()*0.8 ) && (
                        testFBig.stringWidth("_yHomework_") < Display.getInstance().getDisplayWidth()*0.8)){
                calcFont = testF;
                calcFontBig = testFBig;
                done = false;
            }            
        }        
        int color = 0xbbf766;
        boolean showShadow = true;
        String txt ="",titleTxt = "";        
        // Vertical room reserved for the ticker and the Next button plus 50 device pixels; each
        // page's last text line uses it, plus 25 more, as its bottom spring so the text ends above
        // those controls.
        int tickerTop = ticker.getPreferredH()+btnNext.getPreferredH()+enumDeviceSize.pixelsOnDevice(50);
        
        Image bg;
        if (teacherM){            
            bg = (Image)Utils.loadImage("/math.png", false).image;
            txt = "Enter your question and we'll give you the full step-by-step solution";
        } else {
            bg = (Image)Utils.loadImage("/chalkboard3.png", false).image;
            txt = "Instant step-by-step solution waiting inside!";
        }
        // A final copy is needed so the anonymous container below can read the image.
        final Image tab1Image = bg ;
        Component tab1Bg = new Container(){
            @Override
            public void paintBackground(Graphics g){
                super.paintBackground(g);
                Rectangle rect = getBounds();
                // Scales the image to the component's height while keeping its aspect ratio, then
                // right-aligns it. For example, with 1080x1920 bounds and an 800x1200 image, the
                // factor is 1.6 and the image is drawn at 1280x1920 with x at -200, so its left
                // part falls outside the bounds.
                float factor = (float)rect.getHeight()/tab1Image.getHeight();
                g.drawImage(tab1Image, (int)(rect.getX()+rect.getWidth() -tab1Image.getWidth()*factor),rect.getY(), 
                     (int)(tab1Image.getWidth()*factor), (int)(tab1Image.getHeight()*factor));
            }
        };
        tab1.addComponent(SpringsPlacing.fill(tab1Bg), tab1Bg);        
        
        // titleTxt is still empty here, so the title shows "yHomework".
        TextLayoutCont title = new TextLayoutCont(titleTxt.isEmpty()?"yHomework":titleTxt, 
                calcFontBig, color, showShadow, 0);
        tab1.addComponent(new SpringsPlacing(title, Spring.Centered, new Spring(0, 25f), new Spring(90, 0f),
                Spring.FromPixels(calcFontBig.getHeight()),  null,null), title);
        

        TextLayoutCont line1 = new TextLayoutCont("Easy to use Math Solver",
                calcFont, color, showShadow, 0);
        // Each text line's top spring is anchored to the bottom of the item above it, chaining
        // title, line1 and line2 downward.
        tab1.addComponent(new SpringsPlacing(line1, 
                Spring.Centered, new Spring(0, 25f).setAnchor(title, enumAnchorType.BOTTOM), new Spring(90, 0f), Spring.FromPixels(calcFont.getHeight()),  null,null), line1);

        TextLayoutCont line2 = new TextLayoutCont(txt, 
                calcFont, color, showShadow, 0);
        tab1.addComponent(new SpringsPlacing(line2, Spring.Centered, 
                new Spring(0, 25f).setAnchor(line1, enumAnchorType.BOTTOM), new Spring(90, 0f),  null,  null,
                Spring.FromPixels(tickerTop+enumDeviceSize.pixelsOnDevice(25))), line2);
        
        //============================================================================
        
        String line1Txt;
        // titleTxt is reset to empty, so on this page title1 is blank and line11 carries the
        // heading.
        if (teacherM){                        
            titleTxt = "";
            line1Txt = "A personal private tutor!";
            txt = "Learn and improve your math skills with our help";
            bg = (Image)Utils.loadImage("/tutor.png", false).image;
        } else {
            titleTxt = "Private Helper";
            line1Txt = "";
            txt = "The pocket size way\nto GET IT RIGHT!";
            bg = (Image)Utils.loadImage("/hushBW.png", false).image;
        }
        final Image tab2Image = bg ;
        Component tab2Bg = new Container(){
            @Override
            public void paintBackground(Graphics g){
                super.paintBackground(g);
                Rectangle rect = getBounds();
                
                g.setColor(0);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());                
                
                // Uses the larger of the two ratios so the image covers the whole area, centred,
                // with the overflow cropped. For example, with 1080x1920 bounds and a 1000x1000
                // image, the factor is 1.92 and the image is drawn at 1920x1920 with x at -420.
                float factor = Math.max((float)rect.getWidth()/tab2Image.getWidth(),(float) rect.getHeight()/tab2Image.getHeight());
                // Drawing at alpha 150 over the black fill darkens the image; alpha is restored to
                // 255 so later painting is opaque.
                g.setAlpha(150);
                g.drawImage(tab2Image, (int)(rect.getX()+rect.getWidth()/2-tab2Image.getWidth()*factor/2)
                        ,(int)(rect.getY()+rect.getHeight()/2-tab2Image.getHeight()*factor/2), 
                     (int)(tab2Image.getWidth()*factor), (int)(tab2Image.getHeight()*factor));
                g.setAlpha(255);
            }
        };
        tab2.addComponent(SpringsPlacing.fill(tab2Bg), tab2Bg);
        TextLayoutCont title1 = new TextLayoutCont(titleTxt, 
                calcFontBig, color, showShadow, 0);
        tab2.addComponent(new SpringsPlacing(title1, Spring.Centered, 
                new Spring(0, 25f), new Spring(90, 0f),
                Spring.FromPixels(calcFontBig.getHeight()),  null,null), title1);

        TextLayoutCont line11 = new TextLayoutCont(line1Txt, 
                calcFont, color, showShadow, 0);
        tab2.addComponent(new SpringsPlacing(line11, Spring.Centered, 
                new Spring(0, 25f).setAnchor(title1, enumAnchorType.BOTTOM), new Spring(90, 0f), Spring.FromPixels(calcFont.getHeight()),  null,null), line11);

        TextLayoutCont line21 = new TextLayoutCont(txt, 
                calcFont, color, showShadow, 0);
        tab2.addComponent(new SpringsPlacing(line21, Spring.Centered, 
                new Spring(0, 25f).setAnchor(line11, enumAnchorType.BOTTOM), new Spring(90, 0f),  null,  null,
                Spring.FromPixels(tickerTop+enumDeviceSize.pixelsOnDevice(25))), line21);
        
        //====================================================================
        
        bg = (Image)Utils.loadImage("/stage3.png", false).image;
        final Image tab3Image = bg ;
        Component tab3Bg = new Container(){
            @Override
            public void paintBackground(Graphics g){
                super.paintBackground(g);
                Rectangle rect = getBounds();
                
                g.setColor(0);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());                
                
                // Same cover-and-centre scaling as the second page, for example a factor of 1.92
                // for a 1000x1000 image in 1080x1920 bounds.
                float factor = Math.max((float)rect.getWidth()/tab3Image.getWidth(),(float) rect.getHeight()/tab3Image.getHeight());
                g.setAlpha(150);
                g.drawImage(tab3Image, (int)(rect.getX()+rect.getWidth()/2-tab3Image.getWidth()*factor/2)
                        ,(int)(rect.getY()+rect.getHeight()/2-tab3Image.getHeight()*factor/2), 
                     (int)(tab3Image.getWidth()*factor), (int)(tab3Image.getHeight()*factor));
                g.setAlpha(255);
            }
        };
        tab3.addComponent(SpringsPlacing.fill(tab3Bg), tab3Bg);        
        
        // Recomputes the large font as 1.5 times the fitted base font, replacing the large font
        // chosen by the fitting loop.
        calcFontBig = calcFont.derive((int)(calcFont.getHeight()*1.5), Font.STYLE_PLAIN);
        TextLayoutCont line = new TextLayoutCont("Let's start Solving!", calcFontBig, color,  calcFontBig.getHeight()/2, showShadow, 0);
        tab3.addComponent(new SpringsPlacing(line, Spring.Centered, Spring.Zero, new Spring(90, 0f),
                new Spring(50, 0f),  null,null), line);        
    }            

    @Override
    public void onShowCompleted() {
        super.onShowCompleted();
        // Records that the onboarding screen has finished showing.
        Activator.visit("OnBoardingShowStart", null);        
    }
    
    
    /**
     * Sets the next form before calling go, so the transition leads to the equations form; it also
     * records the finish event.
     */
    private void nextForm() {
        SolverAppManager.getInstance().setNextForm((EquationsForm)SolverAppManager.getInstance().equationsForm);
        SolverAppManager.getInstance().go(getComponentForm(), false);
        Activator.visit("FinishedOnBoarding", null);
    }    

    /**
     * Because the style applies to all modes, the black background stays the same in every state.
     * The returned style is not used by the constructor.
     */
    private Style styleTab(Container tab) {
        Style s = Utils.getStyleAllModes(tab);
        s.setBgPainter(new Painter() {
            @Override
            public void paint(Graphics g, Rectangle rect) {
                g.setColor(0);
                g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            }
        });                
        tab.setEnabled(true);
        tab.setFocusable(true);
        return s;
    }

    /**
     * Styles a centred label with a font 1.5 times the given one and a preferred height 1.5 times
     * that font. For example, a 20 px base gives a 30 px font and a 45 px height.
     */
    private Style styleLabelBig(Label lbl, Font calcFont, int color) {
        Font calcFontBig = calcFont.derive((int)(calcFont.getHeight()*1.5), Font.STYLE_PLAIN);
        lbl.setUIID("TransparentLabel");
        Style s = Utils.getStyleAllModes(lbl);
        s.setFont(calcFontBig);
        s.setAlignment(Component.CENTER);
        s.setFgColor(color);
        lbl.setPreferredH((int)(calcFontBig.getHeight()*1.5f));
        return s;
    }

    /**
     * Same styling with the given font itself, so a 20 px font gives a 30 px preferred height.
     */
    private Style styleLabel(Label lbl, Font calcFont, int color) {
        lbl.setUIID("TransparentLabel");
        Style s = Utils.getStyleAllModes(lbl);
        s.setFont(calcFont);
        s.setAlignment(Component.CENTER);
        s.setFgColor(color);
        lbl.setPreferredH((int)(calcFont.getHeight()*1.5f));
        return s;
    }
    
}
