/*
 * Runs the rate, message, Yes/No, notification, masters and failed popups against one
 * EquationsForm started once for the class, opening each through the side menu or a form method
 * called on the EDT and tapping it through PopupDriver. Outcomes are read from three static lists:
 * the callback names in ran, the links the recording port noted in executed, and the components it
 * was asked to redraw in repainted. Tests sharing one form and these lists clear each list they
 * read before use, so entries left by an earlier test don't count.
 */
package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Forms.FailedPopup;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.MastersPopup;
import com.codename1.ui.Component;
import com.codename1.ui.Label;

import common.Controls.FiveStarsCtrl;
import common.Mail.enumMsgIcon;
import common.Popups.MessagePopup;
import common.Popups.YesNoPopup;
import testsupport.CN1;

/**
 * The rate popup (stars, then the store or feedback), the notification toast, the message and
 * Yes/No popups the flows show, and the masters popup.
 */
public class PopupsTest {
	static EquationsForm form;
	/**
	 * Labels of the callbacks that have run, in the order they ran; tests compare its toString,
	 * e.g. "[onOK, after]".
	 */
	static final List<String> ran = new ArrayList<String>();

	@BeforeClass
	public static void startApp() throws Exception {
		form = start(false);
	}

	/**
	 * Returns a callback that only appends its label to ran, so a popup's callbacks can be told
	 * apart by what was added.
	 */
	static Runnable note(final String what) {
		return new Runnable() {
			public void run() {
				ran.add(what);
			}
		};
	}

	/** A tap on the k-th star as drawn (five stars centred in the control). */
	static void tapStar(final FiveStarsCtrl stars, final int k) throws Exception {
		// The press and release go to the form at a computed point, so whatever is on top there
		// gets the tap.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				int w = stars.getWidth() / 6;
				// Five stars of width w = width/6 sit in a centred row starting at centre - 5w/2;
				// star k's centre is (k-1)w + w/2 further on. For width 300: w = 50, row starts 25
				// from the left, and star 5 lands at x + 250.
				int x = stars.getAbsoluteX() + stars.getWidth() / 2 - 5 * w / 2 + (k - 1) * w + w / 2;
				int y = stars.getAbsoluteY() + stars.getHeight() / 2;
				stars.getComponentForm().pointerPressed(x, y);
				stars.getComponentForm().pointerReleased(x, y);
			}
		});
	}

	/**
	 * Opens Rate from the menu, taps star k and OK, checks that the rate popup is gone, and
	 * returns the message popup after checking its title and text, leaving its OK to the caller.
	 */
	static MessagePopup rate(int k, String title, String message) throws Exception {
		menu(form, "mebRate");
		SolverRatePopup rate = waitShown(form, SolverRatePopup.class);
		FiveStarsCtrl stars = field(rate, "fiver");
		tapStar(stars, k);
		assertEquals(k, stars.getScore());
		tap((Component) field(rate, "btnOK"));
		assertFalse(shown(rate));
		MessagePopup msg = waitShown(form, MessagePopup.class);
		assertEquals(title, field(msg, "title"));
		assertEquals(message, field(msg, "message"));
		return msg;
	}

	@Test
	public void rateFiveStarsGoesToTheStoreFewerToFeedback() throws Exception {
		// Cleared first so that index 0 is the store link and the size counts only this test's
		// calls.
		executed.clear();
		MessagePopup msg = rate(5, "Awesome!", "Go to the store?");
		tap((Component) field(msg, "btnOK"));
		assertEquals(1, executed.size());
		// Not Android: the store's review page for a tablet or for a phone, as the host says.
		common.Management.AppInfo info = common.Management.AppInfo.getInstance();
		// The expected link is picked by whether the host reports a tablet.
		assertEquals(com.codename1.ui.Display.getInstance().isTablet() ? info.getRateiPadLink() : info.getRateiPhoneLink(),
				executed.get(0));
		assertTrue(executed.get(0).contains("itunes.apple.com/"));

		msg = rate(2, "Thank you!", "Give us feedback?");
		tap((Component) field(msg, "btnOK"));
		// The feedback OK adds exactly one more entry, so the mailto link is at index 1.
		assertEquals(2, executed.size());
		assertTrue(executed.get(1), executed.get(1).startsWith("mailto:support@mathapp.example"));
	}

	@Test
	public void messagePopupOkRunsBothCallbacksCloseOnlyTheLast() throws Exception {
		ran.clear();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				form.showMessagePopup("Great news!", "You got 10 free credits!", enumMsgIcon.Present, true,
						note("onOK"), note("after"));
			}
		});
		MessagePopup msg = waitShown(form, MessagePopup.class);
		tap((Component) field(msg, "btnOK"));
		assertFalse(shown(msg));
		assertEquals("[onOK, after]", ran.toString());

		ran.clear();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				form.showMessagePopup("Sorry...", "Credit already used", enumMsgIcon.VirgilDisappointed, true,
						note("onOK"), note("after"));
			}
		});
		msg = waitShown(form, MessagePopup.class);
		// Close runs only the second callback, so ran reads "[after]".
		tap((Component) field(msg, "btnClose"));
		assertFalse(shown(msg));
		assertEquals("[after]", ran.toString());
	}

	static YesNoPopup yesNo(final String message) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				form.showYesNoPopup("Welcome!", message, enumMsgIcon.Virgil, note("yes"), note("no"), note("timeout"));
			}
		});
		return waitShown(form, YesNoPopup.class);
	}

	@Test
	public void yesNoPopupAnswersAndTimesOut() throws Exception {
		ran.clear();
		YesNoPopup p = yesNo("Get more?");
		tap((Component) field(p, "btnYes"));
		assertFalse(shown(p));
		p = yesNo("Get more?");
		tap((Component) field(p, "btnNo"));
		assertFalse(shown(p));
		assertEquals("[yes, no]", ran.toString());

		// A "<time>" message counts down from 5 and then closes by itself.
		ran.clear();
		// Only the third callback, the timeout one, is expected to run; the 10 s wait leaves room
		// for the 5 s countdown.
		final YesNoPopup timed = yesNo("Start tutorial?\n Starting in <time>!");
		waitUntil("timeout", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !isShown(timed);
			}
		});
		assertEquals("[timeout]", ran.toString());
	}

	@Test
	public void notificationToastShowsTwoLinesThenFades() throws Exception {
		// Taken before the toast is requested, so the 2000 ms check covers the span from request
		// to fade.
		long shownAt = System.currentTimeMillis();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				form.showNotificationPopup("Not supported yet", "Too complicated");
			}
		});
		final NotificationPopup toast = waitShown(form, NotificationPopup.class);
		assertEquals("Not supported yet", ((Label) field(toast, "lbl1")).getText());
		assertEquals("Too complicated", ((Label) field(toast, "lbl2")).getText());
		waitUntil("toast to fade", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return !isShown(toast);
			}
		});
		assertTrue("gone before its time", System.currentTimeMillis() - shownAt >= 2000);
	}

	/** OK (to the interactive form and its tutorial) is InteractiveFormTest's; here: on screen, close. */
	@Test
	public void mastersPopupShowsAndCloses() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				form.showMastersPopup();
			}
		});
		MastersPopup masters = waitShown(form, MastersPopup.class);
		assertTrue(shown(imageButton(masters, "Ok_button")));
		closeRedrawsTheForm(imageButton(masters, "close-button"));
		assertFalse(shown(masters));
		assertSame(form, com.codename1.ui.Display.getInstance().getCurrent());
	}

	/** Closing a popup has the form redrawn, so that the popup leaves the screen. */
	static void closeRedrawsTheForm(Component close) throws Exception {
		// Cleared so that a form entry can only come from a repaint asked for after this tap.
		repainted.clear();
		tap(close);
		assertTrue("the form is redrawn", repainted.contains(form));
	}

	@Test
	public void failedPopupOkLeavesTheScreen() throws Exception {
		// The test relies on this pair of equations, x=1 then x=2, bringing up the FailedPopup
		// when solved.
		keys(form, "x", "=", "1", "Enter", "x", "=", "2", "solve");
		FailedPopup failed = waitShown(form, FailedPopup.class);
		closeRedrawsTheForm((Component) field(failed, "btnOK"));
		assertFalse(shown(failed));
	}
}
