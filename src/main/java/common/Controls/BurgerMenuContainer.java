/*
 * A container with a slide-in side menu. Springs place a menu container just off the left edge, a
 * content container filling the area, a hidden full-size cover button over the content and a
 * burger image button near the top-left. Opening moves the menu to zero and shifts the content,
 * cover and button right by the menu width, then animates; closing puts them back. The cover
 * button is shown and enabled only while the menu is open, so a tap on it closes the menu, and
 * menuIsOpen tells toggleMenu which way to go.
 */
package common.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;

public class BurgerMenuContainer extends Container{
    /**
     * Placings are kept so that opening and closing can move each child by replacing its left
     * spring.
     */
    SpringsPlacing buttonSP = null;
    SpringsPlacing menuSP = null;
    SpringsPlacing coverSP = null;
    SpringsPlacing contentSP = null;
    Spring menuWidth = null;
    /**
     * Set only by openMenu and hideMenuBarInner.
     */
    private boolean menuIsOpen = false;
    String imageFileName;
    String imageFileNameSel;
    public Container menuContainer;
    public Container contentContainer;
    Button coverButton;
    public ImageButton burgerBtn;
    
    public BurgerMenuContainer(String imageFN, String imageSelectedFN, enumDeviceSize deviceSize, Spring menuWidth, Spring btnMenuL, Spring btnMenuT){
        super();
        
        this.menuWidth = menuWidth;
        this.imageFileName = imageFN;
        this.imageFileNameSel = imageSelectedFN;
        
        this.setLayout(new SpringsLayout());
            
        //adding  the menu container
        menuContainer = new Container();
        // Left edge starts at the negative of menuWidth, keeping the menu out of view until
        // openMenu sets it to zero.
        menuSP = new SpringsPlacing(menuContainer, menuWidth.mult(-1),Spring.Zero,menuWidth,new Spring(100,0),null,null);
        this.addComponent(menuSP,menuContainer);

        // add the content container
        contentContainer = new Container();
        contentSP = new SpringsPlacing(contentContainer, Spring.Zero,Spring.Zero,new Spring(100,0),new Spring(100,0),null,null);
        this.addComponent(contentSP,contentContainer);

        //add the cover button
        coverButton = new Button(" ");
        coverButton.setUIID("DarkBG");
        // Added after the content so it is drawn over it and catches taps on the content while the
        // menu is open.
        coverSP = new SpringsPlacing(coverButton,Spring.Zero,Spring.Zero,new Spring(100,0),new Spring(100,0),null,null);
        this.addComponent(coverSP,coverButton);
        // Hidden, disabled and unfocusable while closed, so it does not take input meant for the
        // content.
        coverButton.setVisible(false); 
        coverButton.setEnabled(false);
        coverButton.setFocusable(false);
        
        coverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
             closeMenu();
            }});

        
        //The button in top left; 
        burgerBtn = new ImageButton(imageFileName, imageFileNameSel,enumScalableBGType.SIZE_BY_IMAGE,deviceSize);
        buttonSP = new SpringsPlacing(burgerBtn,btnMenuL,btnMenuT,null,null,null,null);
        // Added last so the burger button is drawn above the cover and stays tappable while the
        // menu is open.
        this.addComponent(buttonSP, burgerBtn);

        //the top-left button toggles the menu
        burgerBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
             toggleMenu();
            }});

    } 
    
    
    private void toggleMenu(){
        if(menuIsOpen)
            this.closeMenu();
        else
            this.openMenu();
    }

    public boolean isMenuOpen() {
        return this.menuIsOpen;
    }
    
    public void openMenu()  {
        this.menuIsOpen = true;
        coverButton.setVisible(true);
        coverButton.setFocusable(true);
        coverButton.setEnabled(true);
        // The button keeps its 25-unit offset, now counted from the menu's right edge instead of
        // the container's left edge.
        buttonSP.setLeftSpring(new Spring(0,25).add(menuWidth));
        menuSP.setLeftSpring(new Spring(0,0));
        coverSP.setLeftSpring(menuWidth);
        contentSP.setLeftSpring(menuWidth);
        // Animates the children to their new spring positions over 500 ms.
        animateLayout(500);
    }
    
    public void closeMenu() {
        this.hideMenuBarInner();
        animateLayout(500);
    }
    
    /**
     * Same state change as closeMenu, applied at once by revalidate instead of an animation.
     */
    public void closeMenuNoAnimation(){
        hideMenuBarInner();
        this.revalidate();
    }

    /**
     * Shared by both close paths; it only changes the flags and springs, leaving the caller to
     * decide how layout is applied.
     */
    private void hideMenuBarInner() {
        this.menuIsOpen = false;
        coverButton.setVisible(false); 
        coverButton.setFocusable(false);
        coverButton.setEnabled(false);
        buttonSP.setLeftSpring(new Spring(0,25));
        // Resolved to pixels against this container now, so the hidden position is a fixed pixel
        // offset taken from the menu width at close time.
        menuSP.setLeftSpring(Spring.FromPixels(-menuWidth.getLengthX(this)));
        coverSP.setLeftSpring(new Spring(0,0));
        contentSP.setLeftSpring(new Spring(0,0));
    }

    
}
