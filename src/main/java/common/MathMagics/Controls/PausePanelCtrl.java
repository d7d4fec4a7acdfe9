/*
 * Builds a pause panel that lays out menu, resume, restart, skip and close buttons with springs
 * and forwards each button click to a public listener field. Which menu button is created depends
 * on MathSession.systemMode when the constructor runs. Listeners are read at click time and
 * skipped when null, so owners may assign them at any point after construction. The panel's own
 * placement in its parent comes from getSpringsPlacing.
 */
package common.MathMagics.Controls;

import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;

import common.Analytics.DB.enumAnalyticsEventType;
import common.Analytics.Network.Analytics;
import common.AppManager.AppManagerBase;
import common.Controls.ImageButton;
import common.Database.PadLogger;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.MathMagics.Controls.Buttons.MenuButton;
import common.MathMagics.Controls.Buttons.RestartButton;
import common.MathMagics.Controls.Buttons.ResumeButton;
import common.MathMagics.Controls.Buttons.SkipButton;
import common.MathMagics.Display.MathSession;
import common.MathMagics.Display.enumSystemMode;

public class PausePanelCtrl extends Container
{
    MathLabel mathLabel = null;
    /**
     * Callbacks are always invoked with a null event, so handlers must not read the event
     * argument.
     */
    public ActionListener onMenuClicked = null;
    public ActionListener onResumeClicked  = null;
    public ActionListener onResetClicked  = null;
    public ActionListener onHintClicked  = null;
    public ActionListener onSkipClicked  = null;
    SpringsPlacing sp = null;
    Button btnMenu;
    ResumeButton btnResume;
    RestartButton btnReset;
    SkipButton btnSkip;
    Button btnClose;
    
    public PausePanelCtrl(MathLabel mathLabel)
    {
        setUIID("PausePanel");
        this.setLayout(new SpringsLayout());
        this.mathLabel = mathLabel;
        
	    // The mode is read only once, so a mode change after construction does not swap the menu
	    // button.
	    if (MathSession.systemMode == enumSystemMode.ScanMode)
	    {
	        btnMenu = new ImageButton("icon-scan","icon-scan", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.HD);
	        btnMenu.addActionListener(new ActionListener() {
	
	            @Override
	            public void actionPerformed(ActionEvent evt) {
	            	// The mission-complete overlays are hidden and the resume callback runs before
	            	// scan() starts, so scanning begins from an unpaused, cleared screen.
	            	AppManagerBase.getInstance().mathForm.hideMissionComplete();
                    // The equation-creation form may not exist yet, so it is null-checked; the
                    // math form is used without a check.
                    if (AppManagerBase.getInstance().createEquationsForm != null)
                    	AppManagerBase.getInstance().createEquationsForm.hideMissionComplete();
                    if (onResumeClicked != null)
                        onResumeClicked.actionPerformed(null);
	                AppManagerBase.getInstance().mathForm.scan();
	            }
	        });
	
	    }
	    else 
	    {
	        btnMenu = new MenuButton();
	        btnMenu.addActionListener(new ActionListener() {
	
	            @Override
	            public void actionPerformed(ActionEvent evt) {
	                // Analytics is reported before the callback, so the event is recorded even if
	                // the menu handler navigates away.
	                Analytics.report(enumAnalyticsEventType.MathPause_Menu, MathSession.getCurrentQuestionID(),null,null);
	                if (onMenuClicked != null)
	                    onMenuClicked.actionPerformed(null);
	            }
	        });
	    }
	    
        SpringsPlacing spMenu= new SpringsPlacing(btnMenu, new Spring(0,190), 
        null, null, null, null, new Spring(0,95));
        addComponent(spMenu, btnMenu); 


        //resume
        btnResume = new ResumeButton();
        
        SpringsPlacing spResume= new SpringsPlacing(btnResume, new Spring(0,25), 
                null, null, null, null, Spring.Zero);
        addComponent(spResume, btnResume); 

        btnResume.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                  if (onResumeClicked != null)
                      onResumeClicked.actionPerformed(null);
            }
        });

        // The restart button receives the same MathLabel that was passed to this panel.
        btnReset = new RestartButton(false, mathLabel);
        SpringsPlacing spReset= new SpringsPlacing(btnReset, new Spring(0,380), 
                null, null, null, null, new Spring(0,190));
        addComponent(spReset, btnReset); 

        btnReset.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                  if (onResetClicked != null)
                      onResetClicked.actionPerformed(null);

            }
        });
        
        btnSkip = new SkipButton();
        SpringsPlacing spSkip= new SpringsPlacing(btnSkip, new Spring(0,880), 
                null, null, null, null, new Spring(0,482));
        addComponent(spSkip, btnSkip); 

        btnSkip.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The analytics call is guarded so that a reporting failure is only logged and the
                // skip callback still fires.
                try
                {
                    Analytics.report(enumAnalyticsEventType.MathPause_Skip, MathSession.getCurrentQuestionID(),null,null);
                }
                catch(Exception ex)
                {
                    PadLogger.warning(ex);
                }
                if (onSkipClicked != null)
                    onSkipClicked.actionPerformed(null);
              }
        });

        //x icon
        btnClose = new Button(" ");
        btnClose.setUIID("DiagonalXBtn");
        btnClose.setPreferredH(Spring.MinRatio(48));
        btnClose.setPreferredW(Spring.MinRatio(48));
        SpringsPlacing spClose= new SpringsPlacing(btnClose, new Spring(0,917), 
        null, null, null, null, new Spring(0,624));
        addComponent(spClose, btnClose); 

        // Closing the panel is treated exactly like pressing resume.
        btnClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (onResumeClicked != null)
                    onResumeClicked.actionPerformed(null);
            }
        });
    }
    
    /**
     * The placement is created on first call and cached, so every later call returns the same
     * SpringsPlacing instance.
     */
    public SpringsPlacing getSpringsPlacing()
    {
        if (sp == null)
            sp = new SpringsPlacing(this, Spring.Zero, Spring.Zero, null, null, Spring.Zero, Spring.Zero);
        
        return sp;
    }
}
