package com.NorlaBex.Forms;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.UserSteps;

import testsupport.AppRunner;

/**
 * A fresh install in the iPhone skin (platform "ios", the onboarding group) shows the three
 * onboarding pages after the splash; Next, Next and "Let's go!" lead to the equations screen's
 * grade question. Skip on the first page is the shared first-run step
 * (UserSteps.startFirstRunSkippingOnBoarding).
 */
public class OnBoardingTest {

	@AfterClass
	public static void cleanUp() {
		// Undoes useIPhoneSkin so later classes do not start in the iPhone skin.
		UserSteps.forgetSkin();
	}

	@Test
	public void nextThroughThePagesLeadsToTheGradeQuestion() throws Exception {
		UserSteps.useIPhoneSkin();
		AppRunner.launch(true);
		final OnBoardingForm f = (OnBoardingForm) AppRunner.waitFor(OnBoardingForm.class, 30000);
		// Pages are numbered 0 to 2. Each Next moves to the page numbered "page". The wait also
		// needs that tab slid in to x 0, so the next tap lands on a settled page.
		for (final int page : new int[] { 1, 2 }) {
			UserSteps.tap(f.btnNext);
			UserSteps.waitUntil("page " + (page + 1), 10000, new UserSteps.Check() {
				public boolean holds() {
					return f.tabs.getSelectedIndex() == page && f.tabs.getSelectedComponent().getX() == 0;
				}
			});
		}
		// On the last page the Next button reads "Let's go!".
		assertEquals("Let's go!", f.btnNext.getText());
		UserSteps.tap(f.btnNext);
		UserSteps.waitGradeQuestion(AppRunner.waitForEquations(30000));
	}
}
