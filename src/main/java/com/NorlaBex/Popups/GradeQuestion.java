/*
 * Builds a popup that asks which grade the user is in. A full-size dark button sits behind a
 * centered panel holding a title, a scrollable list of eleven PollRadioButton choices and a Next
 * button. Every choice's listener calls adjustGrade, which stores the chosen text as the grade
 * string, turns on basic mode only for the elementary-school choice, and enables Next once a
 * choice exists. Next runs the Runnable set through setAfterNext, after which callers can read
 * getGradeString and getBasicMode.
 */
package com.NorlaBex.Popups;

import com.NorlaBex.Controls.PollRadioButton;
import com.codename1.ui.Button;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Controls.SolverScrollableCont;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class GradeQuestion extends Container
{
	Label lblFooter;
	private final int spacerHeight=20;
	SolverScrollableCont innerCont=null;
	/**
	 * Each of these is created once in the constructor and compared by identity in adjustGrade, so
	 * swapping in another instance would break the basic-mode test.
	 */
	PollRadioButton ageGradeSchool=null,ageGrade7=null,ageGrade8=null,ageGrade9=null,ageGrade10=null,
		ageGrade11=null,ageGrade12=null,ageCollege=null,ageParent=null,ageTeacher=null,ageOther=null;
	/**
	 * Set through setAfterNext; while it is null, Next does nothing.
	 */
	Runnable afterNext=null;
	Button bg=null;
	Container mainCont=null;
	private String gradeString=null;
	/**
	 * True only while the elementary-school choice is the current one; reset to false when
	 * adjustGrade gets null.
	 */
	boolean basicMode=false;
	Container bgCont;
	Label lblTitle;
	ImageButton btnNext;
	public GradeQuestion()
	{
		setFocusable(true);
		setScrollableX(false);
		setScrollableY(false);
		setLayout(new SpringsLayout());
		bg=new Button(" ");
		bg.setUIID("DarkBG");
		// Zero springs on four sides stretch this button across the whole popup behind the panel;
		// no listener is attached, so a tap outside the panel does not close this popup.
		addComponent(new SpringsPlacing(bg,Spring.Zero,Spring.Zero,null,null,Spring.Zero,Spring.Zero),bg);
		mainCont=new Container(new SpringsLayout());
		addComponent(new SpringsPlacing(mainCont,Spring.Centered,Spring.Centered,null,null,null,null),mainCont);
		mainCont.setUIID("popupBG_flat");
		bgCont = new Container(new SpringsLayout());
		// Insets the content at least 10 from each edge of the styled panel.
		mainCont.addComponent(new SpringsPlacing(bgCont, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10), null,
			null, new Spring(0,0).setMin(10), new Spring(0,0).setMin(10)), bgCont);
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);
		lblTitle = new Label("What grade are you in?");
		lblTitle.setUIID("TransparentLabel");
		Style titleStyle = Utils.getStyleAllModes(lblTitle);
		Font creditFont = enumDeviceSize.getCreditsFont().font;
		titleStyle.setFont(creditFont);
		titleStyle.setFgColor(0xb9f95b);
		// The title's spring uses twice the title font's height, so it depends on the font set
		// just above.
		bgCont.addComponent(new SpringsPlacing(lblTitle, Spring.Centered, new Spring(0, spacerHeight), null
			, Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2), null, null), lblTitle);
		// The choices go into a scrolling container, so all eleven stay reachable when the panel
		// is shorter than the list.
		innerCont = new SolverScrollableCont();
		ageGradeSchool = new PollRadioButton("Elementary school",creditFont,false);
		ageGradeSchool.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGradeSchool);
				}
				
		});
		
		innerCont.addComponent(ageGradeSchool);
		ageGrade7 = new PollRadioButton("7th grade",creditFont,false);
		ageGrade7.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade7);
				}
				
		});
		
		innerCont.addComponent(ageGrade7);
		ageGrade8 = new PollRadioButton("8th grade",creditFont,false);
		ageGrade8.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade8);
				}
		});
		innerCont.addComponent(ageGrade8);
		ageGrade9 = new PollRadioButton("9th grade",creditFont,false);
		ageGrade9.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade9);
				}
				
		});
		
		innerCont.addComponent(ageGrade9);
		ageGrade10 = new PollRadioButton("10th grade",creditFont,false);
		ageGrade10.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade10);
				}
				
		});
		
		innerCont.addComponent(ageGrade10);
		ageGrade11 = new PollRadioButton("11th grade",creditFont,false);
		ageGrade11.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade11);
				}
				
		});
		
		innerCont.addComponent(ageGrade11);
		ageGrade12 = new PollRadioButton("12th grade",creditFont,false);
		ageGrade12.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageGrade12);
				}
				
		});
		
		innerCont.addComponent(ageGrade12);
		ageCollege = new PollRadioButton("College",creditFont,false);
		ageCollege.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageCollege);
				}
				
		});
		
		innerCont.addComponent(ageCollege);
		ageParent = new PollRadioButton("I'm a parent",creditFont,false);
		ageParent.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageParent);
				}
				
		});
		
		innerCont.addComponent(ageParent);
		ageTeacher = new PollRadioButton("I'm a teacher",creditFont,false);
		ageTeacher.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageTeacher);
				}
				
		});
		
		innerCont.addComponent(ageTeacher);
		ageOther = new PollRadioButton("Other",creditFont,false);
		ageOther.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					adjustGrade(ageOther);
				}
				
		});
		
		innerCont.addComponent(ageOther);
		Spring widthSpring = new Spring(80, 0);
		
		btnNext = new ImageButton("btnNext", "btnNext-sel", enumScalableBGType.SIZE_BY_IMAGE, enumDeviceSize.medium);
		btnNext.setDisabledImage("btnNext-dis");
		btnNext.addActionListener(new ActionListener(){
			
				public void actionPerformed(ActionEvent evt){
					// Guarded because no Runnable may have been set yet.
					if(afterNext != null){
						afterNext.run();
					}
				}
				
		});
		btnNext.setEnabled(false);
		// Next is placed before the list because the list's bottom spring anchors to its top.
		bgCont.addComponent(new SpringsPlacing(btnNext, Spring.Centered, null, null, null, null,
			new Spring(0,25)), btnNext);
		// The list is anchored below the title and above Next, so it takes up the space between
		// them.
		bgCont.addComponent(new SpringsPlacing(innerCont, Spring.Centered, new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM),
			(widthSpring == null)? null : widthSpring.Clone(), null, null,
			new Spring(0, 25).setAnchor(btnNext, enumAnchorType.TOP)), innerCont);
		// Passing null clears the grade and basic mode and leaves Next disabled until a choice is
		// tapped.
		adjustGrade(null);//ensures correct enable state
		adjustSize();
	}
	
	private void addSpacer(Container innerCont)
	{
		Label lblSpacer=new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		// The spacer's height comes from a spring measured against the current display height, not
		// a fixed pixel count.
		lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
		innerCont.addComponent(lblSpacer);
	}
	
	/**
	 * For a 1080x1920 portrait display, s is (int)(0.9*1080)=972, so the panel is 972 wide and
	 * (int)(1080*1.2f)=1296 high. For 1920x1080 landscape it is 972 by 972.
	 */
	public final void adjustSize()
	{
		int w=Display.getInstance().getDisplayWidth();
		int h=Display.getInstance().getDisplayHeight();
		int s=(int)(0.9*Math.min(w, h));
		if(h>w)mainCont.setPreferredH((int)(w*1.2f));
		else mainCont.setPreferredH(s);
		mainCont.setPreferredW(s);
	}
	
	/**
	 * Null until a choice is made, and after adjustGrade(null).
	 */
	public String getGradeString(){return gradeString;}
	
	/**
	 * Tapping "9th grade" sets gradeString to "9th grade", basicMode to false and enables Next.
	 * Only the elementary-school button sets basicMode to true.
	 */
	public final void adjustGrade(PollRadioButton item)
	{
		if(item!=null)
		{
			basicMode=(item==ageGradeSchool);
			gradeString=item.text;
		}
		else
		{
			basicMode=false;
			gradeString=null;
		}
		btnNext.setEnabled(getGradeString()==null?false:true);
		// Prints a diagnostic when the current style is the disabled style, and reports whether
		// isEnabled agrees with it.
		if(btnNext.getStyle()==btnNext.getDisabledStyle())
			System.out.println("next is disabled"+(btnNext.isEnabled()?" (double check failed!)":"(double checked)"));
		repaint();
	}
	
	/**
	 * Replaces any earlier Runnable; null leaves Next with no action.
	 */
	public void setAfterNext(Runnable runnable){afterNext=runnable;}
	
	public boolean getBasicMode(){return basicMode;}
}
