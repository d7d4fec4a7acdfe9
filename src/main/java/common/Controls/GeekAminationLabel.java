/*
 * A transparent label whose background in four style modes is a working-animation painter.
 * startAnimation gives the painter a storyboard and starts it, then runs a repeating timer on the
 * given form that repaints each frame. Once the painter reports it is finished, the timer cancels
 * itself and the finished listeners receive an action event with this label as the source.
 */
package common.Controls;

import com.codename1.ui.Form;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.util.EventDispatcher;
import com.codename1.ui.util.UITimer;

import common.Forms.WorkingAnimationPainter;
import common.Forms.enumAnimation;

public class GeekAminationLabel extends Label {
    WorkingAnimationPainter painter = null;
    /**
     * Form the repaint timer is scheduled on.
     */
    Form form = null;
    EventDispatcher dispatcher = new EventDispatcher();
    UITimer timer = null;
   
    public GeekAminationLabel(Form form) {
        this.form = form;
        this.setText(" ");
        this.setUIID("TransparentLabel");
        painter = new WorkingAnimationPainter(false);
        getUnselectedStyle().setBgPainter(painter);
        getSelectedStyle().setBgPainter(painter);
        getDisabledStyle().setBgPainter(painter);
        getPressedStyle().setBgPainter(painter);
    }
    
    private void animationFinished() {
        dispatcher.fireActionEvent(new ActionEvent(this));
    }
    public void addAnimationFinishedListener(ActionListener listner) {
        dispatcher.addListener(listner);
    }
    
    public void removeAnimationFinishedListener(ActionListener listener) {
        dispatcher.removeListener(listener);
    }
    
    public void startAnimation(enumAnimation animation, int duration, boolean fadeIn, boolean fadeOut) {
        painter.setStoryboard(animation, fadeIn, fadeOut, duration);
        painter.start();
        // Cancels a timer left from an earlier call, so only one timer drives repaints.
        if (timer != null) {
            timer.cancel();
        }
        timer = new UITimer(new Runnable() {
            @Override public void run() {
                // Checked before the repaint, so the last frame is still painted after the finish
                // event fires.
                if (painter.isAnimationFinished()){
                    timer.cancel();
                    animationFinished();
                        System.out.println("stopping geek timer");
                    }
                repaint();
            }});
        // Repeats at the painter's frame delay until the animation reports it is finished.
        timer.schedule(WorkingAnimationPainter.getFrameDelay(), true, form);
    }
}
