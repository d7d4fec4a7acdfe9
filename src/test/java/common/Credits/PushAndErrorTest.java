/*
 * Runs one app on the desktop platform with a recording server and feeds it pushes, mail,
 * push-registration callbacks and an EDT exception through the callbacks on AppRunner.app. It then
 * checks the popups, the balance and what reached the server. The tests share that app and run in
 * name order, so the balance carries over: 10 at the start, 15 and then 17 after the pushes, and
 * 37 after the mail adds 20. The push and mail helpers run each callback on the EDT and wait for
 * the EDT to finish, so the assertions see the result. The server starts before the app so that
 * activation.url already points at it.
 */
package common.Credits;

import static com.NorlaBex.General.UserSteps.balanceShown;
import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.message;
import static com.NorlaBex.General.UserSteps.pressNew;
import static com.NorlaBex.General.UserSteps.solve;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static com.NorlaBex.General.UserSteps.type;
import static com.NorlaBex.General.UserSteps.waitShown;
import static com.NorlaBex.General.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.EvraLio.MathSolver.MathSolverApp;
import com.EvraLio.MathSolver.SolverAdsManager;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.ui.Component;
import com.codename1.ui.Display;

import common.Mail.MailMessage;
import common.Management.TargetsManager;
import common.Popups.MessagePopup;

import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * What reaches the app from outside, with no skin (platform "win": the ads-by-default group, where
 * nobody is charged): pushes, the server's mail, push registration, an exception on the EDT; and
 * the ads the equations screen asks for, which this port never makes. The activation server is a
 * loopback one that keeps what the app sends.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushAndErrorTest {
	/**
	 * Receipts would be answered with "logged"; other requests get the server's fixed answers.
	 */
	static RecordingServer server = new RecordingServer("logged");
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		server.start();
		UserSteps.forgetSkin();
		form = AppRunner.start(false);
		// The balances below assume solves are free here, so the class stops at once if the
		// platform differs.
		assertEquals("win", Display.getInstance().getPlatformName());
	}

	@AfterClass
	public static void stopServer() {
		// No skin was set, so only the server needs stopping.
		server.stop();
	}

	@Test
	public void a_pushConditionWithCreditsGrantsThemOnce() throws Exception {
		assertEquals(10, BalanceManager.getCredits());
		// 10 + 5 = 15.
		push(condition("p1", 5, "Gift", "5 free credits!", null).toXML());
		MessagePopup said = waitShown(form, "messagePopup");
		assertEquals("Gift", title(said));
		assertEquals("5 free credits!", message(said));
		assertEquals(15, BalanceManager.getCredits());
		// The server should get a ranPush request that carries the id between bars.
		assertNotNull("the server is told", server.waitFor("ranPush:", "|p1|", 10000));
		tap((Component) field(said, "btnOK"));
		// With a null link, no browser dialog may appear.
		assertNull("a push without a link opens nothing", openDialog());
		assertEquals("then the balance", "You have 15 credits!", balanceShown(form));

		// The p1 id was already used, p2 names the group "zz", and the plain text is not a
		// condition; none of them may change the balance.
		push(condition("p1", 5, "Gift", "5 free credits!", null).toXML());
		push(condition("p2", 5, "Gift", "For another group", "zz").toXML());
		push("hello there");
		assertEquals("the same push again, another group's, and a text are dropped", 15, BalanceManager.getCredits());
		// A null field shows that no popup was made.
		assertNull(field(form, "messagePopup"));

		// With no title and no body, 15 + 2 = 17 shows only as the balance line.
		push(condition("p3", 2, null, null, null).toXML());
		assertEquals("no words: just the balance", "You have 17 credits!", balanceShown(form));
	}

	@Test
	public void b_adsAreAskedForOnReturnAndTheAppGoesOnWithoutOne() throws Exception {
		assertTrue("ads by default here", BalanceManager.isShowingAds());
		type(form, "2", "+", "3");
		solve(form);
		pressNew();
		// lastAdSolvedCount equal to the session's solve count shows that an ad was requested at
		// this solve.
		assertEquals("the first solve of the session asks for an ad",
				TargetsManager.getInstance().getSolvedInSession(), field(form, "lastAdSolvedCount"));
		assertSame(form, Display.getInstance().getCurrent());
		// Both afterAd flags stay false because no ad was ever shown.
		assertFalse(form.afterAd);
		assertFalse((Boolean) staticField(MathSolverApp.class, "afterAd"));
		assertNull("no AdMob on this port", SolverAdsManager.getInstance().initAdMob());
		assertNull("no publisher ad on this port", SolverAdsManager.getInstance().initPublisherAds());
		// Still 17: the solve was free.
		assertEquals(17, BalanceManager.getCredits());

		// "Become a Pro" buys the no-ads pack, which this platform's store has not
		tap(form.getCreditsBtn());
		CreditsPopupSolver pro = (CreditsPopupSolver) form.getCreditsPopup();
		// The port's store has no SKU for this pack, so the not-available popup is expected.
		tap(pro.btnPro);
		MessagePopup na = waitShown(form, "messagePopup");
		assertEquals("This item is not available", message(na));
		tap((Component) field(na, "btnOK"));
		// The failed purchase leaves ads on.
		assertTrue(BalanceManager.isShowingAds());
	}

	@Test
	public void c_exceptionOnTheEdtBringsTheUserBackToTheEquations() throws Exception {
		// Solving first moves the user off the equations screen, so the wait below sees a return
		// to it.
		type(form, "2", "+", "3");
		solve(form);
		// Queued with callSerially so that the EDT itself throws; the test expects the app to go
		// back to the equations screen, show a popup and report the error to the server.
		Display.getInstance().callSerially(new Runnable() {
			public void run() {
				throw new IllegalStateException("thrown on the EDT by a test");
			}
		});
		waitUntil("the equations screen", 10000, new UserSteps.Check() {
			public boolean holds() {
				return Display.getInstance().getCurrent() == form;
			}
		});
		MessagePopup sorry = waitShown(form, "messagePopup");
		assertEquals("Something bad happened", title(sorry));
		assertEquals("Sorry about that!", message(sorry));
		assertNotNull("the error is reported",
				server.waitFor("Exception:", "thrown on the EDT by a test", 10000));
		tap((Component) field(sorry, "btnOK"));
	}

	@Test
	public void d_mailReaderAppliesTheServersAnswers() throws Exception {
		MailMessage add20 = new MailMessage();
		add20.add20 = true;
		mail(add20);
		// 17 + 20 = 37.
		assertEquals(37, BalanceManager.getCredits());
		assertEquals("You have 37 credits!", balanceShown(form));

		MailMessage invite = new MailMessage();
		invite.message = "fbInvite: 1234";
		mail(invite);
		MessagePopup connected = waitShown(form, "messagePopup");
		assertEquals("A friend connected", title(connected));
		assertEquals("10 more friends to become a Pro!", message(connected));
		tap((Component) field(connected, "btnOK"));

		MailMessage pro = new MailMessage();
		pro.freeUser = true;
		pro.message = "Welcome, Pro!";
		pro.icon = MailMessage.Present;
		// freeUser is expected to give infinite credits and switch ads off.
		mail(pro);
		MessagePopup said = waitShown(form, "messagePopup");
		assertEquals("System message", title(said));
		assertEquals("Welcome, Pro!", message(said));
		assertTrue(BalanceManager.isInifiniteCredits());
		assertFalse("Pros are ads free", BalanceManager.isShowingAds());
		tap((Component) field(said, "btnOK"));
	}

	@Test
	public void e_pushRegistrationIsReported() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.registeredForPush("cn1-test-device");
				AppRunner.app.pushRegistrationError("no push service", 2);
			}
		});
		// An empty part matches any request with the prefix.
		assertNotNull(server.waitFor("RegDeviceKey:", "", 10000));
		assertNotNull(server.waitFor("pushRegistrationError:", "", 10000));
	}

	/**
	 * Builds a push condition; a null title, body or group is used to test a push without words or
	 * without a group.
	 */
	private static PushCondition condition(String id, int credits, String title, String body, String group) {
		PushCondition pc = new PushCondition();
		pc.msgID = id;
		pc.credits = credits;
		pc.title = title;
		pc.body = body;
		pc.group = group;
		return pc;
	}

	/** A push as the port hands it to the app's PushCallback. */
	private static void push(final String text) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.push(text);
			}
		});
		// Waits for the EDT to finish handling the push before the caller asserts.
		AppRunner.edtDone();
	}

	/** A signed message as Activator.getMail hands it to the app's mail reader. */
	private static void mail(final MailMessage m) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.onNewMail(m);
			}
		});
		AppRunner.edtDone();
	}

	/**
	 * A desktop dialog of the port (e.g. its "Error Launching Browser"), if one is showing once the
	 * EDT and then the desktop's event queue have run what they were given.
	 */
	private static JDialog openDialog() throws Exception {
		// Runs both queues first, so a dialog caused by the push would already be showing.
		AppRunner.edtAndDesktopDone();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				return (JDialog) w;
		return null;
	}

	/**
	 * Reads a private static field through reflection.
	 */
	private static Object staticField(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
