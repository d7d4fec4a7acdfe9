package com.NorlaBex.Popups;

import static com.NorlaBex.Popups.PopupDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.NorlaBex.General.EquationsForm;
import com.NorlaBex.General.SolutionForm;
import com.codename1.ui.Component;
import com.codename1.ui.Label;

import common.Controls.LanguageCheckBox;
import common.Database.SolverDB;
import common.Display.Language;
import common.Engine.EquationStage;
import common.Utilities.Localizer;
import testsupport.AppRunner;
import testsupport.CN1;

/**
 * Language popup: a flag makes its language the current one, the screens built after it and the
 * solution explanations come in that language, and the choice is read back on the next start.
 */
public class LanguagePopupTest {

	/** The stored choice goes back to English for whatever runs after. */
	@AfterClass
	public static void backToEnglish() throws Exception {
		// Runs on the EDT after every test in the class, so later classes start in English.
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Language.setLanguage(Language.EnglishUS, false);
			}
		});
	}

	static void pick(final EquationsForm f, String checkBox) throws Exception {
		menu(f, "mebLanguage");
		final LanguagePopup popup = waitShown(f, LanguagePopup.class);
		final LanguageCheckBox box = field(popup, checkBox);
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// the list scrolls as a finger scrolls it
				box.getParent().scrollComponentToVisible(box);
			}
		});
		tap(box);
		assertTrue(box.isSelected());
		tap((Component) field(popup, "btnClose"));
	}

	/** The explanation texts of the solution on screen. */
	static List<String> explanations() throws Exception {
		AppRunner.waitFor(SolutionForm.class, 30000);
		// The earlier stages come first and the current stage last; stages without a comment add
		// nothing.
		List<EquationStage> stages = new ArrayList<EquationStage>(SolutionForm.equation.prevRoots);
		stages.add(SolutionForm.equation.currentStage);
		List<String> res = new ArrayList<String>();
		for (EquationStage s : stages)
			if (s.getCommentStr() != null)
				res.add(s.getCommentStr());
		return res;
	}

	static void back() throws Exception {
		// Only 1 s, because explanations() has already waited for the solution.
		tap((Component) field(AppRunner.waitFor(SolutionForm.class, 1000), "btnBack"));
		AppRunner.waitForEquations(10000);
	}

	@Test
	public void chosenLanguageShowsOnScreensAndSolutionsAndIsKept() throws Exception {
		EquationsForm f = start(false);

		pick(f, "chkGerman");
		assertSame(Language.German, Language.getCurrent());
		assertEquals("de", SolverDB.loadParam("lang"));
		menu(f, "mebLevel");
		LevelPopup level = waitShown(f, LevelPopup.class);
		// The level popup is built after the pick, so its title shows the new language.
		assertEquals("Einstellen auf:", ((Label) field(level, "lblTitle")).getText());
		tap((Component) field(level, "btnClose"));

		keys(f, "2", "x", "+", "5", "=", "9");
		tap(key(f, "solve"));
		String all = explanations().toString();
		assertTrue(all, all.contains("Subtrahiere"));
		back();

		pick(f, "chkFrench");
		keys(f, "2", "x", "+", "5", "=", "9");
		tap(key(f, "solve"));
		all = explanations().toString();
		assertTrue(all, all.contains("Soustrayons"));
		back();

		// The next start finds no language in memory and reads the stored one.
		Field current = Language.class.getDeclaredField("current");
		current.setAccessible(true);
		current.set(null, null);
		Localizer.clearHash();
		CN1.onEdt(new CN1.Job() {
			public void run() {
				// Checked on the EDT, where the app reads its language.
				assertSame(Language.French, Language.getCurrent());
				assertEquals("Pas de solution", Localizer.get("getNoSolution"));
			}
		});
	}
}
