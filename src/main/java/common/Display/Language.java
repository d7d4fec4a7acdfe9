/*
 * Defines the fixed set of supported languages, each with a name, a locale code, selection images
 * and a strings file. The current language is loaded on first use from the stored "lang"
 * parameter, falling back to EnglishUS when none is stored. Setting a language saves its code if
 * it differs from the stored one, clears the Localizer hash, and installs the "SolverLocalization"
 * bundle for that code from the "/lang" resources into the UIManager.
 */
package common.Display;

import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.Resources;

import common.Credits.Activator;
import common.Database.SolverDB;
import common.Utilities.Localizer;

import java.io.IOException;
import java.util.Hashtable;

public class Language {

	
private static boolean initialized = false;
	
	/**
	 * Stays null until getCurrent or setLanguage assigns it.
	 */
	private static Language current = null;
	
	/**
	 * EnglishUS and EnglishUK share the code "en" and the same strings file; parse("en") returns
	 * EnglishUS because it comes earlier in values.
	 */
	public static Language Hebrew = new Language("Hebrew", "heb", "Hebrew", "Hebrew_sel", "strings_heb.xml");
	public static Language EnglishUS = new Language("EnglishUS", "en", "EnglishUS", "EnglishUS_sel", "strings.xml");
	public static Language EnglishUK = new Language("EnglishUK", "en", "EnglishUK", "EnglishUK_sel", "strings.xml");
	public static Language Spanish = new Language("Spanish", "sp", "Spanish", "Spanish_sel", "strings_sp.xml");
	public static Language German = new Language("German", "de", "German", "German_sel", "strings_de.xml");
	public static Language French = new Language("French", "fr", "French", "French_sel", "strings_fr.xml");

	public static Language Russian = new Language("Russian", "ru", "Russian", "Russian-sel", "strings_ru.xml");
	public static Language Czeck = new Language("Czeck", "cs", "Czeck", "Czeck-sel", "strings_cz.xml");
	public static Language Japanese = new Language("langJapanese", "jp", "langJapanese", "langJapanese-sel", "strings_jp.xml");
	public static Language Arabic = new Language("langArabic", "ar", "langArabic", "langArabic-sel", "strings_ar.xml");
	public static Language Chinese = new Language("langChinese", "cn", "langChinese", "langChinese-sel", "strings_cn.xml");
	public static Language Portuguese = new Language("langPortuguese", "pt", "langPortuguese", "langPortuguese-sel", "strings_pt.xml");
	public static Language Korean = new Language("langKorean", "ko", "langKorean", "langKorean-sel", "strings_ko.xml");

	/**
	 * parse searches in this order and returns the first match, so the order decides which
	 * language wins when codes are shared.
	 */
	public static Language[] values = new Language[] {
		Hebrew, EnglishUS, EnglishUK, Spanish, French, German,
		Russian, Czeck, Japanese, Arabic, Chinese, Portuguese, Korean
	};
	private String name;
	private String code;
	private String imageFileName;
	private String imageFileNameSel;
	private String xmlFileName;
	
	
	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
	
	public String getXMLFileName() {
		return xmlFileName;
	}
	
	public String getImageFileName() {
		return imageFileName;
	}
	
	public String getImageFileNameSel() {
		return imageFileNameSel;
	}
	
	/**
	 * The stored value is a saved code, which parse matches against names and codes. setLanguage
	 * is then called with report false, so the Activator is not notified and the value is not
	 * re-saved, but the localization bundle is still loaded.
	 */
	public static Language getCurrent() {
		if (current == null) {
			String storedParam = SolverDB.loadParam("lang");
			if (storedParam != null) {
				current = parse(storedParam);
			}
			else {
				current = EnglishUS;
			}
			
			setLanguage(current, false);
		}
		
		return current;
	}
	
	/**
	 * With report true, the Activator is also told about the change before anything is saved.
	 */
	public static void setLanguage(Language lang, boolean report) {
		
		try {
			if (report) {
				Activator.setLanguage(lang);
			}
		
			Language stored = null;
			
			String storedParam = SolverDB.loadParam("lang");
			if (storedParam != null) {
				stored = parse(storedParam);
			}
			
			// Comparing identities works because parse returns the shared static instances; the
			// code is written only when it differs from the stored one.
			if (lang != stored) {
				current = lang;
				SolverDB.saveParam("lang", lang.code);
			}
			
			Localizer.clearHash();
			
			// Even when the stored value is unchanged, the bundle is reloaded every time, so the
			// UIManager always gets the strings for lang.code.
			Resources resources = Resources.openLayered("/lang");
			Hashtable<String, String> bundle = resources.getL10N("SolverLocalization", lang.code);
			UIManager.getInstance().setResourceBundle(bundle);
			
		} catch (IOException e) {
			// An IOException is only printed; by this point the current language and the saved
			// parameter may already have changed.
			System.out.println("MathMagics - " + e.toString());
		}

	}
	
	/**
	 * The constructor is private, so the static fields are the only instances and identity
	 * comparison between languages holds.
	 */
	private Language(String name, String code, String imageFileName, String imageFileNameSel, String xmlFileName) {
		this.name = name;
		this.code = code;
		this.imageFileName = imageFileName;
		this.imageFileNameSel = imageFileNameSel;
		this.xmlFileName = xmlFileName;
	}
	
	/**
	 * Matching ignores case and checks each language's name and then its code; for example,
	 * "HEBREW" matches by name and "heb" by code. It returns null for null text or when nothing
	 * matches.
	 */
	public static Language parse(String text) {

        Language language = null;      

        if (text!= null) {
	        for (int i = 0; i < values.length; i++) {
	            if(values[i].name.equalsIgnoreCase(text)) {
	                return values[i];
	            }
	            if (values[i].code.equalsIgnoreCase(text)) {
	                return values[i];
	            }
	        }
        }       

        return language;
    }


}
