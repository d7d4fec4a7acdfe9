package common.Credits;

import static com.NorlaBex.General.UserSteps.balanceShown;
import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.message;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.title;
import static com.NorlaBex.General.UserSteps.waitShown;
import static com.NorlaBex.General.UserSteps.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.impl.CodenameOneImplementation;
import com.codename1.ui.Button;
import com.codename1.ui.Component;
import com.codename1.ui.Display;

import common.Popups.MessagePopup;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Purchases in the iPhone skin (platform "ios", the iOS SKUs): each buy button asks the port's
 * store, which asks the user (answered "no" here, as the purchase check stays in force); the
 * store's callbacks reach the balance and show it or the failed popup; a receipt the server calls
 * forged takes the purchase back. The activation server here is a loopback one that calls every
 * receipt forged.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseFlowTest {
	/**
	 * Every receipt gets this reply, which the app takes as forged (test c_).
	 */
	static RecordingServer server = new RecordingServer("hacker!");
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		server.start();
		UserSteps.useIPhoneSkin();
		form = AppRunner.start(false);
		// the simulator's launcher hands the store an app that is its PurchaseCallback; so here
		CodenameOneImplementation.setPurchaseCallback(AppRunner.app);
	}

	@AfterClass
	public static void cleanUp() {
		UserSteps.forgetSkin();
		server.stop();
	}

	@Test
	public void a_eachBuyButtonAsksTheStoreAndNoLeavesTheCredits() throws Exception {
		// Each row holds the button field, the SKU the store must be asked about, and the failure
		// message for that kind of product.
		String[][] buttons = { { "btnBeginner", "BeginnersPack10", "Purchase failed" },
				{ "btnValue", "ValuePack50", "Purchase failed" },
				{ "btnMonthly", "MonthlyAutoSubscription", "Subscription failed" } };
		for (String[] b : buttons) {
			CreditsPopupSolver popup = openCreditsPopup();
			tap((Component) field(popup, b[0]));
			// Answering no makes the store report a failure, so the starting 10 credits stay.
			String asked = answerStore(JOptionPane.NO_OPTION);
			// The question names the SKU after " of " or " to ", depending on whether the product
			// is a purchase or a subscription.
			assertTrue(asked, asked.contains(" of " + b[1]) || asked.contains(" to " + b[1]));
			MessagePopup failed = waitShown(form, "purchaseFailedPopup");
			assertEquals("Purchase failed!", title(failed));
			assertEquals(b[2], message(failed));
			assertEquals(10, BalanceManager.getCredits());
			assertFalse(BalanceManager.isSubscriptionActive(false));
			tap((Component) field(failed, "btnOK"));
		}

		// Lifetime is offered where there is no subscription; the same store question
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Button lifetime = new LifetimeButton();
				lifetime.pressed();
				lifetime.released();
			}
		});
		assertTrue(answerStore(JOptionPane.NO_OPTION).contains("YHomeworkLifetimeID"));
		tap((Component) field(waitShown(form, "purchaseFailedPopup"), "btnOK"));
		assertFalse(BalanceManager.isInifiniteCredits());

		// the yearly pack has no iOS SKU: nothing to ask the store, the user is told
		CreditsPopupSolver popup = openCreditsPopup();
		tap(popup.btnYearly);
		MessagePopup na = waitShown(form, "messagePopup");
		assertEquals("This item is not available", message(na));
		// Lets the EDT and the desktop queue run first, so a store dialog would already be up.
		// paymentDialog(0) then looks once without waiting.
		AppRunner.edtAndDesktopDone();
		assertNull("the store was not asked", paymentDialog(0));
		tap((Component) field(na, "btnOK"));
		assertEquals(10, BalanceManager.getCredits());
	}

	@Test
	public void b_storeCallbacksReachTheBalance() throws Exception {
		// 10 + 10 = 20, then 20 + 50 = 70.
		purchased("BeginnersPack10");
		assertEquals(20, BalanceManager.getCredits());
		assertEquals("You have 20 credits!", balanceShown(form));
		purchased("ValuePack50");
		assertEquals(70, BalanceManager.getCredits());
		purchased("y_homework_10_pack"); // the Android SKU of the 10-pack: not this store's
		assertEquals(70, BalanceManager.getCredits());

		purchased("MonthlyAutoSubscription");
		assertTrue(BalanceManager.isSubscriptionActive(false));
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.subscriptionCanceled("MonthlyAutoSubscription");
			}
		});
		assertFalse("the store, asked again, knows no subscription", BalanceManager.isSubscriptionActive(false));

		purchased("YHomeworkLifetimeID");
		assertTrue(BalanceManager.isInifiniteCredits());
		assertEquals("Free solving from now on!", balanceShown(form));

		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.paymentFailed("p1", "declined");
			}
		});
		MessagePopup failed = waitShown(form, "purchaseFailedPopup");
		assertEquals("payment failed", message(failed));
		tap((Component) field(failed, "btnOK"));
	}

	@Test
	public void c_receiptCalledForgedTakesThePurchaseBack() throws Exception {
		// Set before the callback, so the receipt sent to the server names ValuePack50. The server
		// sees it under "json:".
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Display.getInstance().setProperty("lastPurchaseData", "{\"productId\":\"ValuePack50\"}");
				AppRunner.app.itemPurchased("ValuePack50");
			}
		});
		assertNotNull(server.waitFor("json:", "ValuePack50", 10000));
		waitUntil("the server's verdict", 10000, new UserSteps.Check() {
			public boolean holds() {
				// Waits for 0, not 70: the forged verdict leaves no credits and also ends the
				// lifetime pass bought in b_.
				return BalanceManager.getCredits() == 0;
			}
		});
		assertFalse(BalanceManager.isInifiniteCredits());
		MessagePopup busted = (MessagePopup) field(form, "messagePopup");
		assertEquals("Busted!", title(busted));
		assertEquals("No hacking please!", message(busted));
	}

	/** The store's callback for a bought item, as the port calls it. */
	private static void purchased(final String sku) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				AppRunner.app.itemPurchased(sku);
			}
		});
	}

	private static CreditsPopupSolver openCreditsPopup() throws Exception {
		tap(form.getCreditsBtn());
		CreditsPopupSolver p = (CreditsPopupSolver) form.getCreditsPopup();
		assertTrue(p != null && p.isVisible());
		return p;
	}

	/** The port's store asks on the desktop with a "Payment" dialog; answers it, returns the question. */
	private static String answerStore(final int option) throws Exception {
		// Waits up to 10 s for the store's dialog.
		JDialog d = paymentDialog(10000);
		assertNotNull("the store asked nothing", d);
		final JOptionPane pane = optionPane(d.getContentPane());
		String question = String.valueOf(pane.getMessage());
		// The answer is set on the Swing event thread, where Swing components expect to be
		// changed.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.setValue(Integer.valueOf(option));
			}
		});
		return question;
	}

	/**
	 * Polls every 100 ms until ms has passed. With 0 the do-while still looks exactly once.
	 */
	private static JDialog paymentDialog(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "Payment".equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/**
	 * Depth-first search of the dialog's component tree. Returns null if no option pane is found.
	 */
	private static JOptionPane optionPane(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JOptionPane)
				return (JOptionPane) k;
			if (k instanceof java.awt.Container) {
				JOptionPane p = optionPane((java.awt.Container) k);
				if (p != null)
					return p;
			}
		}
		return null;
	}
}
