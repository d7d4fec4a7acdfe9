/*
 * Shows a square popup, 90% of the shorter display side, whose inner container paints the working
 * animation through a WorkingAnimationPainter set as its background painter. The skin decides the
 * popup's UIID and background painter, and the minimum springs that keep the inner container away
 * from the popup's edges. show starts the painter and registers an always-running Animation with
 * the form, so the form repaints on every animation cycle; hide only deregisters it. Both need the
 * popup to already be on a form, because they call getComponentForm.
 */
package common.Forms;

import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Form;
import com.codename1.ui.Graphics;
import com.codename1.ui.animations.Animation;
import com.codename1.ui.layouts.Layout;
import com.codename1.ui.plaf.Style;

import common.Display.AppSkin;
import common.Display.PaintedPopup;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathMagics.Controls.ColorPainter;
import common.Utilities.Utils;

//for codename one painting animations inside the working dialog box
//placed inside an inner container, so i can easilly get a reference and remove it from its animation list.
public class WorkingPopup extends Container  {
    
     InnerContainer innerCont=null;
     private boolean isHappy = true;

     Form form;

   public WorkingPopup(Form form) {
        this.form=form;
        setFocusable(true);
        setScrollableX(false);
        setScrollableY(false);
        setLayout(new SpringsLayout());
                
        // The inner container owns the painter and the Animation object, so hide can deregister
        // exactly the instance that show registered.
        innerCont=new InnerContainer(new SpringsLayout());
        
        if (AppSkin.current==AppSkin.solver){
            setUIID("popupBG_flat");     
            addComponent(new SpringsPlacing(innerCont,new Spring(0,0).setMin(10), new Spring(0,0).setMin(10), null,null,new Spring(0,0).setMin(10), new Spring(0,0).setMin(10) ) , innerCont);
        }
        else{
        
            Style style=Utils.getStyleAllModes(this);

             setUIID("TransparentLabel");

            if (Utils.useStyle) {
                // The shadow width is scaled for the device and passed as negative and positive
                // offsets, so the white painter reaches beyond the component bounds on each side.
                int shadowSize=enumDeviceSize.pixelsOnDevice(10);
                style.setBgPainter(new ColorPainter(0xFFFFFF,0,0,-shadowSize,shadowSize,shadowSize,-shadowSize));
                addComponent(new SpringsPlacing(innerCont,new Spring(0,0).setMin(25), new Spring(0,0).setMin(25), null,null,new Spring(0,0).setMin(25), new Spring(0,50).setMin(25) ) , innerCont);                        
            } else {
                
                // The 25 margin leaves room for the painted popup frame, and the inner container's
                // minimum springs come from the painter's own margins so the content stays inside
                // the frame.
                style.setMargin(25, 25, 25, 25);
                PaintedPopup painter=new PaintedPopup(null, false) ;
                style.setBgPainter(painter);
                addComponent(new SpringsPlacing(innerCont,new Spring(0,0).setMin(painter.leftMargin()), new Spring(0,0).setMin(painter.topMargin()), null,null,new Spring(0,0).setMin(painter.rightMargin()), new Spring(0,50).setMin(painter.bottomMargin()) ) , innerCont);              

            }
        }
        
        innerCont.setFocusable(true);
        innerCont.setScrollableX(false);
        innerCont.setScrollableY(false);
        int w=Display.getInstance().getDisplayWidth();
        int h=Display.getInstance().getDisplayHeight();
        // For a 1080x1920 display this gives 0.9*1080 = 972 for both the preferred width and
        // height.
        int s=(int) (0.9*Math.min(w,h));
        setPreferredH(s);
        setPreferredW(s);
        
    }


   public void setStoryboard(boolean isHappyStory, boolean endlessWork){
       // An endless storyboard takes precedence: isHappyStory is then ignored and isHappy keeps
       // its previous value.
       if (endlessWork){
           innerCont.painter.setStoryboard(enumAnimation.EndlessWork,false, false,-1);
       } else {
        this.isHappy = isHappyStory;
        innerCont.painter.setStoryboard(isHappy);
       }
   }
   
    public void show(){
        innerCont.start();
      }
   public void hide(){
        innerCont.stop();
    }
   
   public int getAnimationDuration(){
           // The storyboard length in frames times the painter's frame delay gives the play time,
           // plus a 500 margin; for example, 40 frames at a delay of 50 give 2500.
           return innerCont.painter.storyBoard.getDuration() * WorkingAnimationPainter.getFrameDelay() + 500;
   }
   
    class InnerContainer extends Container{
        WorkingAnimationPainter painter=null;
        Animation animation=new Animation() {

            // Returning true on every cycle keeps the form calling paint for as long as the
            // animation stays registered.
            @Override
            public boolean animate() {
                return true;
            }
            @Override
            public void paint(Graphics g) {
                try{
                // Any exception, for example when getComponentForm returns null after the popup is
                // removed, is ignored so the animation loop does not fail.
                InnerContainer.this.getComponentForm().repaint();
                }catch(Exception e)
                {
                }
            }
            };
            
        
        public InnerContainer(Layout layout) {
            super(layout);
             painter=new WorkingAnimationPainter(true);
            getStyle().setBgPainter(painter);
        }

         private void start() {
              // The painter is started before registration, so the first repaint the form triggers
              // already draws the new storyboard.
              painter.start();
              this.getComponentForm().registerAnimated(animation);
              
        }
          public void stop() {
                 this.getComponentForm().deregisterAnimated(animation);
          }

     
     }

    
    
}
