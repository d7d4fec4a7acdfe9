/*
 * Plays the app's sound effects and background music through Codename One media, all through
 * static methods. Most effect methods pass a fixed resource name and MIME type to playSound.
 * playSound does nothing unless EquationLayout.playSound() returns true; otherwise it starts a new
 * thread for each call. That thread opens the resource from the classpath root, creates a Media
 * object and plays it, logging any exception as a warning. The index fields, with their getters
 * and setters, hold a position into the matching name arrays; of the play methods, only general()
 * reads one.
 */
package common.Display;

import com.codename1.media.Media;
import com.codename1.media.MediaManager;
import com.codename1.ui.Display;

import common.Database.PadLogger;
import common.Utilities.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class Sound
{
	/**
	 * Overwritten by every playback thread, so it holds whichever sound was created last.
	 */
	private static Media snd;
	/**
	 * Read by guitarEffect, which plays nothing when this is false.
	 */
	public static boolean MusicOn = true;
	public static boolean SoundFX = true;
	
	/**
	 * Advanced by effect1 before each use.
	 */
	private static int effectsInd = 0;
	private static String[] effectsFiles = new String[]{"CLICK.mp3"};
	
	private static String[] clicks = new String[]{"click 1.mp3", "click 3.mp3", "click 5.mp3", "click 6.mp3", "click 7.mp3"};
	private static String[] erase = new String[]{"erase 3.mp3", "erase 4.mp3", "erase 7.mp3", "erase 8.mp3", "erase 10.mp3"};
	private static String[] fail = new String[]{"failiure 1 long.mp3", "failiure 1 short.mp3"};
	private static String[] general = new String[]{"general 1.mp3", "general 4.mp3", "general.mp3"};
	private static String[] illegal = new String[]{"illegal 1.mp3", "illegal 3.mp3", "illegal 4.mp3", "illegal 25.mp3"};
	private static String[] success = new String[]{"success 1.mp3", "success 1medium.mp3", "success 1short.mp3"};
	private static String[] guitarChords = new String[]{"8448__speedy__a5th.mp3", 
		"8449__speedy__a-full.mp3", 
		"8450__speedy__a-full-up.mp3", 
		"8451__speedy__a-thin-strs.mp3", 
		"8452__speedy__aadd2-full.mp3", 
		"8453__speedy__aadd2-full-up.mp3", 
		"8454__speedy__aadd2-thin-strs.mp3", 
		"8455__speedy__amin-full.mp3", 
		"8456__speedy__amin-full-up.mp3", 
		"8457__speedy__amin-thin-strs.mp3", 
		"8458__speedy__asus-full-ok.mp3", 
		"8459__speedy__asus-full-up-ok.mp3", 
		"8460__speedy__asus-thin-strs-ok.mp3", 
		"8461__speedy__bmin-mid-g.mp3", 
		"8462__speedy__c2-full-ok.mp3", 
		"8463__speedy__c2-full-up-ok.mp3", 
		"8464__speedy__c2-thin-strs-ok.mp3", 
		"8465__speedy__cmj7-full.mp3", 
		"8466__speedy__cmj7-full-up.mp3", 
		"8467__speedy__cmj7-thin-strs.mp3", 
		"8468__speedy__c-full.mp3", 
		"8469__speedy__c-full-up.mp3", 
		"8470__speedy__c-thick-strs.mp3", 
		"8471__speedy__c-thin-strs.mp3", 
		"8472__speedy__cadd9-full.mp3", 
		"8473__speedy__cadd9-full-up.mp3", 
		"8474__speedy__cadd9-thin-strs.mp3", 
		"8475__speedy__d-5th.mp3", 
		"8476__speedy__d-full-ok.mp3", 
		"8477__speedy__d-full-up-ok.mp3", 
		"8478__speedy__d-thin-strs-ok.mp3", 
		"8479__speedy__dadd2-full-ok.mp3", 
		"8480__speedy__dadd2-full-up-ok.mp3", 
		"8481__speedy__dadd2-thin-strings-ok.mp3", 
		"8482__speedy__dmin-full-ok.mp3", 
		"8483__speedy__dmin-full-up-ok.mp3", 
		"8484__speedy__dmin-thin-strs-ok.mp3", 
		"8485__speedy__dsus-full-ok.mp3", 
		"8486__speedy__dsus-full-up-ok.mp3", 
		"8487__speedy__dsus-thin-strs-ok.mp3", 
		"8488__speedy__e5th.mp3", 
		"8489__speedy__e-full.mp3", 
		"8490__speedy__e-full-up.mp3", 
		"8491__speedy__e-thin-strs.mp3", 
		"8492__speedy__emin-full.mp3", 
		"8493__speedy__emin-full-up.mp3", 
		"8494__speedy__emin-thin-strs.mp3", 
		"8495__speedy__f-min-low-d.mp3", 
		"8496__speedy__g2-full.mp3", 
		"8497__speedy__g2-full-up.mp3", 
		"8498__speedy__g2-thin-strs.mp3", 
		"8499__speedy__g-full.mp3", 
		"8500__speedy__g-full-up.mp3", 
		"8501__speedy__g-thick-strs.mp3", 
		"8502__speedy__g-thin-strs.mp3", 
		"8503__speedy__open-strs.mp3"};
	
	/**
	 * Each setter stores its value modulo its array's length, so a non-negative value always lands
	 * in range; e.g. setGeneralIndex(4) with three names stores 1.
	 */
	private static int failInd = 0;
	private static int successInd = 0;
	private static int eraseInd = 0;
	private static int generalInd = 0;
	private static int illegalInd = 0;
	
	private static String bgMusic = "JewelBeat - Game Adventure.wav";
	private static Media mediaBG = null;

	// Return the fail index
	public static int getFailIndex() 
	{
		return failInd;
	}
	
	// set the fail index
	public static void setFailIndex(int val) 
	{
		failInd = val % fail.length;
	}
	
	// play fail sound
	public static void fail() 
	{
		playSound("disappointed.mp3", "audio/mp3");
	}
	
	// return success index
	public static int getSuccessIndex() 
	{
		return successInd;
	}
	
	// set success index
	public static void setSuccessIndex(int val) 
	{
		successInd = val % success.length;
	}
	
	public static void success() 
	{
	}
	
	// return erase index
	public static int getEraseIndex() 
	{
		return eraseInd;
	}
	
	// set erase index
	public static void setEraseIndex(int val) 
	{
		eraseInd = val % erase.length;
	}
	
	// play erase sound
	public static void erase() 
	{
		playSound("erase 3.mp3", "audio/mp3");
	}
	
	// return general index
	public static int getGeneralIndex() 
	{
		return generalInd;
	}
	
	// set general index
	public static void setGeneralIndex(int val) 
	{
		generalInd = val % general.length;
	}
	
	// play general sound
	public static void general() 
	{
		// Plays the general sound chosen by the last setGeneralIndex call, or the first one by
		// default.
		playSound(general[generalInd], "audio/mp3");
	}
	
	// return illegal index
	public static int getIllegalIndex() 
	{
		return illegalInd;
	}
	
	// set illegal index
	public static void setIllegalIndex(int val) 
	{
		illegalInd = val % illegal.length;
	}
	
	// play illegal sound
	public static void illegal() 
	{
		playSound("illegal 3.mp3", "audio/mp3");
	}
	
	public static void guitarEffect()
	{
		if(MusicOn)
		{
			Random r = new Random(System.currentTimeMillis());
			// Adding the length and taking the modulo again turns a negative remainder into a
			// valid index; e.g. -5 with 56 chords gives -5, then 51, then 51.
			int ind = (((r.nextInt()%guitarChords.length)+guitarChords.length)%guitarChords.length);
			// Plays at half the current volume, rounded through Utils.round; e.g. a volume of 80
			// becomes 40.
			playSound(guitarChords[ind], "audio/mp3", (float).5);
		}
	}
	
	
	// play a sound effect
	public static void effect1()
	{
		// Pre-increment and wrap; because effectsFiles has a single entry, the index always ends
		// at 0.
		effectsInd = ++effectsInd % effectsFiles.length;
		
		playSound(effectsFiles[effectsInd], "audio/mp3");
	}
	
	/**
	 * Same threaded playback as the two-argument overload, but it scales the media's volume by the
	 * given factor before playing.
	 */
	private static void playSound(final String filename, final String mime, final float volume)
	{
		if(EquationLayout.playSound())
		{
			Thread t = new Thread(new Runnable()
			{
				public void run() 
				{
					try 
					{
						// A leading "/" resolves the name against the resource root; a failure
						// here or in play is caught and logged, so callers never see an exception.
						snd = MediaManager.createMedia(Display.getInstance().getResourceAsStream(Sound.class, "/"+filename), mime);
						snd.setVolume(Utils.round((snd.getVolume() * volume)));
						snd.play();
					} catch (Exception e) {
						PadLogger.warning("IOException while playing " + filename);
					}
				}
			});
			t.start();
		}
	}
	
	private static void playSound(final String filename, final String mime)
	{
		if(EquationLayout.playSound())
		{
			// Logs each requested sound name to standard output before playback starts.
			System.out.println("Sounding " + filename);
			Thread t = new Thread(new Runnable()
			{
				public void run() 
				{
					try 
					{
						InputStream is = Display.getInstance().getResourceAsStream(Sound.class, "/"+filename); 
						// A missing resource is logged as a warning before createMedia is
						// attempted.
						if(is == null)
						{
							PadLogger.warning("Missing file " + filename);
						}
						
						snd = MediaManager.createMedia(is, mime);
						snd.play();
						
					} catch (Exception e) {
						PadLogger.warning("Exception while playing " + filename);
					}
				}
			});
			t.start();
		}
	}
	
	public static void OK()
	{
		playSound("OK.mp3", "audio/mp3");
	}
	
	public static void splash()
	{
	}
	
	public static void click()
	{
		playSound("CLICK.mp3", "audio/mp3");
	}
	
	public static void error()
	{
		playSound("Error.wav", "audio/x-wav");
	}
	
	public static void applause()
	{
		playSound("applause3.mp3", "audio/mp3");
	}
	
	public static void hiss(double amount)
	{
		playSound("pssst.mp3", "audio/mp3");
	}
	
	public static void divideBothSides()
	{
		playSound("DivideBothSides.mp3", "audio/mp3");
	}
	
	public static void moveAcross()
	{
		playSound("MoveAcrossAndRiseToTheTop.mp3", "audio/mp3");
	}
	
	public static void changingSides()
	{
		playSound("WhenChangingSidesWeChangeTheSign.mp3", "audio/mp3");
	}
	
	public static void playBackgroundMusic()
	{
		try 
		{
			mediaBG = MediaManager.createMedia("file://" + bgMusic, false, new Runnable()
			{
				public void run() 
				{
					Sound.playBackgroundMusic();	
				}
			});
			
			mediaBG.play();
			
		} catch (IOException ex) {
			PadLogger.warning(ex);
		}
	}
	
	/**
	 * mediaBG is assigned only in playBackgroundMusic, so that method must run first.
	 */
	public static void pauseBackgroundMusic()
	{
		mediaBG.pause();
	}
	
	
	public static void creditSpent()
	{
		playSound("creditSpent.mp3", "audio/mp3");
	}
	
	public static void progress()
	{
		playSound("progress.mp3", "audio/mp3");
	}
	
	public static void ding()
	{
		playSound("ding.mp3", "audio/mp3");
	}
	
	public static void tada()
	{
		playSound("tada.mp3", "audio/mp3");
	}
	
}
