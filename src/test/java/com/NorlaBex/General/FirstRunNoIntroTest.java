/*
 * Takes a first run through the grade and study-day questions, then checks that no intro tutorial
 * starts and that a Yes/No welcome offers the first tutorial instead. Yes starts a demo that types
 * its example and points at its own Solve button. Solving and pressing New then shows the static
 * overlay and records in SolverDB that it was shown.
 */
package com.NorlaBex.General;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.find;
import static com.NorlaBex.General.UserSteps.message;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static com.NorlaBex.General.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.NorlaBex.Controls.PollRadioButton;
import com.NorlaBex.Forms.Pages.SolverCheckBox;
import com.NorlaBex.Tutorial.GreenTutorialButton;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.codename1.ui.Component;

import common.Database.SolverDB;
import common.Popups.YesNoPopup;

import org.junit.Test;

import testsupport.AppRunner;

/**
 * A first run in the group without the intro tutorial (the in-process port's group): the first
 * tutorial is offered with a Yes/No question, and coming back from its solution shows the static
 * "Change modes" overlay once.
 */
public class FirstRunNoIntroTest {

	@Test
	public void tutorialQuestionThenDemoThenStaticOverlayOnReturn() throws Exception {
		final EquationsForm form = AppRunner.start(true);
		// The grade question has to be on screen before it can be answered.
		UserSteps.waitGradeQuestion(form);
		// One grade and one study day are picked to get past both questions.
		tap(find(form.gradeQuestion, PollRadioButton.class, "7th grade"));
		tap((Component) field(form.gradeQuestion, "btnNext"));
		tap(find(form.weekQuestion, SolverCheckBox.class, "Monday"));
		tap((Component) field(form.weekQuestion, "btnNext"));

		assertNull("no intro tutorial in this group", form.introTutorial);
		YesNoPopup question = (YesNoPopup) field(form, "yesNoPopup");
		assertNotNull(question);
		assertEquals("Welcome!", title(question));
		assertTrue(message(question).startsWith("Start tutorial?"));
		tap((Component) field(question, "btnYes"));

		// the beginner example types itself, then points at Solve
		waitUntil("the demo to point at Solve", 30000, new UserSteps.Check() {
			public boolean holds() {
				// interactiveTutorialComp may still be null before the demo starts, so it is
				// checked before its solveBtn field is read.
				Component solve = form.interactiveTutorialComp == null ? null
						: (Component) field(form.interactiveTutorialComp, "solveBtn");
				return solve != null && solve.isVisible();
			}
		});
		assertTrue(form.interactiveTutorialComp instanceof MultilevelTutorial);
		// The demo's own Solve button is tapped, not the form's, and it leads to the solution
		// screen.
		tap((Component) field(form.interactiveTutorialComp, "solveBtn"));
		AppRunner.waitFor(SolutionForm.class, 30000);
		UserSteps.pressNew();
		assertTrue("the static overlay shows on the way back", form.equationsFormStaticTutorial.isVisible());
		// The shown flag is already stored in SolverDB by the time the overlay is visible.
		assertTrue(SolverDB.loadBooleanParam(SolverDB.staticTutorialShownParamName, false));
		// The overlay's green button closes it.
		tap(find(form.equationsFormStaticTutorial, GreenTutorialButton.class, null));
		assertFalse(form.equationsFormStaticTutorial.isVisible());
	}
}
