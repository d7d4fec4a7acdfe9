/*
 * Loads key/text string tables from XML resources into two static maps, one for the chosen
 * language and one for English, and answers lookups from them. get loads the current language
 * lazily when no table is present, looks the key up there first and then in English, and passes
 * any hit through decode, which turns bracket placeholders and a fixed set of HTML entities into
 * their final characters. English is read once and kept, while clearHash or a failed load drops
 * only the current-language table so that the next get reloads it.
 */
package common.Utilities;

import com.codename1.ui.Display;
import com.codename1.xml.Element;
import com.codename1.xml.XMLParser;

import common.Database.PadLogger;
import common.Display.Language;
import common.MathNodes.Lt;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
* This class is responsible for providing a simple dictionary that allows
* localization enabling a single application to support multiple languages.
* Strings missing in the current language fall back to English.
*
*/
public class Localizer
{
	/**
	 * Current-language table; null means it was never loaded, was cleared, or its last load
	 * failed, and in each case get calls load again.
	 */
	static HashMap<String, String>
		hash; // holds current language strings
	
	/**
	 * English fallback table, filled on the first load and not replaced afterwards.
	 */
	static HashMap<String, String>
		hashEn; // holds English strings fall back

	public static boolean load(Language lang)
	{
		// English is loaded before the requested language, so lookups can still fall back even
		// when that language fails to load.
		if (hashEn == null)
		{
			hashEn = new HashMap<String, String>();
			loadTo(getFileName(Language.EnglishUS), hashEn);
		}
		
		// A new map replaces the old one on every call. When the file name is null, false is
		// returned while hash stays this empty map, so get does not retry and every key falls
		// through to English.
		hash = new HashMap<String, String>();

		String filename = getFileName(lang);

		if (filename == null)
			return false;

		boolean res = loadTo(filename, hash);
		
		// Null rather than a half-filled map, so the next get tries loading again.
		if (!res) hash = null;
		
		return res;
	}

	private static boolean loadTo(String filename, HashMap<String, String> h)
	{
		boolean loaded = false;
		
		try
		{
			XMLParser xp = new XMLParser();

			xp.setCaseSensitive(false);

			// The file is looked up as a root resource by putting a slash before its name.
			InputStream is = Display.getInstance().getResourceAsStream(
					Localizer.class, "/" + filename);
					
			Element elem = xp.parse(new InputStreamReader(is));

			// Each direct child of the root becomes one entry: its name attribute is the key and
			// the text of its first child is the value, so a later entry with the same name
			// overwrites an earlier one.
			for (int i = 0; i < elem.getNumChildren(); i++)
			{
				Element child = elem.getChildAt(i);

				String name = child.getAttribute("name");
				String text = child.getChildAt(0).getText();

				h.put(name, text);
			}
			
			loaded = true;
		}
		catch (Exception ex)
		{
			// Any exception while reading or parsing is logged and reported as false; entries put
			// before the failure stay in the map.
			PadLogger.warning(ex);
		}
		
		return loaded;
	}

	/**
	* Returns the localized resource associated with the given unique ID
	* string, loading the current language first if needed.
	*
	* @param str
	* Unique identifier for the resource.
	* @return string The decoded string resource that is marked with the
	* provided id, taken from the current language or else from English.
	* If the id isn't found in either, null is returned.
	*/
	public static String get(String str)
	{
		String result = null;

		if (str != null)
		{
			// Lazy load: the first lookup, or the first after clearHash or a failed load, reads
			// the current language.
			if (hash == null)
				load(Language.getCurrent());

			// The current language wins; the English table is consulted only when hash is null or
			// lacks the key, and a key found in neither gives null.
			if (hash != null && hash.containsKey(str))
			{
				result = decode(hash.get(str));
			}
			else if (hashEn != null && hashEn.containsKey(str))
			{
				result = decode(hashEn.get(str));
			}
		}

		return result;
	}

	private static String decode(String str)
	{
		String result;
		
		if (str == null)
		{
			result = null;
		}
		else
		{
			// WARNING ORDER is important
			String text = str;
			// Bracketed placeholder names become angle-bracket names, so "[count] items" turns
			// into "<count> items".
			text = Utils.replace(text, "[node]", "<node>");
			text = Utils.replace(text, "[var]", "<var>");
			text = Utils.replace(text, "[count]", "<count>");
			text = Utils.replace(text, "[a]", "<a>");
			text = Utils.replace(text, "[b]", "<b>");
			text = Utils.replace(text, "[c]", "<c>");
			text = Utils.replace(text, "[ind]", "<ind>");
			
			// HTML Entities
			text = Utils.replace(text, "&apos;", "'");
			// Named Latin-1 entities map to their Unicode letters, so "Fran&ccedil;ais" decodes to
			// "Français".
			text = Utils.replace(text, "&Acirc;", "\u00c2");
			text = Utils.replace(text, "&Atilde;", "\u00c3");
			text = Utils.replace(text, "&Auml;", "\u00c4");
			text = Utils.replace(text, "&Aring;", "\u00c5");
			text = Utils.replace(text, "&AElig;", "\u00c6");
			text = Utils.replace(text, "&Ccedil;", "\u00c7");
			text = Utils.replace(text, "&Egrave;", "\u00c8");
			text = Utils.replace(text, "&Eacute;", "\u00c9");
			text = Utils.replace(text, "&Ecirc;", "\u00ca");
			text = Utils.replace(text, "&Euml;", "\u00cb");
			text = Utils.replace(text, "&Igrave;", "\u00cc");
			text = Utils.replace(text, "&Iacute;", "\u00cd");
			text = Utils.replace(text, "&Icirc;", "\u00ce");
			text = Utils.replace(text, "&Iuml;", "\u00cf");
			text = Utils.replace(text, "&ETH;", "\u00d0");
			text = Utils.replace(text, "&Ntilde;", "\u00d1");
			text = Utils.replace(text, "&Ograve;", "\u00d2");
			text = Utils.replace(text, "&Oacute;", "\u00d3");
			text = Utils.replace(text, "&Ocirc;", "\u00d4");
			text = Utils.replace(text, "&Otilde;", "\u00d5");
			text = Utils.replace(text, "&Ouml;", "\u00d6");
			text = Utils.replace(text, "&Ugrave;", "\u00d9");
			text = Utils.replace(text, "&Uacute;", "\u00da");
			text = Utils.replace(text, "&Ucirc;", "\u00db");
			text = Utils.replace(text, "&Uuml;", "\u00dc");
			text = Utils.replace(text, "&Yacute;", "\u00dd");
			text = Utils.replace(text, "&agrave;", "\u00e0");
			text = Utils.replace(text, "&aacute;", "\u00e1");
			text = Utils.replace(text, "&acirc;", "\u00e2");
			text = Utils.replace(text, "&atilde;", "\u00e3");
			text = Utils.replace(text, "&auml;", "\u00e4");
			text = Utils.replace(text, "&aring;", "\u00e5");
			text = Utils.replace(text, "&aelig;", "\u00e6");
			text = Utils.replace(text, "&ccedil;", "\u00e7");
			text = Utils.replace(text, "&egrave;", "\u00e8");
			text = Utils.replace(text, "&eacute;", "\u00e9");
			text = Utils.replace(text, "&ecirc;", "\u00ea");
			text = Utils.replace(text, "&euml;", "\u00eb");
			text = Utils.replace(text, "&igrave;", "\u00ec");
			text = Utils.replace(text, "&iacute;", "\u00ed");
			text = Utils.replace(text, "&icirc;", "\u00ee");
			text = Utils.replace(text, "&iuml;", "\u00ef");
			text = Utils.replace(text, "&eth;", "\u00f0");
			text = Utils.replace(text, "&ntilde;", "\u00f1");
			text = Utils.replace(text, "&ograve;", "\u00f2");
			text = Utils.replace(text, "&oacute;", "\u00f3");
			text = Utils.replace(text, "&ocirc;", "\u00f4");
			text = Utils.replace(text, "&otilde;", "\u00f5");
			text = Utils.replace(text, "&ouml;", "\u00f6");
			text = Utils.replace(text, "&ugrave;", "\u00f9");
			text = Utils.replace(text, "&uacute;", "\u00fa");
			text = Utils.replace(text, "&ucirc;", "\u00fb");
			text = Utils.replace(text, "&uuml;", "\u00fc");
			text = Utils.replace(text, "&yacute;", "\u00fd");
			text = Utils.replace(text, "&thorn;", "\u00fe");
			text = Utils.replace(text, "&yuml;", "\u00ff");
			text = Utils.replace(text, "&zslig;", "\u00df");
			
			// Comparison entities: &lt; becomes whatever Lt.Op holds rather than a fixed
			// character, while &ge; and &le; become the Unicode signs ≥ and ≤.
			text = Utils.replace(text, "&gt;", ">");
			text = Utils.replace(text, "&ge;", "\u2265");
			text = Utils.replace(text, "&lt;", Lt.Op);
			text = Utils.replace(text, "&le;", "\u2264");			
			
			// Applied last; for example "x[sqr] is 50[percent]" ends up as "x² is 50%".
			text = Utils.replace(text, "[percent]", "%");
			text = Utils.replace(text, "[sqr]", "\u00b2");
			
			
			result = text;
		}
		
		return result;
	}

	/**
	 * Both English variants use strings.xml, the same file the fallback table is read from; other
	 * languages name their own file, and a null name makes load return false.
	 */
	private static String getFileName(Language lang)
	{
		if (lang == Language.EnglishUK || lang == Language.EnglishUS)
			return "strings.xml";
		else
			return lang.getXMLFileName();
	}
	
	/**
	 * Drops only the current-language table; the next get reloads Language.getCurrent(), while the
	 * English table stays cached.
	 */
	public static void clearHash()
	{
		hash = null;	
	}

}
