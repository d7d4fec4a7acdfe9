/*
 * Chooses and remembers a per-install test group that switches features such as ads, free credits,
 * invites, tutorials and onboarding. getTestGroup decides the group in this order: fixed groups
 * for iOS, the simulator and debug builds; then the cached static field; then a value stored
 * through SolverDB; and, only on a fresh install, a group hashed from the device UDID, which it
 * then persists. The feature queries call it and compare the result against a set of groups,
 * mostly only off iOS or in the simulator. setTestGroup and changeTestGroup overwrite the stored
 * group and restart the credits forms.
 */
package common.Utilities;

import common.Ads.enumAdProvider;
import common.Credits.CreditsCallbackManager;
import common.Database.LineReader;
import common.Database.SolverDB;
import common.Display.Renderer;
import common.Management.AppInfo;
import common.Management.enumAppID;

import java.util.HashMap;
import java.util.Random;

public class TestGroupsManager {
	private static final String testGroupDescTag = "TestGroupDesc";
	private static final String testGroupTag = "TestGroup";
		
	/**
	 * The platform overrides in getTestGroup return before this is read. Callers that assign
	 * getTestGroup's result here cache those override values too.
	 */
	private static TestGroup testGroup = null;	//null - not got it from db yet
	static Random r = null;

	private static TestGroup getTestGroup(){
				
		// These checks run before the cache, so iOS, simulator and debug runs get a fixed group
		// whatever is stored.
		if (Utils.isIOS()){
			return TestGroup.onBoarding;		
		}
			
		if (Utils.isInSimulator()){
			return TestGroup.noIntro;
		}
		
		//debug
		boolean isDebug = Utils.isDebug();		
		if (isDebug){
			return TestGroup.onBoarding;
		}
		
		if (testGroup != null) return testGroup;
		if (Utils.isIOS()) return TestGroup.defaultGroup;
		
		String str = SolverDB.loadParam(testGroupTag);
		if (str != null){
			try{
				testGroup = TestGroup.parse(Integer.parseInt(str));
			}catch(Exception ex){
				testGroup = TestGroup.noIntro;
				SolverDB.saveParam(testGroupTag, TestGroup.defaultGroup.ID);
				SolverDB.saveParam(testGroupDescTag, TestGroup.defaultGroup.desc);
			}
			return testGroup;
		}
		
		//if the app was already installed, we don't change the group anymore
		if (VersionInfo.hasVersionInfoSaved()){
			testGroup = TestGroup.defaultGroup;
			SolverDB.saveParam(testGroupTag, TestGroup.defaultGroup.ID);
			SolverDB.saveParam(testGroupDescTag, TestGroup.defaultGroup.desc);
			return testGroup;
		}
		
		//new installation - we set a group based on UDID
		String udid = Utils.getUDID();
		// Derived only from the UDID, so the same device maps to the same group.
		testGroup = groupFromUDID(udid);
		
		SolverDB.saveParam(testGroupTag, testGroup.getID());
		SolverDB.saveParam(testGroupDescTag, TestGroup.defaultGroup.desc);
		
		return testGroup;
	}
	
	
	public static String getTestGroupDesc(){
		if (Utils.isAndroid() == false) return ""; //for now test groups are used only for Androids
		if (testGroup!=null) return testGroup.desc;
		
		// getTestGroup() may return without filling testGroup, so its result is stored here.
		testGroup = getTestGroup();
		return testGroup.desc;
	}
	
	/**
	 * Sums the char-wise XOR of the UDID with a fixed key, then buckets by the last digit of the
	 * sum.
	 */
	private static TestGroup groupFromUDID(String udid){
		String key = "When small men cast big shaddows, the sun must be sinking!";
		int index = 0;
		for (int i=0; i<udid.length(); i++){
			index += (udid.charAt(i) ^ key.charAt(i));
		}
		
		// rand is a multiple of 100, so rand % 1000 is the last digit of index times 100. Digits
		// 8-9 give proOrAds, 7 gives onBoardingPro, 3-6 give noIntro, 2 gives onBoarding and 0-1
		// give stress. For example, index 347 gives 34700, remainder 700, so onBoardingPro.
		long rand = index * 100;
		if ( (rand % 1000) >= 800) return TestGroup.proOrAds;
		if ( (rand % 1000) >= 700) return TestGroup.onBoardingPro;
		if ( (rand % 1000) >= 300) return TestGroup.noIntro;
		if ( (rand % 1000) >= 150) return TestGroup.onBoarding;
		if ( (rand % 1000) >= 110) return TestGroup.defaultGroup;
		
		return TestGroup.stress;
	}
	
	
	/**
	 * Runs only in a debug simulator build. It reads one UDID per line, tallies how many fall into
	 * each group, and prints the counts in TestGroup.values order, skipping groups with no hits.
	 * Read errors are printed, not thrown.
	 */
	public static void test(String filename){
		
		if (!Utils.isDebug()) return;
		if (!Utils.isInSimulator()) return;
		
		try{
			HashMap<TestGroup, Integer> hash = new HashMap<TestGroup, Integer>();
			
			LineReader lr = new LineReader(filename);
			String str = lr.readLine();
			while (str !=null){
				TestGroup g = groupFromUDID(str);
				Integer val;
				if (hash.containsKey(g)){
					val = hash.get(g);					
				}else{
					val = 0;
					hash.put(g, val);
				}
				
				val = val + 1;
				hash.put(g, val);
				
				str = lr.readLine();
			}
			
			for (int i=0; i<TestGroup.values.size(); i++){
				TestGroup g = TestGroup.values.get(i);
				if (hash.containsKey(g)){
					System.out.println(g.desc + " " + hash.get(g));
				}	
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	
	/**
	 * Persists only the ID, not the desc, and restarts the credits forms so screens reflect the
	 * new group.
	 */
	public static void setTestGroup(TestGroup group){
		testGroup = group;
		SolverDB.saveParam(testGroupTag, testGroup.getID());
		CreditsCallbackManager.getInstance().restartForms();
	}
	
	public static boolean showAdsByDefault(){
		testGroup = getTestGroup();
		// On iOS getTestGroup yields onBoarding, which is not in this list, so the result is false
		// there.
		return testGroup == TestGroup.proOrAds ||
				testGroup == TestGroup.onBoardingPro || 
				testGroup == TestGroup.switchedToAds ||
				testGroup == TestGroup.proOrAdsBoosted ||
				testGroup == TestGroup.kbPopup ||
				testGroup == TestGroup.masters ||
				testGroup == TestGroup.noIntro;
	}
	
	public static boolean askTutorialQuestion(){
		return true;
	}
	
	public static boolean isFreeSolving(){
		testGroup = getTestGroup();
		return testGroup == TestGroup.freeSolving;
	}
	
	public static boolean useNewDiv(){
		return true;
	}
	
	public static boolean showStrategy(){
		return Renderer.isStrategyLanguage();
	}
	
	public static boolean showVideo(){
		return false;
	}
	
	public static void changeTestGroup(){
		// In the simulator or a debug build getTestGroup returns a fixed group, so the cycle by
		// nextGroup always starts from that group there.
		testGroup = getTestGroup();
		testGroup = testGroup.nextGroup();
		
		setTestGroup(testGroup);
	}
	
	public static boolean showKBPopup(){
		return false;
	}
	
	public static boolean showMultilevelTutorial(){
		return true;
	}
	/**
	 * returns a string to add to a resource name, so that
	 * we can have different resources in each test group
	 */
	public static String getTestGroupSuffix(){
		return getTestGroup().suffix; 
	}
	
	public static boolean canGetFreeCredits(){
		// Off iOS or in the simulator, and outside ALGEBRAIN, the stress and onBoarding groups are
		// denied free credits. Every other case returns true.
		if ((Utils.isIOS() == false || Utils.isInSimulator())
				&& AppInfo.getInstance().getCurrentAPP() != enumAppID.ALGEBRAIN){
			testGroup = getTestGroup();
			
			return testGroup != TestGroup.stress && //no free credits
				   testGroup != TestGroup.onBoarding;
		}
		return true;
	}
	
	public static int getDefaultInitialCredits(){
		if (Utils.isIOS()==false && AppInfo.getInstance().getCurrentAPP() == enumAppID.ALGEBRAIN){
			return -1;
		}
		return 10;
	}
	
	public static boolean getUsingFBInvites(){
		if (Utils.isIOS()) return true;
		testGroup = getTestGroup();
		
		return testGroup != TestGroup.stress && //no facebook
			   testGroup != TestGroup.onBoarding;
	}

	public static boolean getUseEmailInvites(){
		if (Utils.isIOS()) return true;
		testGroup = getTestGroup();
		
		return testGroup != TestGroup.stress &&
			   testGroup != TestGroup.onBoarding;
	}

	
	//returns true if the small beginner pack should be added
	public static boolean useSmallBeginnerPack(){
		return true;
	}

	
	public static boolean useSmallValuePack(){
		return true;
	}

	public static boolean useMonthlySubscription(){
		// The result equals useStressed().
		boolean res = false;
		if (useStressed()){ res = true; return res;}
		if (Utils.isIOS()) return res;
		
		return res;
	}
	
	
	
	public static boolean useStressed(){
		boolean res = false;
		// True only for stress or onBoarding, and only off iOS or in the simulator.
		if (Utils.isIOS() == false || Utils.isInSimulator()){
			testGroup = getTestGroup();
			res = testGroup == TestGroup.stress || 
				  testGroup == TestGroup.onBoarding;
		}
		return res;
	}

	public static enumAdProvider getAdProvider(){
		return enumAdProvider.AdMob;
	}
	
	public static boolean showPostGameAnalysis(){
		if (Utils.isIOS() && !Utils.isInSimulator()){
		}
		return false;
	}
	
	public static boolean canShowInteractiveSolveButton(){
		// Only masters qualifies. iOS outside the simulator always gets false, and isSharpieMode
		// mirrors this.
		boolean res = false;
		
		if (Utils.isIOS() == false || Utils.isInSimulator()){
			testGroup = getTestGroup();
			res = testGroup == TestGroup.masters;
		}
		
		return res;
	}
	
	public static boolean isSharpieMode(){
		return canShowInteractiveSolveButton();
	}
	
	//handles by test group whether to show ads at all
	public static boolean canShowAds(){
		// Unlike its neighbours this has no simulator clause: only non-iOS runs consult the group,
		// and there stress and onBoarding hide ads.
		boolean res = true;
		
		if (Utils.isIOS() == false){
			testGroup = getTestGroup();
			res = (testGroup != TestGroup.stress &&
				   testGroup != TestGroup.onBoarding);
		}
		
		return res;
	}
	
	public static boolean useOnBoarding(){
		// iOS outside the simulator gets false.
		boolean res = false;

		if (Utils.isInSimulator() || Utils.isIOS() == false){
			testGroup = getTestGroup();
			res = (testGroup == TestGroup.onBoarding
				|| testGroup == TestGroup.onBoardingPro);
		}
		
		return res;
	}
	
	public static boolean useIntroTutorial(){
		// Defaults to true on iOS devices. Elsewhere only noIntro skips the intro.
		boolean res = true;

		if (Utils.isInSimulator() || Utils.isIOS() == false){
			testGroup = getTestGroup();
			res = testGroup != TestGroup.noIntro;
		}
		
		return res;
	}
	
	public static boolean getCreditsButtonSound(){
		if (Utils.isIOS()) return false;

		return TestGroupsManager.useStressed(); 
	}
	
	public static boolean showWorksheets(){
		return true;
	}
}
