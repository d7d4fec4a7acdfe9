/*
 * Starts one signing server for the class and points the app at it before Codename One is set up.
 * One test runs the app from init through start and waits until a queued message reaches both its
 * mail reader and the equations form's popup; another reads a message from a second server with a
 * different key and checks its signature fails; the last asks to grab a coin and expects the
 * already-used outcome.
 */
package com.NorlaBex.General;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.EvraLio.MathSolver.MathSolverApp;
import com.codename1.io.ConnectionRequest;
import com.codename1.io.NetworkManager;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import common.Credits.Activator;
import common.Database.SolverDB;
import common.Mail.MailMessage;
import common.Mail.MailReader;
import common.Utilities.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import localserver.ActivationServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.CN1;

/**
 * The app against the local activation-server stand-in (stubs/localserver), started here on a free
 * loopback port with activation.url pointing at it. Needs a display (Xvfb) for Codename One's port.
 * Activator reads activation.url once, when the class loads, and getMail asks at most once a
 * minute, so this class needs a JVM of its own in which Activator has not been used yet.
 */
public class ActivationServerMailTest {
	private static ActivationServer server;
	/**
	 * Same directory handed to the server and to each queue() call.
	 */
	private static File dataDir;

	@BeforeClass
	public static void startServer() throws Exception {
		dataDir = Files.createTempDirectory("activation-server").toFile();
		server = new ActivationServer(dataDir, ActivationServer.SECRET);
		// Port 0 lets the system pick a free port; start returns the one bound.
		int port = server.start(0);
		System.setProperty("activation.url", "http://127.0.0.1:" + port + "/SolverLog");
		// Fails fast if Activator had already fixed its address, since every later request would
		// miss this server.
		assertEquals("Activator was loaded before the address was set (run this class in its own JVM)",
				System.getProperty("activation.url"), Activator.getURL());
		CN1.init();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void queuedMessageIsShownOnTheEquationsForm() throws Exception {
		// Queued before the app starts, so the first mail request already finds it.
		ActivationServer.queue(dataDir, udid(), MailMessage.Present, "Test #1 from the local server");
		final AtomicReference<MailMessage> received = new AtomicReference<MailMessage>();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				MathSolverApp app = new MathSolverApp();
				app.init(null);
				// Written between init and start so start reads the saved value.
				SolverDB.saveParam(SolverDB.firstRunParamName, false);
				final MailReader appReader = SolverAppManager.getInstance().mailReader;
				// Wraps the app's reader so the test records the mail and the app still shows it.
				SolverAppManager.getInstance().mailReader = new MailReader() {
					public void onNewMail(MailMessage mail) {
						received.set(mail);
						appReader.onNewMail(mail);
					}
				};
				app.start();
			}
		});

		// the splash hands over to the saved screen; the equations form asks for mail when shown
		final SolverAppManager mgr = SolverAppManager.getInstance();
		// One 60-second deadline covers both waits below.
		long end = System.currentTimeMillis() + 60000;
		while (!(Display.getInstance().getCurrent() instanceof EquationsForm) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			CN1.onEdt(new CN1.Job() {
				public void run() {
					Form current = Display.getInstance().getCurrent();
					// Acts only when the display and the manager agree on the current form and it
					// is neither the splash nor the equations form; then showHomeForm is asked
					// for.
					if (current != null && current == mgr.getCurrentForm() && !(current instanceof SplashForm)
							&& !(current instanceof EquationsForm)) {
						mgr.showHomeForm();
					}
				}
			});
		}
		final EquationsForm eqf = (EquationsForm) mgr.equationsForm;
		final boolean[] shown = new boolean[1];
		while (!shown[0] && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			CN1.onEdt(new CN1.Job() {
				public void run() {
					// Shown means on the current form, visible and attached to a parent.
					shown[0] = Display.getInstance().getCurrent() == eqf && eqf.messagePopup != null
							&& eqf.messagePopup.isVisible() && eqf.messagePopup.getParent() != null;
				}
			});
		}

		MailMessage mail = received.get();
		assertNotNull("no message reached the app's mail reader", mail);
		assertEquals("Test #1 from the local server", mail.message);
		// This message grants nothing: no add20, add100 or freeUser flag.
		assertFalse(mail.add20 || mail.add100 || mail.freeUser);
		assertTrue("the message popup is not shown on the equations form", shown[0]);
	}

	@Test
	public void messageWithWrongSignatureFailsTheCheck() throws Exception {
		File otherDir = Files.createTempDirectory("activation-server").toFile();
		// A second server with its own key, so the message it signs cannot pass the app's check.
		ActivationServer wrongKey = new ActivationServer(otherDir, "another key");
		int port = wrongKey.start(0);
		try {
			ActivationServer.queue(otherDir, udid(), MailMessage.Question, "Signed with another key");
			// Posted directly, without the app, so only parsing and the signature check are
			// exercised.
			String answer = post("http://127.0.0.1:" + port + "/SolverLog", "mail: " + udid());
			MailMessage mail = MailMessage.parse(answer);
			assertNotNull(mail);
			assertEquals("Signed with another key", mail.message);
			assertFalse(mail.verifySignature());
		} finally {
			wrongKey.stop();
		}
	}

	@Test
	public void coinIsRefused() throws Exception {
		// Whichever of the three callbacks runs records its name and releases the latch.
		final CountDownLatch done = new CountDownLatch(1);
		final AtomicReference<String> outcome = new AtomicReference<String>();
		CoinHandler.validateAndGrabCoin("c0ffee42",
				outcome("granted", outcome, done), outcome("already used", outcome, done), outcome("error", outcome, done));
		// Fails if no callback ran within 20 seconds.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		assertEquals("already used", outcome.get());
	}

	private static Runnable outcome(final String name, final AtomicReference<String> outcome, final CountDownLatch done) {
		return new Runnable() {
			public void run() {
				outcome.set(name);
				done.countDown();
			}
		};
	}

	private static String udid() throws Exception {
		// One-element array carries the value out of the EDT job.
		final String[] udid = new String[1];
		CN1.onEdt(new CN1.Job() {
			public void run() {
				udid[0] = Utils.getUDID();
			}
		});
		return udid[0];
	}

	/** Posts a request the way Activator does and reads the answer with Activator's reader. */
	private static String post(String url, String req) {
		final String[] answer = new String[1];
		ConnectionRequest cr = new ConnectionRequest() {
			@Override
			protected void readResponse(InputStream input) throws IOException {
				// Activator's own reader, so the answer is decoded as the app decodes it.
				answer[0] = Activator.getResponse(input);
			}
		};
		cr.setUrl(url);
		cr.setPost(true);
		cr.addArgument("req", req);
		// Blocks until the request completes; answer stays null if no response was read.
		NetworkManager.getInstance().addToQueueAndWait(cr);
		return answer[0];
	}
}
