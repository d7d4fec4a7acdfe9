package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.NorlaBex.Controls.PageFlipper;
import com.NorlaBex.General.EquationsForm;
import com.codename1.ui.Button;
import com.codename1.ui.Component;

import common.Controls.Input.enumInputType;
import common.Database.SolverDB;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Level popup: Basic Math and Algebra change the keypad and the modes the mode chooser offers,
 * the choice is kept for the next start, and closing the popup keeps the level.
 */
public class LevelPopupTest {

	/** The modes the mode chooser offers, opened as a user opens it (the board's corner). */
	static List<enumInputType> modes(final EquationsForm f) throws Exception {
		// The "input" key opens the mode chooser; the flipper is hidden again so that each call
		// opens a fresh chooser.
		tap(key(f, "input"));
		final PageFlipper flipper = waitShown(f, PageFlipper.class);
		List<enumInputType> res = field(flipper, "inputTypes");
		CN1.onEdt(new CN1.Job() {
			public void run() {
				f.hidePageFlipper();
			}
		});
		return res;
	}

	static String levelLabel(EquationsForm f) throws Exception {
		return ((Button) field(f, "lblLevel")).getText();
	}

	@Test
	public void levelsChangeKeypadAndModesAndAreKept() throws Exception {
		final EquationsForm f = start(false);
		assertFalse(f.getBasicMode());
		// Every modes() call opens and closes the chooser once.
		assertTrue(modes(f).contains(enumInputType.LineEq));
		assertTrue(modes(f).contains(enumInputType.GeomCircle));

		chooseLevel(f, true);
		assertTrue(f.getBasicMode());
		assertEquals("True", SolverDB.loadParam("basicMode"));
		assertEquals("Level: Basic Math", levelLabel(f));
		// Basic Math hides Solve; the "=" key solves instead.
		assertFalse("Solve button shown in Basic Math", shown((Component) field(f, "btnSolve")));
		assertNotNull(key(f, "frac"));
		// Choosing Basic Math also shows a toast naming the mode.
		NotificationPopup toast = waitShown(f, NotificationPopup.class);
		assertEquals("Basic Math Mode", ((com.codename1.ui.Label) field(toast, "lbl1")).getText());
		List<enumInputType> basicModes = modes(f);
		assertFalse(basicModes.contains(enumInputType.LineEq));
		assertFalse(basicModes.contains(enumInputType.GeomCircle));
		assertTrue(basicModes.contains(enumInputType.Percents));

		// Closing the popup after tapping Algebra keeps Basic Math.
		menu(f, "mebLevel");
		LevelPopup p = waitShown(f, LevelPopup.class);
		// Algebra is tapped but not confirmed with OK, so the level must stay unchanged.
		tap((Component) field(p, "algebra"));
		tap((Component) field(p, "btnClose"));
		assertTrue(f.getBasicMode());

		// The next start reads the level back (the equations form is built anew).
		assertTrue(PopupDriver.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				// A new form reads basicMode from storage, as on the next start.
				return new EquationsForm().getBasicMode();
			}
		}));

		chooseLevel(f, false);
		// Up to 5 s for the Solve button to be shown again after the level change.
		waitUntil("the Solve button back", 5000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return isShown((Component) field(f, "btnSolve"));
			}
		});
		assertFalse(f.getBasicMode());
		assertEquals("False", SolverDB.loadParam("basicMode"));
		assertEquals("Level: Algebra", levelLabel(f));
		assertTrue(shown((Component) field(f, "btnSolve")));
		assertTrue(modes(f).contains(enumInputType.LineEq));
	}
}
