/*
 * Drives a fresh install from onboarding through the first-run questions and checks that skipping
 * the intro tutorial still ends in the gift. Picking elementary school must set the basic level,
 * with no Solve button and a three-step intro. Skipping at the first step must bring up the same
 * gift popup that finishing does, and its OK stores the gift flag in the database.
 */
package com.NorlaBex.General;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.find;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.NorlaBex.Controls.PollRadioButton;
import com.NorlaBex.Forms.Pages.SolverCheckBox;
import com.NorlaBex.Tutorial.SkipButton;
import com.codename1.ui.Button;
import com.codename1.ui.Component;

import common.Database.SolverDB;
import common.Popups.MessagePopup;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * A first run in the iPhone skin by a pupil in elementary school, who skips the intro tutorial at
 * its first step.
 */
public class IntroSkipTest {

	/**
	 * startFirstRunSkippingOnBoarding sets the iPhone skin, which the port keeps in its
	 * preferences. Removing it after the class keeps later test classes from starting in that
	 * skin.
	 */
	@AfterClass
	public static void cleanUp() {
		UserSteps.forgetSkin();
	}

	@Test
	public void elementaryPupilGetsBasicMathAndSkippingTheIntroLeadsToTheGift() throws Exception {
		EquationsForm form = UserSteps.startFirstRunSkippingOnBoarding();
		// find matches a PollRadioButton by the text it paints itself (textOf), so the grade is
		// picked by its label and not by its position.
		tap(find(form.gradeQuestion, PollRadioButton.class, "Elementary school"));
		tap((Component) field(form.gradeQuestion, "btnNext"));
		assertEquals("Level: Basic Math", ((Button) field(form, "lblLevel")).getText());
		assertTrue(form.getBasicMode());
		// On the basic level the "=" key solves, so the Solve button stays hidden.
		assertFalse("basic level has no Solve button: \"=\" solves", ((Component) field(form, "btnSolve")).isVisible());
		tap(find(form.weekQuestion, SolverCheckBox.class, "Tuesday"));
		tap((Component) field(form.weekQuestion, "btnNext"));

		assertNotNull(form.introTutorial);
		// Three steps, because the basic level leaves out the keyboard step.
		assertEquals("basic level: no keyboard step", 3, ((Object[]) field(form.introTutorial, "introSteps")).length);
		// A null text matches any SkipButton: the first one found depth first.
		tap(find(form.introTutorial, SkipButton.class, null));

		assertNull(form.introTutorial);
		MessagePopup gift = (MessagePopup) field(form, "messagePopup");
		assertNotNull("skipping ends the intro as finishing does: the gift follows", gift);
		assertTrue(gift.isVisible());
		assertEquals("Great news!", title(gift));
		tap((Component) field(gift, "btnOK"));
		// The default is false, so this passes only if OK saved the parameter.
		assertTrue(SolverDB.loadBooleanParam(SolverDB.hasGift10ParamName, false));
	}
}
