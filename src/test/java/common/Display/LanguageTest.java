package common.Display;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.Test;

import com.codename1.ui.plaf.UIManager;

import common.Database.SolverDB;
import common.Engine.Solver.Reason;
import common.Utilities.Localizer;
import common.Utilities.Utils;
import testsupport.CN1;

/**
 * Language.setLanguage: the solver texts (Localizer, from strings_<lang>.xml) and the screen texts
 * (UIManager, the SolverLocalization bundle of /lang.res) follow the chosen language; what the
 * language lacks falls back to English.
 */
public class LanguageTest {

	/** The stored choice goes back to English for whatever runs after. */
	@AfterClass
	public static void backToEnglish() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				Language.setLanguage(Language.EnglishUS, false);
			}
		});
	}

	@Test
	public void setLanguageSwitchesSolverAndScreenTextsForEveryLanguage() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				SolverDB.initDatabase();
				Language.setLanguage(Language.EnglishUS, false);
				String enSolver = Localizer.get("getNoSolution");
				assertEquals("No Solution", enSolver);
				assertEquals("Levels", UIManager.getInstance().localize("Levels", "Levels"));

				for (Language lang : Language.values) {
					Language.setLanguage(lang, false);
					assertSame(lang.getName(), lang, Language.getCurrent());
					String solver = Localizer.get("getNoSolution");
					String screen = UIManager.getInstance().localize("Levels", "Levels");
					assertNotNull(lang.getName(), solver);
					if (lang.getCode().equals("en")) {
						assertEquals(enSolver, solver);
						assertEquals("Levels", screen);
					} else {
						assertNotEquals(lang.getName(), enSolver, solver);
						assertNotEquals(lang.getName(), "Levels", screen);
					}
				}
			}
		});
	}

	@Test
	public void germanAnswersGermanAndFallsBackToEnglish() throws Exception {
		CN1.onEdt(new CN1.Job() {
			public void run() {
				SolverDB.initDatabase();
				Language.setLanguage(Language.German, false);

				assertEquals("de", SolverDB.loadParam("lang"));
				assertEquals("Keine Lösung", Localizer.get("getNoSolution"));
				assertEquals("Stufen", UIManager.getInstance().localize("Levels", "Levels"));
				// A text the German bundle lacks: UIManager gives the English default back.
				assertEquals("Welcome to yHomework!",
						UIManager.getInstance().localize("Welcome to yHomework!", "Welcome to yHomework!"));
				// Utils.localize: strings file first, then the bundle, then the English default.
				assertEquals("Keine Lösung", Utils.localize("No Solution", "No Solution", "getNoSolution"));
				assertEquals("Stufen", Utils.localize("Levels", "Levels", "noSuchKey"));
				assertEquals("Not translated", Utils.localize("Not translated", "Not translated", "noSuchKey"));
				// The shared reasons the solver compares by identity follow the switch too.
				assertEquals("Keine Lösung", Reason.NoSolution.toString());
				assertEquals("Unendlich viele Lösungen", Reason.AnySolution.toString());

				Language.setLanguage(Language.French, false);
				assertEquals("Pas de solution", Localizer.get("getNoSolution"));
				assertEquals("Pas de solution", Reason.NoSolution.toString());
				assertEquals("Niveaux", UIManager.getInstance().localize("Levels", "Levels"));
			}
		});
	}
}
