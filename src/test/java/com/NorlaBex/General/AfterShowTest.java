/*
 * Starts the app once with a stored pair that seeds the rate prompt, then checks what the
 * equations screen brings up after a user returns from a solution. The five tests run in name
 * order (a to e) and share the static app and form. Each one leaves the screen as the next
 * expects: a and b close their popups, c waits for its notice to fade, and the solves in a, b and
 * c make the four that d counts on. Popups and controls are private fields, read with
 * UserSteps.field and pressed with tap.
 */
package com.NorlaBex.General;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.find;
import static com.NorlaBex.General.UserSteps.message;
import static com.NorlaBex.General.UserSteps.pressNew;
import static com.NorlaBex.General.UserSteps.solve;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static com.NorlaBex.General.UserSteps.type;
import static com.NorlaBex.General.UserSteps.waitForYesNo;
import static com.NorlaBex.General.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.EvraLio.MathSolver.MathSolverApp;
import com.NorlaBex.Controls.WorksheetEntryButton;
import com.NorlaBex.Popups.SolverRatePopup;
import com.codename1.ui.Component;
import com.codename1.ui.Display;

import common.Credits.BalanceManager;
import common.Management.TargetsManager;
import common.Popups.MessagePopup;
import common.Popups.YesNoPopup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * What the equations screen brings up by itself when a user comes back to it from a solution, in
 * the iPhone skin (a credits user), on one running app: the rate prompt, the worksheet again, a
 * coin link's answer, the reward when the progress bar fills, the "few credits left" nag.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AfterShowTest {
	/**
	 * Set once in startApp. openedByLink stops and starts this same instance rather than making a
	 * new one.
	 */
	static MathSolverApp app;
	/**
	 * openedByLink waits for the equations screen but does not reassign this field, so every test
	 * keeps the form first returned.
	 */
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		// The skin is chosen before the app starts and cleared in cleanUp, so later test classes
		// do not inherit it.
		UserSteps.useIPhoneSkin();
		// one problem short of the rate prompt
		app = UserSteps.startAfterEarlierRun(new String[][] {
				{ "RatedBuild", "<RatedBuild>none</RatedBuild><counter>1</counter><asked>0</asked>" } },
				SolverState.EQUATIONS_FORM, "");
		form = AppRunner.waitForEquations(30000);
	}

	@AfterClass
	public static void cleanUp() {
		UserSteps.forgetSkin();
	}

	/** Solves 2+3 with the keypad, then New: back on the equations screen. */
	private static void solveAndComeBack() throws Exception {
		// Each call is one more solved problem, so the progress value checked in d depends on how
		// many times this has run.
		type(form, "2", "+", "3");
		solve(form);
		pressNew();
	}

	@Test
	public void a_ratePromptWhenItsTimeHasCome() throws Exception {
		solveAndComeBack();
		// Polls for up to 10 s because the prompt comes after the return. The instanceof check
		// also rejects a null field.
		waitUntil("the rate prompt", 10000, new UserSteps.Check() {
			public boolean holds() {
				Component rate = (Component) field(form, "ratePopup");
				return rate instanceof SolverRatePopup && rate.isVisible();
			}
		});
		// Closes the prompt so it does not cover the menu button that b taps next.
		tap((Component) field(field(form, "ratePopup"), "btnClose"));
	}

	@Test
	public void b_worksheetOpensAgainAfterOneOfItsProblems() throws Exception {
		tap((Component) field(form, "menuBtn"));
		tap((Component) field(form.getSideMenuCtrl(), "mebWorksheet"));
		Component sheet = (Component) field(form, "worksheetPopup");
		assertTrue(sheet.isVisible());
		// Opening one of the sheet's problems solves it, which adds one to the count d checks.
		tap(find((com.codename1.ui.Container) sheet, WorksheetEntryButton.class, null));
		AppRunner.waitFor(SolutionForm.class, 30000);
		pressNew();
		final Component shownSheet = sheet;
		waitUntil("the worksheet back", 10000, new UserSteps.Check() {
			public boolean holds() {
				// Requires the same popup instance back in the form's popup container, so a newly
				// built sheet would not pass.
				return form.popupsCont.contains(shownSheet) && shownSheet.isVisible();
			}
		});
		tap((Component) field(sheet, "btnClose"));
	}

	@Test
	public void c_coinLinkIsRedeemedOnTheNextReturn() throws Exception {
		// The link restarts the app with a coin argument. The test expects its answer only after
		// the next return from a solution, hence the solve that follows.
		openedByLink("mathsolver://coins/Fail");
		solveAndComeBack();
		waitUntil("the coin's answer", 10000, new UserSteps.Check() {
			public boolean holds() {
				MessagePopup m = (MessagePopup) field(form, "messagePopup");
				return m != null && m.isVisible();
			}
		});
		MessagePopup used = (MessagePopup) field(form, "messagePopup");
		assertEquals("Sorry...", title(used));
		assertEquals("Credit already used", message(used));
		tap((Component) field(used, "btnOK"));

		openedByLink("mathsolver://coins/Error");
		solveAndComeBack();
		// A failing coin request asks to retry. Yes brings the same question back, and No gives
		// up.
		YesNoPopup retry = waitForYesNo(form);
		assertEquals("Error getting credit. Retry?", message(retry));
		tap((Component) field(retry, "btnYes"));
		YesNoPopup again = waitForYesNo(form);
		assertEquals("Error getting credit. Retry?", message(again));
		tap((Component) field(again, "btnNo"));
		// Waits for the notification popup to hide, so nothing from the coin requests is left on
		// screen when d starts.
		waitUntil("the \"Grabbing coin\" notice to fade", 10000, new UserSteps.Check() {
			public boolean holds() {
				return !form.notificationPopup.isVisible();
			}
		});
	}

	@Test
	public void d_fifthSolveCompletesTheGoalForThreeCredits() throws Exception {
		// a, b and c solved one, one and two problems, which gives this four. The fifth solve
		// fills the bar.
		assertEquals("four solved so far", 4, TargetsManager.getInstance().getProgressBarVal());
		solveAndComeBack();
		waitUntil("the goal's reward", 10000, new UserSteps.Check() {
			public boolean holds() {
				MessagePopup m = (MessagePopup) field(form, "messagePopup");
				return m != null && m.isVisible();
			}
		});
		MessagePopup reward = (MessagePopup) field(form, "messagePopup");
		assertEquals("Awesome!", title(reward));
		assertEquals("You got 3 free credits!", message(reward));
		// Read before OK, because the three credits are added when OK is tapped, as the next check
		// shows.
		final int before = BalanceManager.getCredits();
		tap((Component) field(reward, "btnOK"));
		assertEquals(before + 3, BalanceManager.getCredits());
		// The last entry of the button's values array is the figure its count ends on.
		String[] counted = (String[]) field(form.getCreditsBtn(), "values");
		assertEquals(Integer.toString(before + 3), counted[counted.length - 1]);
		assertEquals("the bar starts over", 0, TargetsManager.getInstance().getProgressBarVal());
		waitUntil("the counter to reach the balance", 10000, new UserSteps.Check() {
			public boolean holds() {
				return field(form.getCreditsBtn(), "motion") == null;
			}
		});
	}

	@Test
	public void e_fewCreditsLeftNagOffersMore() throws Exception {
		// Spends credits on the EDT until 7 remain and leaves a lower balance as is. The nag's
		// title expects 6 after the solve below.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				while (BalanceManager.getCredits() > 7)
					BalanceManager.useCredit();
			}
		});
		solveAndComeBack();
		YesNoPopup nag = waitForYesNo(form);
		assertEquals("Only 6 credits left", title(nag));
		assertEquals("Get more?", message(nag));
		tap((Component) field(nag, "btnYes"));
		assertTrue("Yes opens the credits popup", ((Component) field(form, "creditsPopup")).isVisible());
	}

	/** The simulator's Send App Argument: the port pauses the app, sets the argument and resumes it. */
	private static void openedByLink(final String url) throws Exception {
		// Stop, set AppArg, then start, all on the EDT, so start reads the new argument.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				app.stop();
				Display.getInstance().setProperty("AppArg", url);
				app.start();
			}
		});
		AppRunner.waitForEquations(20000);
	}
}
