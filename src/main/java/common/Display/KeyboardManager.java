/*
 * Builds and manages the on-screen math keyboards. loadKeyboard places a fixed basic pad over a
 * scaled background image. loadSolverKeyboard creates a full-size container and a
 * SolverKeyboardGrid; createButtons later fills that grid with theme-coloured ThemeButtons or
 * image-based kbImageButtons, depending on the app skin and keyboard type. Both load methods
 * record the springs that bound the keyboard area, and lookups such as getKBKey search the grid's
 * tabs, its popup tabs or the plain container for the button whose key string matches.
 * loadSolverKeyboard must run before createButtons, createPopup or the page methods, since they
 * all use the grid it creates.
 */
package common.Display;

import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.Label;
import com.codename1.ui.Tabs;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.util.UITimer;

import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Database.enumKeyboardType;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumSpringOrientation;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathMagics.Controls.ColorPainter;
import common.MathNodes.Frac;
import common.MathNodes.Times;
import common.Utilities.Utils;

/**
 * Holds at most one set of keyboard containers at a time; removeKeyboard detaches them and clears
 * the references so that the next load starts from nothing.
 */
public class KeyboardManager{
    
    /**
     * Shared springs for the keyboard's top edge, its height and the width of the basic pad. Both
     * load methods reuse these same static instances, so startY of every manager refers to
     * KeyboardStartY itself.
     */
    public static final Spring  KeyboardStartY=new Spring(70f,-25f,enumSpringOrientation.top);
    public static final Spring KeyboardHeight=new Spring(30f,0f,null);
    public static final Spring KeyboardBasicWidth=new Spring(50f,0f,null);
    
    /**
     * Of these five, the load methods assign only kbBasicContainer; removeKeyboard detaches and
     * clears all five alike.
     */
    private Container kbBasicContainer=null;
    private Container kbPolynomsContainer=null;
    private Container kbLogContainer=null;
    private Container kbTrigContainer=null;
    private Container kbInequalitiesContainer=null;

    
    
    /**
     * Bounds of the keyboard area, set by loadSolverKeyboard, or by loadKeyboard only for
     * Basic_XYZT, and returned as they are by the four getters. They stay null until one of those
     * loads has set them.
     */
    private Spring startX=null;
    private Spring stopX=null;
    private Spring startY=null;
    private Spring stopY=null;
    /**
     * Created by createSolverKeyboard. After clearGrid nulls it, getKBKey, createButtons,
     * createPopup and the page methods need a new loadSolverKeyboard before they can work again.
     */
    private SolverKeyboardGrid grid=null;
  
    /**
     * Saved by createSolverKeyboard so that createButtons, which takes no arguments, can build
     * buttons later with the same form, listener, target container and keyboard type.
     */
    Form form=null;
    ActionListener listener=null;
    Container container=null;
    enumKeyboardType keyboardType=null;

    public void clearGrid() {
        grid=null;
    }
    
    public SolverKeyboardGrid getGrid() {
        return grid;
    }   
    
    /**
     * Each container is removed only when contains reports it inside the given container, so a
     * second call, or a call with another parent, does not try to remove a component that is not
     * there.
     */
    public void removeKeyboard(Container container){
        
        if(kbBasicContainer!=null){
           if(container.contains(kbBasicContainer)){ 
              container.removeComponent(kbBasicContainer);
           }
        }
         if(kbPolynomsContainer!=null){
          if(container.contains(kbPolynomsContainer)){ 
              container.removeComponent(kbPolynomsContainer);
          }  
        }
         
         if(kbLogContainer!=null){
          if(container.contains(kbLogContainer)){ 
              container.removeComponent(kbLogContainer);
          }  
        }
         
         if(kbTrigContainer!=null){
          if(container.contains(kbTrigContainer)){ 
              container.removeComponent(kbTrigContainer);
          }  
        }
         
         if(kbInequalitiesContainer!=null){
          if(container.contains(kbInequalitiesContainer)){ 
              container.removeComponent(kbInequalitiesContainer);
          }  
        }
                  
        // Cleared whether or not the container held them; from here until the next load,
        // getKBThemeKey returns null.
        kbBasicContainer=null;
        kbPolynomsContainer=null;
        kbLogContainer=null;
        kbTrigContainer=null;
        kbInequalitiesContainer=null;
        
    }
    
    public Spring getKeyboardStartX() {
       return startX;
    }

    public Spring getKeyboardStopX() {
        return stopX;
    }

    public Spring getKeyboardStartY() {
        return startY;
    }
    
    public Spring getKeyboardStopY() {
        return stopY;
    }     
    
    /**
     * The second Spring argument is 150 on tablets and 50 otherwise. Each call builds a fresh
     * Spring, so the result can be combined with add or subtract per caller.
     */
    public static Spring getKeyboardRightSpring() {
        return (Display.getInstance().isTablet() ? new Spring(0f,150f,enumSpringOrientation.right) : new Spring(0f,50f,enumSpringOrientation.right));
    }
    
    /**
     * Scans only the direct children of the basic container for a ThemeButton whose getString
     * matches key, ignoring case. getString yields the typed text when one was given, so the Trig
     * sin key is found by sin( and not by its title sin. A null key or an unloaded keyboard gives
     * null.
     */
    public ThemeButton getKBThemeKey(String key){
        ThemeButton res=null;
        if(key==null){
            return null;
        }
         if(kbBasicContainer==null){
            return null;
        }
        int n=kbBasicContainer.getComponentCount();
        for(int i=0;i<n;i++){
            Component c=kbBasicContainer.getComponentAt(i);
            if(c instanceof ThemeButton){
               res=(ThemeButton)c;
               if(res.getString().equalsIgnoreCase(key)){
                  return res;
               }
            }
        }
        return null;
    }
    
    /**
     * Returns where the button for key lives, in one of three ways. In paged mode it searches the
     * current page's tab first and then every tab, reporting the tab index. With an open popup it
     * searches the popup's selected tab and then all popup tabs, flagging the result as in-popup.
     * Otherwise it searches the basic container and takes the page from getPageOf.
     */
    public BtnPosition getKBKey(String key){
        kbImageButton res=null;
        if(key==null){
            return null;
        }
        // Paged mode expects the Tabs component to be the first child of the basic container.
        if(grid.getUsingKBPages()){
             Tabs tabs=(Tabs)(kbBasicContainer.getComponentAt(0));
             res=getKBKeyIn(key,(Container)tabs.getTabComponentAt(grid.getCurrentPage()));
             if(res==null){
                  // The fallback revisits the current tab as well. The first tab in index order
                  // that holds the key wins, while a key copied onto every page by addKbButton is
                  // already found by the current-page search above.
                  for(int t=0;t<tabs.getTabCount();t++){
                      res=getKBKeyIn(key,(Container)tabs.getTabComponentAt(t));  
                      if(res!=null){
                         return new BtnPosition(res,false,t);
                      }
                  }
             }else{
                 return new BtnPosition(res,false,grid.getCurrentPage());
             }
             // A key found on no tab gives null here rather than a BtnPosition.
             return null;
        }else {
           if(grid.kbPopup!=null){
                Container tab=(Container)(grid.kbPopup.tabs.getTabComponentAt(grid.kbPopup.tabs.getSelectedIndex()));
                res=getKBKeyIn(key,tab);
                if(res!=null){
                   return new BtnPosition(res,true,grid.kbPopup.tabs.getSelectedIndex());
                }
                for(int i=0;i<grid.kbPopup.tabs.getTabCount();i++){
                    tab=(Container)(grid.kbPopup.tabs.getTabComponentAt(i));
                    res=getKBKeyIn(key, tab);
                    if(res!=null){
                        return new BtnPosition(res,true,i); 
                    }
                }
           }
           // Unlike the two branches above, this one always builds a BtnPosition. Its button is
           // null when nothing matches, so callers must test the button and not only the result.
           res=getKBKeyIn(key,kbBasicContainer);
           return new BtnPosition(res,false,getPageOf(key));
        }        
    }
    
    /**
     * The page comes from the grid's layout table only when no popup exists. Any exception from
     * getButtonPosition is swallowed and page 0 is returned, as it also is whenever the popup is
     * open.
     */
    private int getPageOf(String key){
        int page=0;
        if(grid.kbPopup==null){
            SolverKeyboardGrid.BtnPos pos=null;
            try{
                pos=grid.getButtonPosition(key);
            }catch(Exception ex){
            }
            if(pos!=null){
                page=pos.page;
            }
        }
        return page;
    }
    
    /**
     * Scans only direct children, so buttons nested in sub-containers are not found. Besides a
     * case-insensitive text match, a key and button that Times.isTimesSign both accept, or that
     * Frac.isFracSign both accept, count as equal. That lets different spellings of the multiply
     * or fraction sign reach the same button.
     */
    private kbImageButton getKBKeyIn(String key,Container container){
        
          kbImageButton btn=null;
          if(container==null){
              return null;
          }
          int num=container.getComponentCount();
          for(int t=0;t<num;t++){
             Component c=container.getComponentAt(t);
             if(c instanceof kbImageButton){
                btn=(kbImageButton)c;
                // For example, a key accepted by Times.isTimesSign matches the × image key even
                // though the strings differ.
                if(btn.getString().equalsIgnoreCase(key) || (Times.isTimesSign(key) && Times.isTimesSign(btn.getString())) || (Frac.isFracSign(key) && Frac.isFracSign(btn.getString()))){
                    return btn;
                }
             }
          }
          return null;   
          
    }
    
    /**
     * Makes kbBasicContainer fill the parent with zero springs on its edges, and records the
     * keyboard band as full width, running from KeyboardStartY down to KeyboardStartY plus
     * KeyboardHeight. It only creates the grid; the buttons appear when createButtons is called.
     */
    public void loadSolverKeyboard(final Container container,final ActionListener listener,final Form form,enumKeyboardType keyboardType,boolean kbPages){
        
            //Basic Container
            kbBasicContainer=new Container();
            container.addComponent(new SpringsPlacing(kbBasicContainer,Spring.Zero,Spring.Zero,null,null,Spring.Zero,Spring.Zero),kbBasicContainer);   
            startX=new Spring(0f,0f,enumSpringOrientation.left);
            stopX=new Spring(100f,0f,enumSpringOrientation.right);
            startY=KeyboardStartY;
            stopY=KeyboardStartY.add(KeyboardHeight);
            createSolverKeyboard(kbBasicContainer,listener,form,keyboardType,kbPages);    
            
    }
    
    /**
     * Adds the background label for any keyboard type but builds keys only for Basic_XYZT. For
     * other types kbBasicContainer and the bound springs keep whatever they held before.
     */
    public void loadKeyboard(final Container container,final ActionListener listener,boolean popupMode,enumKeyboardType keyboardType) {
 
        Style style=null;
         
        //Background for all keyboards
        Label bg=new Label(" ");
        bg.setUIID("TransparentLabel");
        style=bg.getUnselectedStyle();
        // The scaled image is set on all four states so that pressing or disabling the label never
        // changes its look.
        style.setBackgroundType(Style.BACKGROUND_IMAGE_SCALED);
        style.setBgImage(Utils.loadImage("/keyboard-bg.png").image, true); 
        bg.setUnselectedStyle(style);
        bg.setSelectedStyle(style);
        bg.setPressedStyle(style);
        bg.setDisabledStyle(style);
        // Both horizontal springs are the right margin minus 25, the top is KeyboardStartY raised
        // by 25, and the height is KeyboardHeight plus 50. The image therefore reaches 25 past the
        // keyboard band both above and below.
        container.addComponent(new SpringsPlacing(bg,getKeyboardRightSpring().subtract(new Spring(0f,25f)),KeyboardStartY.subtract(new Spring(0f,25f)),null,KeyboardHeight.add(new Spring(0f,50f)),getKeyboardRightSpring().subtract(new Spring(0f,25f)),null),bg);
        
        
        if(keyboardType==enumKeyboardType.Basic_XYZT){
            //Basic Container
            kbBasicContainer=new Container();
            // The pad is KeyboardBasicWidth wide and anchored at the right margin. startX is
            // therefore 100 minus the margin minus that width, and stopX is 100 minus the margin:
            // the same edges written as springs.
            container.addComponent(new SpringsPlacing(kbBasicContainer,null,KeyboardStartY,KeyboardBasicWidth,KeyboardHeight,getKeyboardRightSpring(),null),kbBasicContainer);        
            startX=new Spring(100f,0f).subtract(getKeyboardRightSpring()).subtract(KeyboardBasicWidth);
            stopX=new Spring(100f,0f).subtract(getKeyboardRightSpring());
            startY=KeyboardStartY;
            stopY=KeyboardStartY.add(KeyboardHeight);
            createBasicKeybaord(kbBasicContainer,listener,popupMode); 
          }
                    
    }
         
    /**
     * Shorthand that reuses the default image as the disabled image.
     */
    private Button addKbButton(String text,String defaultImage,String selectedImage,ActionListener listener,SolverKeyboardGrid grid){
        return addKbButton(text,defaultImage,selectedImage,defaultImage,listener,grid);
    }
    
    /**
     * Looks up the key's slot in the grid. With pages in use, a negative page means the key
     * belongs on every page: a separate kbImageButton is made per page, because a component can
     * have only one parent, and the same BtnPos gets each page index before grid.add. With 3
     * pages, three buttons are added and pos.page ends at 2. Only the last button built is
     * returned.
     */
    private Button addKbButton(String text,String defaultImage,String selectedImage,String disabledImage,ActionListener listener,SolverKeyboardGrid grid){
            SolverKeyboardGrid.BtnPos pos=grid.getButtonPosition(text);
            kbImageButton btn=null;
            if(grid.getUsingKBPages()){
                // Because only the last copy is returned, a caller that disables the result, as
                // the Algebra log key does, changes that copy alone.
                if(pos.page<0){
                   int pages=grid.getNumPages(grid.getKeyboardType());
                   for(int i=0;i<pages;i++){                                          
                        btn=new kbImageButton(text,defaultImage,selectedImage,disabledImage,listener);
                        pos.page=i;
                        grid.add(btn,pos);  
                   }
                }else{
                    btn=new kbImageButton(text,defaultImage,selectedImage,disabledImage,listener);
                    grid.add(btn,pos);  
                } 
            }else{
               btn=new kbImageButton(text,defaultImage,selectedImage,disabledImage,listener);
               grid.add(btn,pos);  
            }
            return btn;
    }
    
    /**
     * Placed at its grid slot without page replication. With no typed text, getString reports the
     * title itself.
     */
    private Button addThemeButton(String text,String theme,ActionListener listener,SolverKeyboardGrid grid){
            SolverKeyboardGrid.BtnPos pos=grid.getButtonPosition(text);
            Button btn=new ThemeButton(text,theme,listener,null);  
            grid.add(btn,pos);  
            return btn;
    }

        
    /**
     * The title is what paint draws; typedText is what getString, getText and key lookups report.
     * For example, the title x^{2} types x^2.
     */
    private Button addThemeButton(String text,String typedText,String theme,ActionListener listener,SolverKeyboardGrid grid){
            SolverKeyboardGrid.BtnPos pos=grid.getButtonPosition(text);
            Button btn=new ThemeButton(text,theme,listener,typedText);  
            grid.add(btn,pos);  
            return btn;
    }
    
    /**
     * Layout for the painted skin. It first sets the grid's size and spacing fields, then adds the
     * arithmetic, digit, Enter, bracket, dot and equals keys common to every type, and finally the
     * keys of the chosen type.
     */
    private void addPaintedButtons(SolverKeyboardGrid grid,ActionListener listener,enumKeyboardType keyboardType) {
        
         grid.btnH=22;
         grid.hStart=0;
         grid.hGap=3;
         grid.vStart=2;
         grid.vGap=1;
         grid.btnV=11;
 
         //First row
         addThemeButton("+","KBBlack",listener,grid);
         addThemeButton("-","KBBlack",listener,grid);
         addThemeButton("*","KBBlack",listener,grid);
         addThemeButton("÷","KBBlack",listener,grid);       
         addThemeButton("←","KBRedBig",listener,grid);
         
         //Second row
         addThemeButton("7","KBBlue",listener,grid);
         addThemeButton("8","KBBlue",listener,grid);
         addThemeButton("9","KBBlue",listener,grid);       
         addThemeButton("Enter","KBRedBig",listener,grid);
         
          //Third row
         addThemeButton("4","KBBlue",listener,grid);
         addThemeButton("5","KBBlue",listener,grid);
         addThemeButton("6","KBBlue",listener,grid);       
         addThemeButton("(","KBBlack",listener,grid); 
         
         //Fourth row
         addThemeButton("1","KBBlue",listener,grid);
         addThemeButton("2","KBBlue",listener,grid);
         addThemeButton("3","KBBlue",listener,grid);       
         addThemeButton(")","KBBlack",listener,grid);
         
         //Fifth row
         addThemeButton("0","KBBlueBig",listener,grid);
         addThemeButton(".","KBBlue",listener,grid);
         addThemeButton("=","KBBlackBig",listener,grid); 
         
         //Sixth row & others
         if(keyboardType==enumKeyboardType.Basic_XYZT){
              addThemeButton("x","KBBlackBig",listener,grid);
              addThemeButton("y","KBBlackBig",listener,grid);
              addThemeButton("z","KBBlackBig",listener,grid);  
              addThemeButton("t","KBBlackBig",listener,grid);  
          }else if(keyboardType==enumKeyboardType.Basic_XX2YZ){
              addThemeButton("x","KBBlackBig",listener,grid);
              addThemeButton("x^{2}","x^2","KBBlackBig",listener,grid);
              addThemeButton("y","KBBlackBig",listener,grid);
              addThemeButton("z","KBBlackBig",listener,grid);  
          }else if(keyboardType==enumKeyboardType.Basic_ANDS){
              addThemeButton("a","KBBlackBig",listener,grid);
              addThemeButton("n","KBBlackBig",listener,grid);
              addThemeButton("d","KBBlackBig",listener,grid);  
              addThemeButton("s","KBBlackBig",listener,grid);  
          }else if(keyboardType==enumKeyboardType.Trigo){
              // The change key is bound to the grid's page-change listener instead of the caller's
              // listener, so it switches pages rather than typing. Function keys show a short
              // title but type the name with an opening parenthesis: sin types sin(.
              addThemeButton("change","KBGreen",grid.changePageActionListener(),grid); 
              addThemeButton("x","KBBlackBig",listener,grid);   
              addThemeButton("y","KBBlackBig",listener,grid);   
              addThemeButton("z","KBBlackBig",listener,grid);   
              addThemeButton("sin","sin(","KBBlackBig",listener,grid);   
              addThemeButton("cos","cos(","KBBlackBig",listener,grid);   
              addThemeButton("tan","tan(","KBBlackBig",listener,grid);   
              addThemeButton("cot","cot(","KBBlackBig",listener,grid);   
              addThemeButton("sin^{2}","sin^2(","KBBlackBig",listener,grid);   
              addThemeButton("cos^{2}","cos^2(","KBBlackBig",listener,grid);   
              addThemeButton("tan^{2}","tan^2(","KBBlackBig",listener,grid);   
              addThemeButton("cot^{2}","cot^2(","KBBlackBig",listener,grid);   
              // Titles containing ^ or _ are drawn by ThemeButton.paint as superscripts or
              // subscripts. □^{2} shows a raised 2 and types ^(2).
              addThemeButton("□^{2}","^(2)","KBBlackBig",listener,grid);   
              addThemeButton("√","sqrt","KBBlackBig",listener,grid);   
              addThemeButton("□^{□}","^(","KBBlackBig",listener,grid);   
              addThemeButton("π","pi","KBBlackBig",listener,grid);   
              addThemeButton("α","KBBlackBig",listener,grid);   
              addThemeButton("β","KBBlackBig",listener,grid);   
              addThemeButton("γ","KBBlackBig",listener,grid);   
              addThemeButton("log","log(","KBBlackBig",listener,grid);                              
              addThemeButton("ln","ln(","KBBlackBig",listener,grid);
              addThemeButton("log_{10}","log_10(","KBBlackBig",listener,grid);
              addThemeButton("e","KBBlackBig",listener,grid);
              
          } else if(keyboardType==enumKeyboardType.Logarithms){
              addThemeButton("change","KBGreen",grid.changePageActionListener(),grid); 
              addThemeButton("x","KBBlackBig",listener,grid);   
              addThemeButton("y","KBBlackBig",listener,grid);   
              addThemeButton("z","KBBlackBig",listener,grid);   
              addThemeButton("log","log(","KBBlackBig",listener,grid);                              
              addThemeButton("ln","ln(","KBBlackBig",listener,grid);
              addThemeButton("log_{10}","log_10(","KBBlackBig",listener,grid);
              addThemeButton("e","KBBlackBig",listener,grid);
              addThemeButton("□^{2}","^(2)","KBBlackBig",listener,grid);   
              addThemeButton("√","sqrt","KBBlackBig",listener,grid);   
              addThemeButton("□^{□}","^(","KBBlackBig",listener,grid);   
              addThemeButton("root","KBBlackBig",listener,grid);   
          }else if(keyboardType==enumKeyboardType.Complex){
              addThemeButton("change","KBGreen",grid.changePageActionListener(),grid); 
              addThemeButton("x","KBBlackBig",listener,grid);   
              addThemeButton("|","KBBlackBig",listener,grid);   
              // This title has ^ but no braces, so ThemeButton.paint raises the 2 and never
              // returns to the baseline.
              addThemeButton("^2","KBBlackBig",listener,grid);
              addThemeButton("i","i","KBBlackBig",listener,grid);
       
          } else if(keyboardType==enumKeyboardType.Inequalities){
              addThemeButton("change","KBGreen",grid.changePageActionListener(),grid); 
              addThemeButton("x","KBBlackBig",listener,grid);   
              addThemeButton("x^2","KBBlackBig",listener,grid);   
              addThemeButton("y","KBBlackBig",listener,grid);   
              // Connectives use the red theme and type the word itself.
              addThemeButton("or","or","KBRedBig",listener,grid);                              
              addThemeButton("and","and","KBRedBig",listener,grid);
              addThemeButton("|□|","|","KBBlackBig",listener,grid);
              addThemeButton(">",">","KBBlackBig",listener,grid);
              addThemeButton("≥",">=","KBBlackBig",listener,grid);
              addThemeButton("<","<","KBBlackBig",listener,grid);
              addThemeButton("≤","<=","KBBlackBig",listener,grid);
              
          } else if(keyboardType==enumKeyboardType.Algebra){
              addThemeButton("change","KBGreen",grid.changePageActionListener(),grid); 
              addThemeButton("x","KBBlackBig",listener,grid);   
              addThemeButton("x^2","KBBlackBig",listener,grid);   
              addThemeButton("y","KBBlackBig",listener,grid);   
              addThemeButton("or","or","KBRedBig",listener,grid);                              
              addThemeButton("and","and","KBRedBig",listener,grid);
              // The Algebra absolute-value title is |{}| while the Inequalities one is |□|; both
              // type a single bar.
              addThemeButton("|{}|","|","KBBlackBig",listener,grid);
              addThemeButton(">",">","KBBlackBig",listener,grid);
              addThemeButton("≥",">=","KBBlackBig",listener,grid);
              addThemeButton("<","<","KBBlackBig",listener,grid);
              addThemeButton("≤","<=","KBBlackBig",listener,grid);
              
          }
    }
    
    /**
     * Layout for the image skin. It adds digits and operators with paired default and pressed
     * images, then a set of keys that depends on the keyboard type.
     */
    private void addSolverButtons(final Container container,final Form form,SolverKeyboardGrid grid,ActionListener listener,enumKeyboardType keyboardType){
         
        Rectangle rect=new Rectangle(container.getX(),container.getY(),container.getWidth(),container.getHeight());
        
        //Text A-0
        addKbButton("1","kb1","kb1_sel",listener,grid);
        addKbButton("2","kb2","kb2_sel",listener,grid);
        addKbButton("3","kb3","kb3_sel",listener,grid);
        
        //Text A-1
        addKbButton("4","kb4","kb4_sel",listener,grid);
        addKbButton("5","kb5","kb5_sel",listener,grid);
        addKbButton("6","kb6","kb6_sel",listener,grid);
        
        //Text A-2
        addKbButton("7","kb7","kb7_sel",listener,grid);
        addKbButton("8","kb8","kb8_sel",listener,grid);
        addKbButton("9","kb9","kb9_sel",listener,grid);
        
        //Text A-3
        addKbButton("+","kbPlus","kbPlus_sel",listener,grid);
        addKbButton("-","kbMinus","kbMinus_sel",listener,grid);
        addKbButton("×","kbMult","kbMult-sel",listener,grid);
        // Only Basic gets the ÷ key; every other type gets /. Basic also omits Enter and uses the
        // green equals image.
        if(keyboardType==enumKeyboardType.Basic){
           addKbButton("÷","kbDivideNew","kbDivideNew-sel",listener,grid); 
        }else{
           addKbButton("/","kbDivide","kbDivide_sel",listener,grid);
        }        
        
        //Text A-4
        SolverKeyboardGrid.BtnPos pos=grid.getButtonPosition("←");
           
        // The back key is built here instead of through addKbButton because it needs the form for
        // its repeat timer. It follows the same page rule: a negative page places a separate copy
        // on every page.
        if(grid.getUsingKBPages()){
             if(pos.page<0){
                int pages=grid.getNumPages(grid.getKeyboardType());
                for(int i=0;i<pages;i++){ 
                   Button btnBack=new kbBackButton("←","kbBack","kbBack_sel",form,listener);
                    pos.page=i;
                    grid.add(btnBack,pos);                                         
                }
             }else{
                 Button btnBack=new kbBackButton("←","kbBack","kbBack_sel",form,listener);
                 grid.add(btnBack,pos);    
             } 
        }else{
            Button btnBack=new kbBackButton("←","kbBack","kbBack_sel",form,listener);
            grid.add(btnBack,pos);       
        }
        
        if(keyboardType!=enumKeyboardType.Basic){
          addKbButton("Enter","kbEnter","kbEnter_sel",listener,grid);          
        }            
        
        //Text A-5
        addKbButton("(","kbLeftBraces","kbLeftBraces_sel",listener,grid);
        addKbButton(")","kbRightBraces","kbRightBraces_sel",listener,grid);
        addKbButton("0","kb0","kb0_sel",listener,grid);
        addKbButton(".","kbDot","kbDot_sel",listener,grid);
        // The equals image is chosen by type, while the pressed image is the same for all types.
        addKbButton("=",(keyboardType==enumKeyboardType.Basic)?"kbEqGreen":"kbEq","kbEq_sel",listener,grid);                                              
        
        
        if(keyboardType==enumKeyboardType.Basic){
            addKbButton("%","kbPercent","kbPercent-sel",listener,grid);
            addKbButton("sqrt","kbSqrt","kbSqrt-sel",listener,grid);
            addKbButton("{}^{}","kbPower","kbPower-sel",listener,grid);
            addKbButton("frac","kbFrac","kbFrac_sel",listener,grid);
            addKbButton("|{}|","kbAbsGreen","kbAbsGreen-sel",listener,grid);
        }else if(keyboardType==enumKeyboardType.Basic_XX2YZ){
            addKbButton("x^2","kbX2","kbX2_sel",listener,grid);     
            addKbButton("x","kbX","kbX_sel",listener,grid); 
            addKbButton("y","kbY","kbY_sel",listener,grid); 
            addKbButton("z","kbZ","kbZ_sel",listener,grid); 
        }else if(keyboardType==enumKeyboardType.Algebra){
             //change mode 
            addKbButton("change","kbChange","kbChange_sel",grid.changePageActionListener(),grid);                          
            addKbButton("x^2","kbX2","kbX2_sel",listener,grid);    
            addKbButton("x","kbX","kbX_sel",listener,grid); 
            addKbButton("y","kbY","kbY_sel",listener,grid);    
            addKbButton("frac","kbFrac","kbFrac_sel",listener,grid);
            addKbButton("|{}|","kbAbsGreen","kbAbsGreen-sel",listener,grid);
            addKbButton("%","kbPercent","kbPercent-sel",listener,grid);
            addKbButton("sqrt","kbSqrt","kbSqrt-sel",listener,grid);
            addKbButton("{}^{}","kbPower","kbPower-sel",listener,grid);
            // These keys start disabled and show their dis image. When a key is copied across
            // pages, only the returned last copy is disabled.
            addKbButton("log","kbLog","kbLog-sel","kbLog-dis",listener,grid).setEnabled(false);
            addKbButton("e","kbE","kbE_sel","kbE_dis",listener,grid).setEnabled(false);
            
            addKbButton("sin","kbSin","kbSin-sel",listener,grid);
            addKbButton("cos","kbCos","kbCos-sel",listener,grid);
            addKbButton("tan","kbTan","kbTan-sel",listener,grid);
            addKbButton("pi","kbPi","kbPi_sel","kbPi_dis",listener,grid).setEnabled(false);
            
            addKbButton(">","kbGt","kbGt_sel",listener,grid);
            addKbButton(">=","kbGe","kbGe_sel",listener,grid);
            addKbButton("<","kbLt","kbLt_sel",listener,grid);
            addKbButton("<=","kbLe","kbLe_sel",listener,grid);

            addKbButton("or","kbOr","kbOr_sel",listener,grid);
            addKbButton("and","kbAnd","kbAnd_sel",listener,grid);
            
        }else if(keyboardType==enumKeyboardType.Inequalities){
                      
            // Bound to the grid's page-change listener, so pressing it switches pages instead of
            // sending text to the caller's listener.
            addKbButton("change","kbChange","kbChange_sel",grid.changePageActionListener(),grid);
            addKbButton("x^2","kbX2","kbX2_sel",listener,grid);
            addKbButton("x","kbX","kbX_sel",listener,grid);
            addKbButton("y","kbY","kbY_sel",listener,grid);
            addKbButton("or","kbOr","kbOr_sel",listener,grid);
            addKbButton("and","kbAnd","kbAnd_sel",listener,grid);
            addKbButton("|","kbAbs","kbAbs_sel",listener,grid);
            
            addKbButton(">","kbGt","kbGt_sel",listener,grid);
            addKbButton(">=","kbGe","kbGe_sel",listener,grid);
            addKbButton("<","kbLt","kbLt_sel",listener,grid);
            addKbButton("<=","kbLe","kbLe_sel",listener,grid);
            
            addKbButton("%","kbPercent","kbPercent-sel",listener,grid);
            addKbButton("sqrt","kbSqrt","kbSqrt-sel",listener,grid);
            addKbButton("²","kbSqr","kbSqr-sel",listener,grid);
                      
        }else if(keyboardType==enumKeyboardType.Logarithms){
            addKbButton("x","kbX","kbX_sel",listener,grid); 
            addKbButton("y","kbY","kbY_sel",listener,grid); 
            addKbButton("z","kbZ","kbZ_sel",listener,grid); 
            
            //change mode 
            addKbButton("change","kbChange","kbChange_sel",grid.changePageActionListener(),grid);
            
            addKbButton("log","kbLog_ab","kbLog_ab_sel",listener,grid); 
            addKbButton("ln","kbLn","kbLn_sel",listener,grid); 
            addKbButton("log10","kbLog10","kbLog10_sel",listener,grid);             
            addKbButton("e","kbE","kbE_sel",listener,grid); 
            addKbButton("a^2","kbA2","kbA2_sel",listener,grid); 
            addKbButton("sqrt","kbSqrt","kbSqrt_sel",listener,grid); 
            addKbButton("a^b","kbAinB","kbAinB_sel",listener,grid); 
            addKbButton("root","kbRoot","kbRoot_sel",listener,grid);             
        }else {       
            addKbButton("x","kbX","kbX_sel",listener,grid); 
            addKbButton("y","kbY","kbY_sel",listener,grid); 
            addKbButton("z","kbZ","kbZ_sel",listener,grid); 
            
            //change mode 
            addKbButton("change","kbChange","kbChange_sel",grid.changePageActionListener(),grid);
            
            addKbButton("sin","kbSin","kbSin_sel",listener,grid); 
            addKbButton("cos","kbCos","kbCos_sel",listener,grid); 
            addKbButton("tan","kbTan","kbTan_sel",listener,grid);             
            addKbButton("cot","kbCot","kbCot_sel",listener,grid); 
            addKbButton("sin^2(","kbSin2","kbSin2_sel",listener,grid); 
            addKbButton("cos^2(","kbCos2","kbCos2_sel",listener,grid);
            addKbButton("tan^2(","kbTan2","kbTan2_sel",listener,grid); 
            addKbButton("cot^2(","kbCot2","kbCot2_sel",listener,grid); 
            addKbButton("asin","kbASin","kbASin_sel",listener,grid);
            addKbButton("acos","kbACos","kbACos_sel",listener,grid);
            addKbButton("atan","kbATan","kbATan_sel",listener,grid); 
            addKbButton("pi","kbPi","kbPi_sel",listener,grid);  
            addKbButton("alpha","kbAlpha","kbAlpha_sel",listener,grid); 
            addKbButton("beta","kbBeta","kbBeta_sel",listener,grid); 
            addKbButton("gamma","kbGamma","kbGamma_sel",listener,grid);   
        }
    
    }

    public void createPopup(final Container container,ActionListener listener,Dimension kbDim) {
         grid.createPopup(listener, kbDim);           
    }
    
    /**
     * Switches the container to SpringsLayout, stores the arguments for createButtons and creates
     * the grid over this container.
     */
    private void createSolverKeyboard(final Container container,ActionListener listener,Form form,enumKeyboardType keyboardType,boolean kbPages){
            container.setLayout(new SpringsLayout());
            this.form=form;
            this.listener=listener;
            this.container=container;
            this.keyboardType=keyboardType;
            grid=new SolverKeyboardGrid(container,keyboardType,kbPages);   
    }
    
    /**
     * Second phase of the solver keyboard; it must follow loadSolverKeyboard. The skin chooses
     * between theme and image buttons. Afterwards a paged grid turns its pages into tabs, while a
     * non-paged grid hides every page and then shows page 0, so the keyboard opens on its first
     * page.
     */
    public void createButtons() {
             
        if(AppSkin.current==AppSkin.painted){
           addPaintedButtons(grid,listener,keyboardType);  
        }else{
           addSolverButtons(container,form,grid,listener,keyboardType); 
        }
     
        
        if(grid.kbPages){
           grid.finalizeTabs();
        }else{  
           grid.hideAllPages();
           grid.setPage(0);
        }
    }
     
    /**
     * Fixed basic pad. Key x positions step by 14, which is btnV 12 plus a gap of 2, so btnV
     * serves as the width and btnH as the height. Rows step by 25, which is 21 plus 4. Wide keys
     * are 26, two cells plus the gap: the 0 key at 30 covers the 30 and 44 columns. The rows run:
     * braces, 7 8 9 and back; then x 4 5 6 + -; then y 1 2 3 * /; then z 0 . =.
     */
    private void createBasicKeybaord(final Container container,ActionListener listener,boolean popupMode){
            container.setLayout(new SpringsLayout());
            
            Button btnPlus=new Button("+");
            Button btnMinus=new Button("-"); 
            Button btnTimes=new Button("*");
            Button btnFrac=new Button("/"); 
            Button btnBack=new Button("←");
            
            Button btn7=new Button("7");
            Button btn8=new Button("8"); 
            Button btn9=new Button("9");
            Button btnX=new Button("x");
            Button btnEnter=new Button("New"); 
            
            Button btn4=new Button("4");
            Button btn5=new Button("5"); 
            Button btn6=new Button("6");  
            Button btnY=new Button("y");   
            Button btnOpenBrace=new Button("(");
            
            Button btn1=new Button("1");
            Button btn2=new Button("2"); 
            Button btn3=new Button("3");  
            Button btnZ=new Button("z");   
            Button btnCloseBrace=new Button(")");
            
            Button btn0=new Button("0"); 
            Button btnDot=new Button("."); 
            Button btnT=new Button("t");
            Button btnEqual=new Button("="); 
            int btnH=21;
            int btnV=12;
            
            Spring kbY=new Spring(2,0f);           
            container.addComponent(new SpringsPlacing(btnOpenBrace,new Spring(2,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnOpenBrace);
            btnOpenBrace.setUIID("KBGreen");
            container.addComponent(new SpringsPlacing(btnCloseBrace,new Spring(16,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnCloseBrace);
            btnCloseBrace.setUIID("KBGreen");
            container.addComponent(new SpringsPlacing(btn7,new Spring(30,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn7);
            btn7.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn8,new Spring(44,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn8);
            btn8.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn9,new Spring(58,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn9);
            btn9.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btnBack,new Spring(72,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btnBack);
            btnBack.setUIID("KBRedBig");
            
            kbY=new Spring(27,0f);
            container.addComponent(new SpringsPlacing(btnX,new Spring(2,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btnX);
            btnX.setUIID("KBBrownBig");
            container.addComponent(new SpringsPlacing(btn4,new Spring(30,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn4);
            btn4.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn5,new Spring(44,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn5);
            btn5.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn6,new Spring(58,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn6);
            btn6.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btnPlus,new Spring(72,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnPlus);
            btnPlus.setUIID("KBBlack");
            container.addComponent(new SpringsPlacing(btnMinus,new Spring(86,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnMinus);
            btnMinus.setUIID("KBBlack");
            
            kbY=new Spring(52,0f);
            container.addComponent(new SpringsPlacing(btnY,new Spring(2,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btnY);
            btnY.setUIID("KBBrownBig");
            container.addComponent(new SpringsPlacing(btn1,new Spring(30,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn1);
            btn1.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn2,new Spring(44,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn2);
            btn2.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btn3,new Spring(58,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btn3);
            btn3.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btnTimes,new Spring(72,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnTimes);
            btnTimes.setUIID("KBBlack");
            container.addComponent(new SpringsPlacing(btnFrac,new Spring(86,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnFrac);
            btnFrac.setUIID("KBBlack"); 
            
            kbY=new Spring(77,0f);
            container.addComponent(new SpringsPlacing(btnZ,new Spring(2,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btnZ);
            btnZ.setUIID("KBBrownBig");
            container.addComponent(new SpringsPlacing(btn0,new Spring(30,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btn0);
            btn0.setUIID("KBBlueBig"); 
            container.addComponent(new SpringsPlacing(btnDot,new Spring(58,0f),kbY,new Spring(btnV,0f),new Spring(btnH,0f),null,null),btnDot);
            btnDot.setUIID("KBBlue");
            container.addComponent(new SpringsPlacing(btnEqual,new Spring(72,0f),kbY,new Spring(26,0f),new Spring(btnH,0f),null,null),btnEqual);
            btnEqual.setUIID("KBBlackBig");
            
            btnPlus.addActionListener(listener);
            btnMinus.addActionListener(listener); 
            btnTimes.addActionListener(listener);
            btnFrac.addActionListener(listener); 
            btnBack.addActionListener(listener);
            btn7.addActionListener(listener);
            btn8.addActionListener(listener); 
            btn9.addActionListener(listener);
            btnX.addActionListener(listener);
            btnEnter.addActionListener(listener); 
            btn4.addActionListener(listener);
            btn5.addActionListener(listener); 
            btn6.addActionListener(listener);  
            btnY.addActionListener(listener);   
            btnOpenBrace.addActionListener(listener);
            btn1.addActionListener(listener);
            btn2.addActionListener(listener); 
            btn3.addActionListener(listener);  
            btnZ.addActionListener(listener);   
            btnCloseBrace.addActionListener(listener);
            btn0.addActionListener(listener); 
            btnDot.addActionListener(listener); 
            btnEqual.addActionListener(listener);     
      
    }
    
    /**
     * The page methods forward to the grid and need loadSolverKeyboard to have run.
     */
    public void setPage(int page) {
           grid.setPage(page);                
    }   
    
    public int getPagesCount() {
           return grid.getPagesCount();                
    }   
    
    public int getCurrentPage() {
           return grid.getCurrentPage();                
    }   
    
    /**
     * Image button whose key name is kept apart from any visible text; getString reports that
     * name.
     */
    public static class PageButton extends ImageButton{
        
        String name=null;
        
         public PageButton(String name,String imageFileName,String pressedImageFile,enumScalableBGType bgType,enumDeviceSize baseDeviceSize) {
              super(imageFileName, pressedImageFile, bgType, baseDeviceSize);
              this.name=name;            
         } 
         
         public  String  getString() {
             return name;
         } 
                   
    }
    
    /**
     * Image key showing a blank text, whose getString returns the fixed key string <-.
     */
    private static class BackButton extends kbButton{

         public BackButton(String string) {
            super(" ");
            setDefaultImage("kbBack");
            setPressedImage("kbBackPressed");          
        }

        @Override
        public  String  getString() {
            return "<-"; 
        }   
         
    }
    
    private static class EnterButton extends kbButton{

         public EnterButton(String string) {
            super(" ");
            setDefaultImage("kbEnter");
            setPressedImage("kbEnterPressed");          
        }

        @Override
        public  String  getString() {
            return "Enter"; 
        }   
         
    }
    
    private static class RightBraceButton extends kbButton {

        public RightBraceButton() {
            super(" ");
            setDefaultImage("kbRightBrace");
            setPressedImage("kbRightBracePressed");
        }
        
        public  String  getString() {
            return ")"; 
        }   
        
    }

    private static class LeftBraceButton extends kbButton {

        public LeftBraceButton() {
            super(" ");
            setDefaultImage("kbLeftBrace");
            setPressedImage("kbLeftBracePressed");
        }
        
        public  String  getString() {
            return "(";
        }
                
     }
    
    /**
     * The colour variants differ only in their default and pressed images; their key string is the
     * visible text passed in.
     */
    private static class BlackButtonBig extends kbButton {

        public BlackButtonBig(String string) {
            super(string);
            setDefaultImage("kbBlackBig");
            setPressedImage("kbBlackBigPressed");         
        }
         
   }

    private static class BlueButtonBig extends kbButton {

         public BlueButtonBig(String string) {
            super(string);
            setDefaultImage("kbBtnBlueBig");
            setPressedImage("kbBtnPressedBig");         
        }
  
    }
    
    private static class BlueButton extends kbButton{

        public BlueButton(String string) {
            super(string);
            setDefaultImage("kbBtnBlue");
            setPressedImage("kbBtnPressed");         
        }
         
     }
    
    
    private static class BlackButton extends kbButton {

         public BlackButton(String string) {
            super(string);
            setDefaultImage("kbBtnBlack");
            setPressedImage("kbBtnPressed");         
        }
     
    }
    
    /**
     * Main image key of the solver keyboard. The visible text is a blank so that only the image
     * shows, and txt is the key string that getString reports and getKBKeyIn matches. The listener
     * is attached here, so adding it again would report each press twice.
     */
    public static class kbImageButton extends kbButton {
    
        private String txt;
        
        public kbImageButton(String txt,String defaultImageName,String pressedImageName,String disabledImageName,ActionListener listener){
            super(" ");
            this.txt=txt;
            setDefaultImage(defaultImageName);
            setPressedImage(pressedImageName);
            setDisabledImage(disabledImageName);
            addActionListener(listener);

        }
        
        public  String  getString() {
            return txt;
        }   
    }
    
        
    /**
     * Back key with press-and-hold repeat. A press starts a repeating 50 ms UITimer whose
     * PressRunnable fires extra clicks, while the ordinary click comes from the superclass
     * handling. Any drag or release cancels the timer.
     */
    public static class kbBackButton extends kbImageButton {
    
        private UITimer timer;
        private String txt;
        private Form form;
        
        public kbBackButton(String txt,String defaultImageName,String pressedImageName,Form form,ActionListener listener){
            super(txt,defaultImageName,pressedImageName,defaultImageName,listener);
            this.txt=txt;
            this.form=form;
            setDefaultImage(defaultImageName);
            setPressedImage(pressedImageName);          
        }
        
        /**
         * Pressing creates a new PressRunnable with the press time, so the delay is always
         * measured from the latest press.
         */
        @Override
         public void pointerPressed(int x, int y) {
             super.pointerPressed(x, y);
             PadLogger.debug("pointerPressed");  
             long startPress=System.currentTimeMillis();
             if(timer!=null){
                // A timer left from an earlier press is cancelled first, so at most one repeat
                // timer runs per button.
                timer.cancel();
             }
             timer = new UITimer(new PressRunnable(startPress,this));
             // Repeats every 50 ms; passing the form ties the timer to that form.
             timer.schedule(50, true, form);             
         } 

        /**
         * Dragging stops the repeat, so a hold that turns into a slide fires no more clicks.
         */
        @Override
        public void pointerDragged(int x, int y) {
            super.pointerDragged(x, y); 
            if(timer!=null){
               timer.cancel();
            }
            PadLogger.debug("pointerDragged");                     
        } 
        
        /**
         * Releasing ends the repeat; the timer field keeps the cancelled timer until the next
         * press replaces it.
         */
        @Override
        public void pointerReleased(int x, int y) {
            super.pointerReleased(x, y);
            if(timer!=null){
               timer.cancel(); 
            }
            PadLogger.debug("pointerReleased");                      
        }
        
        
        public  String  getString() {
            return txt;
        }   
        
        /**
         * Tick handler for the repeat timer. Nothing fires before MIN_DELAY; after that, at most
         * one click fires per tick, whenever elapsed/INTERVAL is greater than the clicks so far.
         * Trace: at 800 ms, 800/200 is 4 and count is 0, so clicks come on each 50 ms tick until
         * count reaches 4 near 950 ms. From then on there is one click per 200 ms. The click that
         * makes count 16 is the last, around 3200 ms.
         */
        class PressRunnable implements Runnable {
         
         private static final int INTERVAL=200; //in ms
         private static final int MAX_REP=15;
         private static final int MIN_DELAY=800;
         private int count=0;
         
         public long startPress;
         public kbBackButton btn;
         
         
         public PressRunnable(long startPress,kbBackButton btn) {
             this.startPress=startPress;
             this.btn=btn;
         }
        
        @Override
        public void run() {
            long currTime=System.currentTimeMillis();
            if((currTime-startPress)>=MIN_DELAY){
                if(((currTime-startPress)/INTERVAL)>count){
                    count++;
                    btn.fireClicked();
                    // The check follows the click, so the timer is cancelled right after the
                    // sixteenth repeat click.
                    if(count>MAX_REP){
                        btn.timer.cancel();                      
                    }
                 }  
            }         
        }
    }
  }
    
    /**
     * Base image key: white text normally, black while pressed, and in every state the math font
     * at the device's size. getString returns the visible text, which subclasses replace with
     * their own key string.
     */
    public static class kbButton extends ImageButton {
        
        public kbButton(String txt) {
            super(enumScalableBGType.SIZE_BY_BUTTON_IMAGE_CENTERED,enumDeviceSize.medium);
            setText(txt);
            getUnselectedStyle().setFgColor(0xffffff);
            getPressedStyle().setFgColor(0x0);
            Font font=MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font;
            getUnselectedStyle().setFont(font);
            getSelectedStyle().setFont(font);
            getPressedStyle().setFont(font);
            getDisabledStyle().setFont(font);
        }
        
        public  String  getString() {
            return getText();
        }   
               
    }    
    
    /**
     * Key whose look comes from a theme name. title is the label painted on the key; typedText,
     * when given, is also set as the component text and is what the key reports.
     */
    public static class ThemeButton extends Button{
        
        String typedText=null;
        String title=null;
        
        public ThemeButton(String txt,String theme,ActionListener listener,String typedText) {
            setText(typedText!=null?typedText:txt);
            title=txt;
            // With Utils.useStyle, the UIID is neutral and the colour comes from the theme prefix.
            // It is drawn through a ColorPainter with padding 3, a grey of that colour with
            // padding 6 when pressed, and a grey with padding 3 when disabled. A theme matching
            // none of the prefixes leaves the colour at 0.
            if(Utils.useStyle){
                 setUIID("TransparentLabel");
                 Font font=null;
                 int pad=3;
                 int color=0;
                 // startsWith lets the Big variants share their base theme's colour: KBBlackBig
                 // takes the KBBlack colour.
                 if(theme.startsWith("KBBlack")){
                     color=0x050606;
                 }else if(theme.startsWith("KBRed")){
                     color=0xd54440;
                 }else if(theme.startsWith("KBBlue")){
                     color=0x11708b;
                 }
                 else if(theme.startsWith("KBBrown")){
                     color=0x65290a;
                 }
                 else if(theme.startsWith("KBGreen")){
                     color=0x41711a;
                 }
                 else if(theme.startsWith("RedButton")){
                      color=0xd54440;
                 }
                 font=enumDeviceSize.getRobotoFont().font;
                 getUnselectedStyle().setFont(font);
                 getUnselectedStyle().setFgColor(0xffffff);
                 getUnselectedStyle().setBgPainter(new ColorPainter(color,pad,0));
                 getSelectedStyle().setFont(font);
                 getSelectedStyle().setFgColor(0xffffff);
                 getSelectedStyle().setBgPainter(new ColorPainter(color,pad,0));
                 getPressedStyle().setFont(font);
                 getPressedStyle().setFgColor(0xffffff);
                 getPressedStyle().setBgPainter(new ColorPainter(ColorPainter.toGray(color),6,0));
                 getDisabledStyle().setFont(font);
                 getDisabledStyle().setFgColor(0xffffff);
                 getDisabledStyle().setBgPainter(new ColorPainter(ColorPainter.toGray(color),pad,0));
             }else{
                // Otherwise the theme name becomes the UIID, and the font is one size below the
                // math font that kbButton uses.
                setUIID(theme);
                 Font font=MathFontManager.getFont(enumDeviceSize.getMathFontNum()-1).font;
                 getUnselectedStyle().setFont(font);
                 getSelectedStyle().setFont(font);
                 getPressedStyle().setFont(font);
                 getDisabledStyle().setFont(font);
             }             
             addActionListener(listener); 
             
             this.typedText=typedText;
        } 

        /**
         * Draws title rather than the component text. A title containing _ or ^ is split into
         * tokens and laid out in two passes: the first sums widths to centre the run, the second
         * draws each part. The code expects the separators to come back as tokens of their own.
         * Trace for log_{10}: log is drawn at full size, then 10 in the small font, at y plus the
         * font height minus half the small height.
         */
        @Override
        public void paint(Graphics g) {
          
            GraphicsHolder gh = new GraphicsHolder(g);
            // Paired with the popState at the end of paint, around all the font and colour changes
            // below.
            Utils.pushState(gh);
            
            Rectangle rect = getBounds();
            Font font=null;
            // Picks the same font the constructor gave the style, so measuring and drawing agree
            // with it.
            if(Utils.useStyle){
               font=enumDeviceSize.getRobotoFont().font;
            }else{
               font=MathFontManager.getFont(enumDeviceSize.getMathFontNum()-1).font; 
            }
            
            g.setFont(font);
            g.setColor(0xffffff);
            // Token layout covers titles such as x^{2}, log_{10} and □^{□}. ^ raises and _ lowers
            // the text that follows, } returns to the baseline, and { is skipped.
            if(title.indexOf("_")>=0 || title.indexOf("^")>=0){
                Font fontSmall=MathFontManager.getFont(enumDeviceSize.getMathFontNum()-2).font;
                String tokens[]=Utils.split(title,new char[]{'_','{','}','^'});
                int line=0;
                int txtWidth=0;              
                for(int i=0;i<tokens.length;i++){
                    if(tokens[i].equalsIgnoreCase("_")){
                        line=-1;
                    }else if(tokens[i].equalsIgnoreCase("{")){
                        continue;
                    }else if(tokens[i].equalsIgnoreCase("}")){
                        line=0;
                    }else if(tokens[i].equalsIgnoreCase("^")){
                        line=1;
                    }else{
                        if (line == 0) //write text line
                        {
                            txtWidth=txtWidth + font.stringWidth(tokens[i]);                            
                       } else {
                            txtWidth=txtWidth + fontSmall.stringWidth(tokens[i]);
                      }
                    }
                }               
                // x is the key's middle minus half the measured width, and y vertically centres
                // the full-size font. Raised and lowered parts are shifted from this y by half the
                // small font's height.
                int x = rect.getX() + (rect.getSize().getWidth() / 2) - (txtWidth / 2);
                int y = rect.getY()+ (rect.getSize().getHeight() / 2) - (font.getHeight() / 2);               
                line=0;
                for(int i=0;i<tokens.length;i++){
                    if(tokens[i].equalsIgnoreCase("_")){
                        line=-1;
                    }else if(tokens[i].equalsIgnoreCase("{")){
                        continue;
                    }else if(tokens[i].equalsIgnoreCase("}")){
                        line=0;
                    }else if(tokens[i].equalsIgnoreCase("^")){
                        line=1;
                    }else{
                        if (line == 0) //write text line
                        {                      
                            g.setFont(font);
                            g.drawString(tokens[i], x, y);                
                            x=x+font.stringWidth(tokens[i]);
                       } else if (line > 0) {
                            g.setFont(fontSmall);
                            g.drawString(tokens[i], x, y-(fontSmall.getHeight()/2));
                            x = x + fontSmall.stringWidth(tokens[i]);
                        } else if (line < 0) {
                           g.setFont(fontSmall);
                           g.drawString(tokens[i], x, font.getHeight()+y - (fontSmall.getHeight() / 2));
                           x = x + fontSmall.stringWidth(tokens[i]);
                        }
                      }
                    }
            }else{
               // Plain titles are centred in one piece with the full font.
               if(title!=null){
                    g.drawString(title, rect.getX() + (rect.getSize().getWidth() / 2) - (font.stringWidth(title) / 2), rect.getY()+ (rect.getSize().getHeight() / 2) - (font.getHeight() / 2));
               }
            }
            
            Utils.popState(gh);          
        }

        
        /**
         * getText is routed to getString, so code reading the component text sees typedText when
         * it exists. For the Trig sin key that is sin(, while the painted label stays sin.
         */
        public  String  getText() {
            return getString();
        }   
        
        /**
         * typedText wins over the text. super.getText is called so that this does not recurse into
         * the overridden getText.
         */
        public  String  getString() {
            return (typedText==null?super.getText():typedText);
        }

    } 
    
     
}
