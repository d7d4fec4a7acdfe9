package common.MathMagics.Management;

import Build.Build_2;

import common.Database.SolverDB;
import common.XML.MiniXmlParser;

public class RateTimingManager {

	private static boolean inited = false;

	/**
	 * Loads the stored rating data once.
	 */
	public static void Init() {
		// Later calls skip loading, so values changed in memory are not reread from storage.
		if (!inited) {
			inited = true;
			BuildRate.Load();
		}
	}

	boolean alreadyRated = false;

	/**
	 * If the current build hasn't been rated yet, counts down the problems counter
	 * and reports whether the time has come to show the rating dialog.
	 */
	public static boolean shouldShow() {
		boolean show = false;
		
		Init();
		
		// Only builds not yet rated count down; after rate() this always returns false for the
		// same build.
		if (!Build_2.buildNumber.equalsIgnoreCase(BuildRate.buildRated)) {
			BuildRate.problemsCounter--;
			BuildRate.Save();

			// Shows once the counter reaches zero, at most while fewer than three refusals were
			// counted. With the default 11, the 11th call shows it.
			if (BuildRate.problemsCounter <= 0 && BuildRate.askedCounter <= 2) {
				show = true;
			}
		}

		return show;
	}
	
	/**
	 * Remembers that this build has already been rated and saves it, so we don't
	 * pop up these prompts every time this device opens this build.
	 */
	public static void rate() {
		BuildRate.buildRated = Build_2.buildNumber;
		BuildRate.Save();
	}

	/**
	 * Resets the re-ask counter and counts one more refusal.
	 */
	public static void refuse() {
		// Refusing restarts the countdown at 45 problems before asking again.
		BuildRate.problemsCounter = 45;
		BuildRate.askedCounter++;
		BuildRate.Save();
	}

	/**
	 * Used to keep track of the following:
	 * 1. Whether or not this build has already been rated.
	 * 2. Problems counter to space out prompting user too much for ratings.
	 * 3. How many times the user has been asked to rate the app.
	 */
	static class BuildRate {
		/**
		 * Defaults apply only when nothing was stored yet.
		 */
		public static int problemsCounter = 11;
		public static String buildRated = "none";
		public static int askedCounter = 0;

		/**
		 * Serializes the data for user's build rating.
		 * 
		 * @return XML that tells which build was already rated,
		 * as well as the counters for how often to repeat the reminder box. 
		 */
		private static String toXML() {
			return (
				MiniXmlParser.XMLTag("RatedBuild", buildRated == null ? "none" : buildRated) +
				MiniXmlParser.XMLTag("counter", problemsCounter) +
				MiniXmlParser.XMLTag("asked", askedCounter));
		}
		
		/**
		 * Parses built XML out into important pieces to be used later.
		 * 
		 * @param xml XML data
		 */
		private static void fromXML(String xml) {
			if (xml != null) {
				MiniXmlParser xp = new MiniXmlParser(xml);
				
				// A parse failure part way keeps fields already read and leaves the rest at their
				// previous values.
				try {
					buildRated = xp.ReadString("RatedBuild");
					problemsCounter = xp.ReadInt("counter");
					askedCounter = xp.ReadInt("asked");
				} catch (Exception exc) {
					
				}
			}
		}

		/**
		 * Loads the data for this build's rating.
		 */
		public static void Load() {
			String xml = SolverDB.loadParam("RatedBuild");
			if (xml != null) {
				fromXML(xml);
			}
		}

		/**
		 * Saves the data for this build's rating.
		 */
		public static void Save() {
			SolverDB.saveParam("RatedBuild", toXML());
		}
	}
}
