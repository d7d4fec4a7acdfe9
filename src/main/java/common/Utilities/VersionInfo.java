package common.Utilities;

import Build.Build_2;

import common.Database.PadLogger;
import common.Database.SolverDB;

public class VersionInfo {
	public static boolean newBuild = false;
	public static String message = null;
	
	
	/**
	 * Saves the current build number, so the next load() can spot an upgrade.
	 */
	public static void save(){
		SolverDB.saveParam("BuildNum", Build_2.buildNumber);

		PadLogger.debug("saving BuildNum: " + Build_2.buildNumber);		
	}
	
	/**
	 * Also tells TestGroupsManager whether this is an existing install.
	 */
	public static boolean hasVersionInfoSaved(){
		return SolverDB.loadParam("BuildNum")!= null;		
	}
	/**
	 * loads VersionInfo.newBuild from DB and saves the current build number
	 * @return true if info was loaded from DB (false, if user is new)
	 */
	
	public static boolean load(){
		String str = SolverDB.loadParam("BuildNum");
		if (str == null){
			PadLogger.debug("VersionInfo - loading BuildNum is null - new build!");
			newBuild = true;
			save();
			return false;
		}
		
		// The stored build number is replaced right after the compare, so newBuild is true only on
		// the first launch of a new build.
		newBuild = !Build_2.buildNumber.equalsIgnoreCase(str);
		save();
		
		PadLogger.debug("VersionInfo - loading " + str + (newBuild? "new build" : "") );
		
		Profiler.tick("verion info loading");
		
		return true;
	}
	
	
}
