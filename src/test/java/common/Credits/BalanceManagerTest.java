package common.Credits;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.message;
import static com.NorlaBex.General.UserSteps.pressNew;
import static com.NorlaBex.General.UserSteps.solve;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static com.NorlaBex.General.UserSteps.type;
import static com.NorlaBex.General.UserSteps.waitForYesNo;
import static com.NorlaBex.General.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.General.SolverState;
import com.NorlaBex.General.UserSteps;
import com.codename1.ui.Component;
import com.codename1.ui.Display;

import common.Database.SolverDB;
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
 * The credits economy on one running app in the iPhone skin (platform "ios"), where every solve
 * costs a credit: the nag, the last credit, the out-of-credits path to ads, the ads choice, and the
 * balance kept over a restart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BalanceManagerTest {
	/**
	 * The equations screen of the running app, used by every test; after e restarts the app, this
	 * field still holds the old screen.
	 */
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		// Set before the app is started, and undone in cleanUp so that classes run later in the
		// same JVM start without it.
		UserSteps.useIPhoneSkin();
		// 25 solved earlier: the next goal (35) is out of reach here; the rate prompt far away
		UserSteps.startAfterEarlierRun(new String[][] {
				{ SolverDB.solveCountParamName, "25" },
				{ "RatedBuild", "<RatedBuild>none</RatedBuild><counter>100</counter><asked>0</asked>" } },
				SolverState.EQUATIONS_FORM, "");
		// Waits up to 30 seconds for the equations screen to come up.
		form = AppRunner.waitForEquations(30000);
	}

	@AfterClass
	public static void cleanUp() {
		// Clears the skin for any test class that runs after this one.
		UserSteps.forgetSkin();
	}

	@Test
	public void a_nagAtSixComesAgainAtFour() throws Exception {
		// One solve from 7 leaves 6, the count whose nag is checked below.
		spendDownTo(7);
		solveAndComeBack();
		YesNoPopup six = waitForYesNo(form);
		assertEquals("Only 6 credits left", title(six));
		tap((Component) field(six, "btnNo"));
		solveAndComeBack(); // 5: right after a "no", nothing is offered
		// 5 to 4: the nag is offered again.
		solveAndComeBack();
		YesNoPopup four = waitForYesNo(form);
		assertEquals("Only 4 credits left", title(four));
		assertEquals("Get more?", message(four));
		// Declining leaves the balance at 4; test b spends it further down.
		tap((Component) field(four, "btnNo"));
	}

	@Test
	public void b_lastCreditPaysOneSolveThenTheSolveAsksForCredits() throws Exception {
		// At 1, the next solve uses the last credit.
		spendDownTo(1);
		type(form, "2", "+", "3");
		solve(form);
		// The charge can land after solve returns, so this polls for up to 10 seconds until the
		// balance reads zero.
		waitUntil("the solve's charge", 10000, new UserSteps.Check() {
			public boolean holds() {
				return BalanceManager.getCredits() == 0;
			}
		});
		pressNew();

		type(form, "2", "+", "3");
		// At zero, tapping Solve is expected to open the credits popup instead of solving, so the
		// tap is made directly and the popup is polled for.
		tap((Component) field(form, "btnSolve"));
		waitUntil("at zero the credits popup opens", 10000, new UserSteps.Check() {
			public boolean holds() {
				return form.getCreditsPopup() != null && form.getCreditsPopup().isVisible();
			}
		});
		CreditsPopupSolver credits = (CreditsPopupSolver) form.getCreditsPopup();
		assertEquals("Out of credits!", credits.lblTitle.getText());
		assertEquals("You have 0 credits", credits.lblFooter.getText());
		// The equations screen is still current, so no solution was shown.
		assertSame("nothing solved", form, Display.getInstance().getCurrent());
		assertEquals(0, BalanceManager.getCredits());
	}

	@Test
	public void c_closingAtZeroOffersAdsAndThenSolvesAreFree() throws Exception {
		// Relies on b having left this popup open.
		CreditsPopupSolver credits = (CreditsPopupSolver) form.getCreditsPopup();
		tap(credits.btnClose);
		YesNoPopup offer = waitForYesNo(form);
		assertEquals("Out of credits", title(offer));
		assertEquals("Start showing Ads?", message(offer));
		// Saying yes turns ads on, and the confirmation is read from the form's messagePopup field
		// right after the tap.
		tap((Component) field(offer, "btnYes"));
		MessagePopup ok = (MessagePopup) field(form, "messagePopup");
		assertEquals("Free solving!", message(ok));
		assertTrue(BalanceManager.isShowingAds());
		tap((Component) field(ok, "btnOK"));

		solve(form); // the 2+3 still on the board
		// With ads on, the solve leaves the balance at 0.
		assertEquals("ads pay for it", 0, BalanceManager.getCredits());
		pressNew();
	}

	@Test
	public void d_showAdsCheckBoxSwitchesAdsOffAndOn() throws Exception {
		// Carries the results out of the EDT job: index 0 after the first click, index 1 after the
		// second.
		final boolean[] showing = new boolean[2];
		CN1.onEdt(new CN1.Job() {
			public void run() {
				ShowAdsCheckBox box = new ShowAdsCheckBox();
				// pressed then released makes one click; ads were on from c, so the first click
				// turns them off and the second turns them back on.
				box.pressed();
				box.released();
				showing[0] = BalanceManager.isShowingAds();
				box.pressed();
				box.released();
				showing[1] = BalanceManager.isShowingAds();
			}
		});
		assertFalse(showing[0]);
		assertTrue(showing[1]);
	}

	@Test
	public void e_balanceAndAdsChoiceSurviveARestart() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// 0 + 20 = 20, the balance checked after the restart.
				BalanceManager.add20Credits();
				// the app's own restart (as a change of test group makes it): the balance is read
				// again from the database and the forms are made anew
				CreditsCallbackManager.getInstance().restartForms();
				CreditsCallbackManager.getInstance().showHomeForm();
			}
		});
		// The equations screen that the restart made, final so the Check below can compare against
		// it.
		final Object after = SolverAppManager.getInstance().equationsForm;
		assertNotSame(form, after);
		waitUntil("the new equations screen", 20000, new UserSteps.Check() {
			public boolean holds() {
				return Display.getInstance().getCurrent() == after;
			}
		});
		// The 20 credits and the ads choice from c and d were both read back from storage.
		assertEquals(20, BalanceManager.getCredits());
		assertTrue(BalanceManager.isShowingAds());
	}

	/**
	 * Uses one credit at a time on the EDT until the balance is at most the target; a balance
	 * already at or below it is left as it is.
	 */
	private static void spendDownTo(final int credits) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				while (BalanceManager.getCredits() > credits)
					BalanceManager.useCredit();
			}
		});
	}

	/** Solves 2+3 with the keypad, then New: back on the equations screen. */
	private static void solveAndComeBack() throws Exception {
		// On this platform each call costs one credit unless ads are on.
		type(form, "2", "+", "3");
		solve(form);
		pressNew();
	}
}
