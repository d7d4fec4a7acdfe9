package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.NorlaBex.Forms.FailedPopup;
import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.Tutorial.MultilevelTutorial;
import com.codename1.ui.Component;
import com.codename1.ui.Container;

import common.Controls.ImageButton;
import common.Controls.TextLayoutCont;
import common.Credits.CreditsPopupSolver;
import common.Display.EquationLayout;
import common.Popups.InfoPopup;

/**
 * The side menu: each entry opens its popup (laid out, on screen) and the popup's close button
 * takes it away; Share, Feedback and the Help links hand their text or link to the host; the
 * Sound and Vibrate toggles flip and are heard from when a sound plays or a key is typed.
 */
public class SideMenuTest {
	static EquationsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		form = start(false);
	}

	static ImageButton button(Container popup, String image) {
		ImageButton b = imageButton(popup, image);
		assertNotNull("no " + image + " button", b);
		return b;
	}

	static void closeWith(Component popup, Component close) throws Exception {
		tap(close);
		assertFalse(popup.getClass().getSimpleName() + " still on screen", shown(popup));
	}

	@Test
	public void eachEntryOpensItsPopupAndCloseTakesItAway() throws Exception {
		menu(form, "mebLevel");
		LevelPopup level = waitShown(form, LevelPopup.class);
		closeWith(level, (Component) field(level, "btnClose"));

		menu(form, "mebHistory");
		final HistoryPopup history = waitShown(form, HistoryPopup.class);
		assertEquals("one \"Problems will appear here\"", (Integer) 1, onEdt(new Callable<Integer>() {
			public Integer call() {
				int placeholders = 0;
				for (int i = 0; i < history.getComponentCount(); i++)
					if (history.getComponentAt(i) instanceof TextLayoutCont) placeholders++;
				return placeholders;
			}
		}));
		closeWith(history, (Component) field(history, "btnClose"));

		menu(form, "mebWorksheet");
		WorksheetPopup sheets = waitShown(form, WorksheetPopup.class);
		closeWith(sheets, (Component) field(sheets, "btnClose"));

		menu(form, "mebLanguage");
		LanguagePopup lang = waitShown(form, LanguagePopup.class);
		closeWith(lang, (Component) field(lang, "btnClose"));

		menu(form, "mebRate");
		SolverRatePopup rate = waitShown(form, SolverRatePopup.class);
		closeWith(rate, (Component) field(rate, "btnClose"));

		menu(form, "mebHelp");
		InfoPopup info = waitShown(form, InfoPopup.class);
		closeWith(info, button(info, "close-button"));

		menu(form, "mebCredits");
		CreditsPopupSolver credits = waitShown(form, CreditsPopupSolver.class);
		closeWith(credits, (Component) field(credits, "btnClose"));

		menu(form, "mebExamples");
		MultilevelTutorial examples = waitShown(form, MultilevelTutorial.class);
		assertTrue(shown((Component) field(examples, "menuCont")));
		closeWith(examples, (Component) field(examples, "btnClose"));
	}

	@Test
	public void shareFeedbackAndHelpLinksGoToTheHost() throws Exception {
		shared.clear();
		menu(form, "mebShare");
		waitUntil("share", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !shared.isEmpty();
			}
		});
		assertEquals("MathApp - Math Solver app: http://mathapp.example", shared.get(0));

		executed.clear();
		menu(form, "mebFeedback");
		assertEquals(1, executed.size());
		assertTrue(executed.get(0), executed.get(0).startsWith("mailto:support@mathapp.example?body="));
		assertTrue(executed.get(0), executed.get(0).contains("Device%20ID"));

		menu(form, "mebHelp");
		InfoPopup info = waitShown(form, InfoPopup.class);
		executed.clear();
		tap(button(info, "mail"));
		tap(button(info, "twitter"));
		tap(button(info, "facebook"));
		assertEquals(3, executed.size());
		assertTrue(executed.get(0).startsWith("mailto:support@mathapp.example"));
		assertEquals("http://www.twitter.com/exampleapp", executed.get(1));
		assertEquals("https://www.facebook.com/exampleapp", executed.get(2));
		tap(button(info, "close-button"));
	}

	@Test
	public void soundAndVibrateTogglesAreKeptAndHeard() throws Exception {
		// Basic Math: "=" on an empty board fails and plays the fail sound.
		chooseLevel(form, true);
		assertTrue(EquationLayout.soundOn);
		sounds.clear();
		failOnce();
		waitUntil("fail sound", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !sounds.isEmpty();
			}
		});

		toggle("sound");
		assertFalse(EquationLayout.soundOn);
		sounds.clear();
		failOnce();
		toggle("sound");
		assertTrue(EquationLayout.soundOn);
		// Sound on again: the next fail's sound is the only one (sounds start in order).
		failOnce();
		waitUntil("fail sound", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !sounds.isEmpty();
			}
		});
		assertEquals("a sound played while Sound was off", 1, sounds.size());

		// Vibrate (not on iOS): a typed key vibrates while on, not while off.
		vibrations.clear();
		keys(form, "7");
		assertEquals(1, vibrations.size());
		toggle("vibrate");
		assertFalse(EquationLayout.vibrateOn);
		keys(form, "8");
		assertEquals(1, vibrations.size());
		toggle("vibrate");
		assertTrue(EquationLayout.vibrateOn);
		chooseLevel(form, false);
	}

	/** Menu > the toggle, then the menu is closed again. */
	static void toggle(String entry) throws Exception {
		menu(form, entry);
		testsupport.CN1.onEdt(new testsupport.CN1.Job() {
			public void run() {
				form.closeMenu();
			}
		});
		waitMenuClosed();
	}

	static void waitMenuClosed() throws Exception {
		waitUntil("the menu closed", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !form.isMenuOpen() && !form.getAnimationManager().isAnimating();
			}
		});
	}

	/** "=" on the empty Basic Math board, then OK on the failed popup. */
	static void failOnce() throws Exception {
		testsupport.CN1.onEdt(new testsupport.CN1.Job() {
			public void run() {
				form.closeMenu();
				form.clearTyping();
			}
		});
		waitMenuClosed();
		keys(form, "=");
		FailedPopup failed = waitShown(form, FailedPopup.class);
		tap((Component) field(failed, "btnOK"));
		assertFalse(shown(failed));
	}
}
