package common.Database;

import com.codename1.db.Cursor;
import com.codename1.db.Database;
import com.codename1.db.Row;
import com.codename1.io.Storage;

import common.Credits.Activator;

import java.util.HashMap;

/**
 * Static key/value store over a single "params" table plus an optional "seen" table. Every method
 * assumes initDatabase() has opened the database first.
 */
public class SolverDB
{
	public final static String hasGenderParamName = "hasGender";
	public final static String genderParamName = "gender";
	public final static String hasBasicModeParamName = "hasBasicMode";
	public final static String basicModeParamName = "basicMode";
	public final static String hasWeekParamName = "hasWeek";
	public final static String hasGradeParamName = "hasGrade";
	public final static String gradeParamName = "grade";
	public final static String hasGift10ParamName = "hasGift10";
	public final static String weekParamName = "week";
	public final static String solutionTutorialShownParamName = "solutionTutorialShown";
	public final static String masterSceneAccessParamName = "masterSceneAccess";
	public static String sharpModeOpenParamName = "sharpModeOpen";
	public final static String sharpPointsParamName = "sharpPoints";
	
	private final static String dbName = "SolverDatabase";
	private static Database SolverDatabase = null;
	public static boolean shouldCreateTables = false;
	private static boolean inited = false;
	public static String coinIDParamName = "coinID";	
	public static String solveCountParamName = "solveCount";
	public static String goalCompletedParam = "goalCompleted";
	public static String firstRunParamName = "FirstRun";
	public static String staticTutorialShownParamName = "staticShown";
	public static String subscriptionActiveParam = "subscriptionActive";
	public static String subscriptionTestedParam = "subscriptionTested";

	/**
	 * Initializes the database.
	 */
	public static boolean initDatabase()
	{
		boolean result = true;
		// init DB
		if (!inited)
		{
			// The flag is set before the attempt, so a failed open is not retried by a later call.
			// Only reset() clears it.
			inited = true;
			try 
			{
				if (!Database.exists("SolverDatabase"))
				{
					Activator.visit("createDatabase",null);
					// Tables are created and storage imported only when the database file did not
					// exist before this call.
					shouldCreateTables = true;
				}
				SolverDatabase = Database.openOrCreate("SolverDatabase");
				PadLogger.info("SolverDB - Database initialized successfully!");
				if (shouldCreateTables)
				{
					SolverDatabase.execute("CREATE TABLE IF NOT EXISTS params(name TEXT NOT NULL PRIMARY KEY, value TEXT NOT NULL)");
					// This runs after the params table exists, because importFromStorage reads and
					// writes params.
					importFromStorage();
				}

			} 
			catch (Exception ex) 
			{
				PadLogger.warning(ex);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Deletes the database file and re-runs init. The return reflects only the delete; a failed
	 * re-init still returns true.
	 */
	public static boolean reset()
	{
		boolean result = false;
		try {
			Database.delete("SolverDatabase");
			result = true;
		} catch (Exception e) { return result; }
		inited = false;
		initDatabase();
		return result;
	}

	private static void importFromStorage()
	{
		// The "imported" marker makes the copy one-shot, even if reset() recreates the database.
		if (loadBooleanParam("imported",false))
			return;
		// import from storage
		String[] entries = Storage.getInstance().listEntries();
		for (int i=0; i < entries.length; i++)
		{
			String name = null;
			try
			{
				name = entries[i];
				Object obj = Storage.getInstance().readObject(name);
				// Each storage object is stored via toString(). A null object becomes the text
				// "null", which loadParam returns as a non-null string.
				String val = obj == null ? null : obj.toString();
				saveParam(name,val);
			}
			catch (Exception e)
			{
				// A failing entry is skipped and the rest are still imported. "imported" is saved
				// even if some entries failed.
				if (name != null)
					PadLogger.debug("Error adding " + name + " to DB");
			}
		}
		saveParam("imported",true);
	}

	/**
	 * Saves a string param into the database
	 * @param paramName - param name
	 * @param paramVal - param value
	 * @return true if success false if failed
	 */
	public static boolean saveParam(String paramName, String paramVal) {
		boolean result = true;
		try
		{
			// String.valueOf turns a null name into the key "null" rather than throwing.
			String name = String.valueOf(paramName);
			// a null value is stored as the text "null"
			String value = String.valueOf(paramVal);
			//see if exists
			Cursor c = SolverDatabase.executeQuery("select * from params where name=?", new String[] {name});
			// Select-then-update/insert keeps name unique under the primary key. It is not atomic
			// across concurrent callers.
			if (c.next())
				// update
				SolverDatabase.execute("update params set value=? where name=?", new String[] {value, name});
			else
				// insert
				SolverDatabase.execute("insert into params select ?, ?", new String[] {name, value});
			c.close();
			
		}						
		catch (Exception e)
		{
			result = false;
			PadLogger.warning(e);
		}
		return result;							
	}
	/**
	 * Booleans are stored as "True"/"False"; loadBooleanParam compares case-insensitively, so both
	 * spellings round-trip.
	 */
	public static boolean saveParam(String paramName, boolean val) {return saveParam(paramName,val ? "True" : "False");}
	public static boolean saveParam(String paramName, int val) {return saveParam(paramName,Integer.toString(val));}
	public static boolean saveParam(String paramName, long val) {return saveParam(paramName,Long.toString(val));}

	/**
	 * loads the param from the DB. returns null if not found.
	 * @param paramName - param name
	 */
	public static String loadParam(String paramName) {
		String value = null;		
		try {
			Cursor c = SolverDatabase.executeQuery("select value from params where name=?", new String[] {String.valueOf(paramName)});
			if (c.next())
			{
				value = c.getRow().getString(0);
				c.close();
			}
			else
				c.close();
		} catch (Exception e) 
		{
			PadLogger.warning(e);
		}
		return value;
	}

	/**
	 * loads the param boolean from the DB
	 * @param paramName - param name
	 * @param defaultValue - default returned value if param is null
	 */
	public static boolean loadBooleanParam(String paramName,boolean defaultValue) {
		String val = loadParam(paramName);
		// Any stored text other than "true" (ignoring case) reads as false, not as the default.
		return val != null ? val.equalsIgnoreCase("true") : defaultValue;
	}
	/**
	 * loads an int or default value if none
	 * @param paramName
	 * @param defValue
	 * @return default value if not set
	 */
	public static int loadIntParam(String paramName, int defValue)
	{
		String val = loadParam(paramName);
		// Non-numeric stored text makes parseInt throw NumberFormatException, which is not caught
		// here.
		return val != null ? Integer.parseInt(val) : defValue;
	}

	/**
	 * loads an int or 0 if none
	 * @param paramName
	 * @return 0 value if not set
	 */

	public static int loadIntParam(String paramName)
	{
		return loadIntParam(paramName,0);
	}

	/**
	 * loads an long value or defvalue if none
	 * @param paramName
	 * @param defValue
	 * @return default value if not found
	 */
	public static long loadLongParam(String paramName, long defValue)
	{
		String val = loadParam(paramName);
		return val != null ? Long.parseLong(val) : defValue;
	}

	public static void loadSeenHash(HashMap<String, Long> hash)
	{
		// The seen table is created once and guarded by a param flag. If creation fails silently,
		// the flag is still saved.
		if (!loadBooleanParam("HasSeenTable", false))
		{
			try {
				SolverDatabase.execute("CREATE TABLE IF NOT EXISTS seen (ID TEXT NOT NULL PRIMARY KEY, date LONG NOT NULL)");
			}
			catch (Exception e) {}
			saveParam("HasSeenTable",true);
		}

		try 
		{
			Cursor c = SolverDatabase.executeQuery("select * from seen");
			while (c.next())
			{
				Row r = c.getRow();
				String ID = r.getString(0);
				long date = r.getLong(1);
				// The map is filled in place; existing keys are overwritten by the stored dates.
				hash.put(ID, date);
			}
			c.close();
		} catch (Exception e) 
		{
			PadLogger.warning(e);
		}		
	}

	public static boolean markAsSeen(String ID, long date)
	{
		boolean result = true;
		try
		{
			String id = String.valueOf(ID);
			//see if exists
			Cursor c = SolverDatabase.executeQuery("select * from seen where ID=?", new String[] {id});
			if (c.next())
				// update
				SolverDatabase.execute("update seen set date=" + date + " where ID=?", new String[] {id});
			else
				// insert
				SolverDatabase.execute("insert into seen select ?, " + date, new String[] {id});
			c.close();			
		}						
		catch (Exception e)
		{
			result = false;
			PadLogger.warning(e);
		}
		return result;							

	}

}
