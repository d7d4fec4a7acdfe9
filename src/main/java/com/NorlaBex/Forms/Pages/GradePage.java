/*
 * Runs a one-screen "what grade are you" picker: a fixed title at the top, a vertically scrolling
 * column of eleven check boxes, and a Next button at the bottom. Each box's listener routes
 * through adjustGrade, which keeps at most one box selected, records its text in gradeString and
 * enables Next only while a box is selected. Next stores the chosen grade and a basic-mode flag
 * through SolverDB, reports the grade through Activator, then runs the callback given to
 * setAfterNext.
 */
package com.NorlaBex.Forms.Pages;

import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.Font;
import com.codename1.ui.Label;
import com.codename1.ui.events.ActionEvent;
import com.codename1.ui.events.ActionListener;
import com.codename1.ui.layouts.BoxLayout;
import com.codename1.ui.plaf.Style;

import common.Controls.ImageButton;
import common.Credits.Activator;
import common.Database.SolverDB;
import common.Display.Scaleable.enumDeviceSize;
import common.Display.Scaleable.enumScalableBGType;
import common.Display.Springs.Spring;
import common.Display.Springs.SpringsLayout;
import common.Display.Springs.SpringsPlacing;
import common.Display.Springs.enumAnchorType;
import common.Utilities.Utils;

public class GradePage extends Container
{
	Label lblFooter;
	private final int spacerHeight = 20;
	Container innerCont = null;
	/**
	 * Each option is also a child of innerCont, and adjustGrade finds the boxes by walking
	 * innerCont's children, not through these fields.
	 */
	SolverCheckBox ageGradeSchool = null;
	SolverCheckBox ageGrade7 = null;
	SolverCheckBox ageGrade8 = null;
	SolverCheckBox ageGrade9 = null;
	SolverCheckBox ageGrade10 = null;
	SolverCheckBox ageGrade11 = null;
	SolverCheckBox ageGrade12 = null;
	SolverCheckBox ageCollege = null;
	SolverCheckBox ageParent = null;
	SolverCheckBox ageTeacher = null;
	SolverCheckBox ageOther = null;
	/**
	 * Runs after Next has saved its values; when null, Next only saves.
	 */
	private Runnable afterNext = null;
	/**
	 * Text of the currently selected box, or null when none is selected.
	 */
	private String gradeString = null;

	Container bgCont;

	Label lblTitle;

	ImageButton btnNext;
	
	public GradePage()
	{
		super();
		
		
		setFocusable(true);
		setEnabled(true);
		setScrollableX(false);
		setScrollableY(false);

		setLayout(new SpringsLayout());

		bgCont = new Container(new SpringsLayout());
		// The spring arguments read as horizontal, top, width, height, right, bottom (compare
		// btnNext and innerCont below), so bgCont keeps at least 10 on its left, top, right and
		// bottom edges.
		addComponent(new SpringsPlacing(bgCont, new Spring(0,0).setMin(10),new Spring(0,0).setMin(10), 
				null, null,new Spring(0,0).setMin(10) ,new Spring(0,0).setMin(10)), bgCont);
		bgCont.setEnabled(true);
		bgCont.setFocusable(true);
		bgCont.setScrollableX(false);
		bgCont.setScrollableY(false);

		lblTitle = new Label("What grade are you:");
		lblTitle.setUIID("TransparentLabel");
		Style titleStyle = Utils.getStyleAllModes(lblTitle);
		Font font = enumDeviceSize.getCreditsFont().font;
		titleStyle.setFont(font);
		titleStyle.setFgColor(0xb9f95b);
		

		
		// The title is centered, 20 from the top, and twice its font height tall.
		bgCont.addComponent(new SpringsPlacing(lblTitle,Spring.Centered,new Spring(0,20),null,Spring.FromPixels(lblTitle.getStyle().getFont().getHeight()*2),null,null),lblTitle);

		BoxLayout bl = new BoxLayout(BoxLayout.Y_AXIS);
		innerCont = new Container(bl);
		innerCont.setUIID("TransparentLabel");
		innerCont.setFocusable(true);
		innerCont.setEnabled(true);
		innerCont.setScrollableX(false);
		// Only this column scrolls vertically, so a long option list scrolls between the title and
		// Next while the page itself stays fixed.
		innerCont.setScrollableY(true);



		// Every box's listener passes its own box to adjustGrade, which gives radio-button
		// behaviour to a set of check boxes.
		ageGradeSchool = new SolverCheckBox("Elementry school",font,false);
		ageGradeSchool.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGradeSchool);

			}
		});
		innerCont.addComponent(ageGradeSchool);

		ageGrade7 = new SolverCheckBox("7th grade",font,false);
		ageGrade7.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade7);

			}
		});
		innerCont.addComponent(ageGrade7);

		ageGrade8 = new SolverCheckBox("8th grade",font,false);
		ageGrade8.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade8);

			}
		});
		innerCont.addComponent(ageGrade8);

		ageGrade9 = new SolverCheckBox("9th grade",font,false);
		ageGrade9.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade9);

			}
		});
		innerCont.addComponent(ageGrade9);

		ageGrade10 = new SolverCheckBox("10th grade",font,false);
		ageGrade10.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade10);

			}
		});
		innerCont.addComponent(ageGrade10);

		ageGrade11 = new SolverCheckBox("11th grade",font,false);
		ageGrade11.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade11);

			}
		});
		innerCont.addComponent(ageGrade11);

		ageGrade12 = new SolverCheckBox("12th grade",font,false);
		ageGrade12.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageGrade12);

			}
		});
		innerCont.addComponent(ageGrade12);

		ageCollege = new SolverCheckBox("College",font,false);
		ageCollege.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageCollege);

			}
		});
		innerCont.addComponent(ageCollege);

		ageParent = new SolverCheckBox("I'm a parent",font,false);
		ageParent.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageParent);

			}
		});
		innerCont.addComponent(ageParent);

		ageTeacher = new SolverCheckBox("I'm a teacher",font,false);
		ageTeacher.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageTeacher);

			}
		});
		innerCont.addComponent(ageTeacher);

		ageOther = new SolverCheckBox("Other",font,false);
		ageOther.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				adjustGrade(ageOther);

			}
		});
		innerCont.addComponent(ageOther);

		Spring widthSpring =new  Spring(80,0);
			
		btnNext = new ImageButton("btnNext","btnNext-sel", enumScalableBGType.SIZE_BY_IMAGE,enumDeviceSize.medium);
		btnNext.setDisabledImage("btnNext-dis");
		btnNext.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) 
			{
				// Next is enabled only while a box in innerCont is selected, so the grade saved
				// and sent here is that box's text, not null.
				SolverDB.saveParam("hasGrade", true);
				String grade = getGradeString();
				SolverDB.saveParam("grade", grade);
				Activator.sendGrade(grade);
				
				SolverDB.saveParam("hasBasicMode", true);
				// Basic mode is true only when "Elementry school" is the selected box.
				SolverDB.saveParam("basicMode", isBasicMode());
				
				// The callback runs only after every value has been saved.
				if(afterNext!=null)
					afterNext.run();
				
			}
		});
		btnNext.setEnabled(false);


		bgCont.addComponent(new SpringsPlacing(btnNext,Spring.Centered,null,null,null,null,new Spring(0,25)),btnNext);
		// innerCont's top is anchored 25 below the title's bottom and its bottom 25 above Next's
		// top, so both of those components are placed before this anchoring.
		bgCont.addComponent(new SpringsPlacing(innerCont,Spring.Centered,new Spring(0,25).setAnchor(lblTitle, enumAnchorType.BOTTOM),
				widthSpring==null?null:widthSpring.Clone(),null,null,new Spring(0,25).setAnchor(btnNext, enumAnchorType.TOP)),innerCont);

		
		

		// This must come after btnNext is created, because adjustGrade calls btnNext.setEnabled;
		// it clears every box and leaves Next disabled.
		adjustGrade(null);

	}

	private void addSpacer(Container innerCont2) {
		Label lblSpacer = new Label(" ");
		lblSpacer.setUIID("TransparentLabel");
		// The label's preferred height is what a Spring of spacerHeight yields against the display
		// height.
		lblSpacer.setPreferredH(new Spring(0,spacerHeight).getLengthY(Display.getInstance().getDisplayHeight(), null));
		innerCont2.addComponent(lblSpacer);
	}

	private boolean isBasicMode()
	{
		return ageGradeSchool.isSelected();
	}
	
	public String getGradeString()
	{
		return gradeString;
	}
	

	// Selects only the given item (none when null) and enables Next if something is selected
	public final void adjustGrade(SolverCheckBox item)
	{
		// For example, clicking ageGrade9 sets gradeString to "9th grade", deselects the other ten
		// boxes, selects ageGrade9 and enables Next; a null item clears the grade and every box.
		if(item!=null)
		{
			gradeString = item.text;
		}
		else
		{
			gradeString=null;
		}
		boolean foundSomething = false;
		for(int i = 0,sz = innerCont.getComponentCount(); i < sz; i++)
		{
			Component c= innerCont.getComponentAt(i);
			if(c instanceof SolverCheckBox)
			{
				// Matching is by reference, and children that are not SolverCheckBox are skipped;
				// an item that is not in innerCont still sets gradeString but leaves Next
				// disabled.
				if(c!=item)
				{
					((SolverCheckBox)c).setSelected(false);
				}
				else
				{
					foundSomething = true;
					((SolverCheckBox)c).setSelected(true);
				}
			}
		}
		btnNext.setEnabled(foundSomething);
		repaint();
	}

	/**
	 * Replaces any earlier callback; passing null makes Next only save.
	 */
	public void setAfterNext(Runnable runnable) 
	{
		afterNext = runnable;

	}


}
