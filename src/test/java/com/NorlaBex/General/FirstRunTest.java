/*
 * Takes a fresh install through its first run in three ordered tests that share the static form. a
 * answers the grade and study-day questions and checks what is saved. b steps through the intro
 * tutorial that follows. c takes the credits gift and waits for the examples offered to an idle
 * user. Name ordering keeps a, b and c in sequence, since each starts where the one before left
 * the screen.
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

import com.NorlaBex.Controls.NextButton;
import com.NorlaBex.Controls.PollRadioButton;
import com.NorlaBex.Forms.Pages.SolverCheckBox;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Label;

import common.Controls.ImageButton;
import common.Credits.BalanceManager;
import common.Database.SolverDB;
import common.Popups.MessagePopup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A fresh install in the simulator's iPhone skin, past the onboarding pages (skip), taken through
 * its first run in order: grade and study days, the intro tutorial, then the 10-credit gift and
 * the examples offered to a user who types nothing.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstRunTest {
	static EquationsForm form;

	@BeforeClass
	public static void freshInstall() throws Exception {
		// Returns the equations screen once onboarding is skipped. cleanUp clears the skin
		// afterwards.
		form = UserSteps.startFirstRunSkippingOnBoarding();
	}

	@AfterClass
	public static void cleanUp() {
		UserSteps.forgetSkin();
	}

	@Test
	public void a_gradeAndStudyDaysAreAskedAndSaved() throws Exception {
		assertNotNull("grade question on the first show", form.gradeQuestion);
		assertNotNull(find(form.gradeQuestion, Label.class, "What grade are you in?"));
		Button next = (Button) field(form.gradeQuestion, "btnNext");
		// Next stays disabled until a grade is picked, so the grade tap must come first.
		assertFalse("Next waits for a grade", next.isEnabled());
		tap(find(form.gradeQuestion, PollRadioButton.class, "8th grade"));
		tap(next);

		assertEquals("8th grade", SolverDB.loadParam("grade"));
		// Choosing 8th grade sets the level to Algebra, and b's step count assumes that level.
		assertEquals("Level: Algebra", ((Button) field(form, "lblLevel")).getText());
		assertNull(form.gradeQuestion);
		assertNotNull("week question follows", form.weekQuestion);
		tap(find(form.weekQuestion, SolverCheckBox.class, "Monday"));
		tap(find(form.weekQuestion, SolverCheckBox.class, "Wednesday"));
		tap((Component) field(form.weekQuestion, "btnNext"));

		// The week answer sets the week flag and stores the days, and the first-run flag now reads
		// false.
		assertTrue(SolverDB.loadBooleanParam(SolverDB.hasWeekParamName, false));
		assertNotNull(SolverDB.loadParam("week"));
		assertNull(form.weekQuestion);
		assertFalse(SolverDB.loadBooleanParam(SolverDB.firstRunParamName, true));
	}

	@Test
	public void b_introTutorialWalksModesKeyboardAndMenu() throws Exception {
		assertNotNull("intro tutorial starts the first tutorial", form.introTutorial);
		// introSteps is private and read through field. Its length of 4 matches the Algebra level
		// set in a.
		Object[] steps = (Object[]) field(form.introTutorial, "introSteps");
		assertEquals("algebra level: modes, close, keyboard, examples", 4, steps.length);

		// step 1: tap the highlighted corner -> the mode chooser
		tap((Component) field(steps[0], "btn"));
		assertNotNull(form.getPageFlipper());
		assertTrue(form.getPageFlipper().isVisible());
		// step 2: close the chooser with its X
		tap(find(form.getPageFlipper(), ImageButton.class, null));
		// The chooser's X takes the flipper out of mainCont rather than only hiding it.
		assertFalse(form.mainCont.contains(form.getPageFlipper()));
		// step 3: the keyboard pages change by themselves; Next shows after the first change
		waitUntil("Next on the keyboard step", 5000, new UserSteps.Check() {
			public boolean holds() {
				// Next is looked up on every poll, because it is absent or hidden until the
				// keyboard pages have changed once.
				NextButton n = find(form.introTutorial, NextButton.class, null);
				return n != null && n.isVisible();
			}
		});
		tap(find(form.introTutorial, NextButton.class, null));
		// step 4: the side menu opens on Examples
		assertTrue(form.isMenuOpen());
		// The second Next ends the intro. The wait below sees introTutorial cleared, and the check
		// after it sees the side menu closed.
		tap(find(form.introTutorial, NextButton.class, null));
		waitUntil("the intro to end", 5000, new UserSteps.Check() {
			public boolean holds() {
				return form.introTutorial == null;
			}
		});
		assertFalse(form.isMenuOpen());
	}

	@Test
	public void c_giftOfTenCreditsCountsUpThenExamplesAreOffered() throws Exception {
		// The gift popup is already up when c starts, shown after the intro ended.
		MessagePopup gift = (MessagePopup) field(form, "messagePopup");
		assertNotNull("the gift follows the intro", gift);
		assertEquals("Great news!", title(gift));
		assertEquals("You got 10 free credits!", message(gift));
		tap((Component) field(gift, "btnOK"));

		assertTrue(SolverDB.loadBooleanParam(SolverDB.hasGift10ParamName, false));
		final Object credits = form.getCreditsBtn();
		// values holds the figures the credits button counts through, here from 0 up to the new
		// balance of 10.
		String[] counted = (String[]) field(credits, "values");
		assertEquals("0", counted[0]);
		assertEquals("10", counted[counted.length - 1]);
		// A null motion means the count has finished, so the balance text can be checked.
		waitUntil("the counter to reach the balance", 10000, new UserSteps.Check() {
			public boolean holds() {
				return field(credits, "motion") == null;
			}
		});
		assertEquals("10", BalanceManager.getCreditsText());

		// nothing typed for 7 s: the examples list is offered
		waitUntil("examples for an idle user", 10000, new UserSteps.Check() {
			public boolean holds() {
				// Allows 10 s because the examples list is offered only after 7 s with nothing
				// typed.
				return form.interactiveTutorialComp instanceof MultilevelTutorial && form.interactiveTutorialComp.isVisible();
			}
		});
		assertEquals("Examples:", ((Label) field(form.interactiveTutorialComp, "lblTitle")).getText());
	}
}
