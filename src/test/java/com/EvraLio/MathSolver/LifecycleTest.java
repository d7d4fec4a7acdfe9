/*
 * Three tests share one running app and the form it opened; name ordering runs a, b, c so each
 * starts where the last left the app. A counting port, installed before launch, lets the first
 * test check push registration.
 */
package com.EvraLio.MathSolver;

import static com.NorlaBex.General.UserSteps.field;
import static com.NorlaBex.General.UserSteps.solve;
import static com.NorlaBex.General.UserSteps.tap;
import static com.NorlaBex.General.UserSteps.type;
import static org.junit.Assert.*;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolutionForm;
import com.NorlaBex.General.SolverAppManager;
import com.NorlaBex.General.SplashForm;
import com.NorlaBex.General.UserSteps;
import com.codename1.impl.ImplementationFactory;
import com.codename1.impl.javase.JavaJMFSEPort;
import com.codename1.ui.Component;
import com.codename1.ui.Display;
import com.codename1.ui.Form;

import common.Ads.FullPageAdsManager;
import common.Controls.Input.IInputPanel;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testsupport.AppRunner;
import testsupport.CN1;

/**
 * The port's calls into the app (init, start, stop, start again) as the simulator's Pause and
 * Resume make them, in order on one running app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest {
	/**
	 * The equations form from launch, kept for the later tests.
	 */
	static EquationsForm form;

	/** The port, counting the app's push registrations. */
	static class PushCountingPort extends JavaJMFSEPort {
		/**
		 * volatile because the polling check on the test thread reads what the port's calls
		 * increment.
		 */
		static volatile int registrations = 0;

		@Override
		public void registerPush(Hashtable meta, boolean noFallback) {
			registrations++;
		}
	}

	@BeforeClass
	public static void startApp() throws Exception {
		// Installed before AppRunner.start so the port created for the app is this counting one.
		ImplementationFactory.setInstance(new ImplementationFactory() {
			@Override
			public Object createImplementation() {
				return new PushCountingPort();
			}
		});
		form = AppRunner.start(false);
	}

	@Test
	public void a_initAndStartBringUpTheEquationsScreen() throws Exception {
		assertSame(form, Display.getInstance().getCurrent());
		assertSame("init hands the app on as the mail reader", AppRunner.app, SolverAppManager.getInstance().mailReader);
		assertSame("init registers its ads manager", AppRunner.app.adsManager, FullPageAdsManager.getInstance());
		assertEquals("Level: Algebra", ((com.codename1.ui.Button) field(form, "lblLevel")).getText());
		// Registration can follow the screen's appearance, so it is polled; the count must be
		// exactly one, so a second registration would fail the wait.
		UserSteps.waitUntil("the start to register for push", 10000, new UserSteps.Check() {
			public boolean holds() {
				return PushCountingPort.registrations == 1;
			}
		});
	}

	@Test
	public void b_pauseCoversTheSolutionAndResumeShowsItAgain() throws Exception {
		type(form, "2", "x", "+", "3", "=", "7");
		SolutionForm solution = solve(form);
		// 2x+3=7 solves to x=2, which leads the current stage's text.
		assertTrue(SolutionForm.equation.currentStage.toString().startsWith("x=2|"));

		lifecycle(false);
		assertTrue("paused: the splash covers the screen", Display.getInstance().getCurrent() instanceof SplashForm);

		lifecycle(true);
		Form back = AppRunner.waitFor(SolutionForm.class, 20000);
		// A different form instance proves the resume rebuilt the solution rather than reshowing
		// the old one.
		assertNotSame("the solution is solved again from the saved state", solution, back);
		assertTrue(SolutionForm.equation.currentStage.toString().startsWith("x=2|"));
	}

	@Test
	public void c_pauseClosesTheMenuAndResumeKeepsTheTypedInput() throws Exception {
		// Starts a new input so that the list below holds only what is typed here.
		UserSteps.pressNew();
		type(form, "5", "x");
		tap((Component) field(form, "menuBtn"));
		assertTrue(form.isMenuOpen());

		lifecycle(false);
		assertFalse("stop closes the side menu", form.isMenuOpen());

		lifecycle(true);
		assertSame(form, AppRunner.waitFor(EquationsForm.class, 20000));
		IInputPanel list = (IInputPanel) field(form, "lstEquations");
		// Drops a trailing empty entry: [5x, ] and [5x] both compare as [5x].
		assertEquals("[5x]", Arrays.toString(list.getStrings()).replace(", ]", "]"));
	}

	/** The port's stop() (pause) or start() (resume), on the EDT; a pause waits for its cover. */
	private static void lifecycle(final boolean start) throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				if (start)
					AppRunner.app.start();
				else
					AppRunner.app.stop();
			}
		});
		// Only a pause waits here; after a resume each test waits for the form it expects.
		if (!start)
			AppRunner.waitFor(SplashForm.class, 10000);
	}
}
