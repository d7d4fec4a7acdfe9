/*
 * Fixed set of named test groups, each with a numeric ID, a short suffix, a name and a
 * description, registered in declaration order in a shared vector. Lookups scan that vector by ID
 * or by suffix, nextGroup cycles through it, and getBuildDesc maps a build string to a group
 * description through the suffix that starts at index 7.
 */
package common.Utilities;

import java.util.Vector;

public class TestGroup
{
	/**
	 * Must be initialized before the constants below because each constructor appends to it; if it
	 * were declared after them, the first add would run on null.
	 */
	public static Vector<TestGroup> values = new Vector<TestGroup>();
	
	public int ID = 0;
	public String suffix = "";
	public String name = "";
	public String desc = "";
	
	public static final TestGroup defaultGroup = new TestGroup(0, "", "default", "defaultGroup - default group");
	public static final TestGroup proOrAds = new TestGroup(1, "a", "proOrAds", "proOrAds - Starts with Ads, GoPro button");
	public static final TestGroup tutorialQuestion = new TestGroup(2, "b", "tutorialQuestion", "tutorialQuestion at the first run");
	public static final TestGroup detailsOpened = new TestGroup(3, "c", "detailsOpened", "detailsOpened are always open");
	public static final TestGroup multilevelTutorial = new TestGroup(4, "d", "MultilevelTutorial", "New Multilevel tutorial");
	public static final TestGroup switchedToAds = new TestGroup(5, "e", "SwitchedToAds", "SwitchedToAds");
	public static final TestGroup proOrAdsBoosted = new TestGroup(6, "f", "proOrAdsBoosted", "proOrAdsBoosted - boosted with push notifications");
	public static final TestGroup divButton = new TestGroup(7, "g", "", "divButton changed - other than that like defaultGroup");
	public static final TestGroup freeSolving = new TestGroup(8, "h", "free", "free");
	public static final TestGroup kbPopup = new TestGroup(9, "i", "kbPopup", "kbPopup");
	public static final TestGroup stress = new TestGroup(10, "j", "Stress", "Stress - no unlimited or free credits");
	public static final TestGroup masters = new TestGroup(11, "k", "masters", "masters");
	public static final TestGroup onBoarding = new TestGroup(12, "o", "onboarding", "onboarding");
	public static final TestGroup onBoardingPro = new TestGroup(13, "p", "onboarding-pro", "onboarding-pro");
	public static final TestGroup noIntro = new TestGroup(14, "n", "noIntro", "noIntro");	
	
	private TestGroup(int ID, String suffix, String name, String desc)
	{		
		this.ID = ID;
		this.suffix = suffix;
		this.name = name;
		this.desc = desc;
		
		values.add(this);
	}
	
	public int getID()
	{
		return ID;
	}
	
	public TestGroup nextGroup()
	{
		int index = 0;
		
		for(int i = 0; i < values.size(); i++)
		{
			if(values.get(i) == this)
			{
				index = i;
				break;
			}
		}
		
		// Wraps around, so the last registered group, noIntro, is followed by defaultGroup.
		return values.get((index + 1) % values.size());
	}
	
	public static TestGroup parse(int id)
	{
		TestGroup group = null;
		
		for(int i = 0; i < values.size(); i++)
		{
			if(values.get(i).ID == id)
			{
				group = values.get(i);
				break;
			}
		}				
		
		// Null when no group has the ID.
		return group;
	}
	
	public static String getBuildDesc(String build)
	{
		String s = null;
		
		// A null build or one shorter than eight characters counts as the default group.
		if((build == null) || (build.length() < 8))
		{
			s = defaultGroup.desc;
		}
		else
		{
			// Everything from index 7 on is the suffix: "1234567a" or "1234567A" gives proOrAds,
			// while "1234567xy" matches nothing and yields "not found".
			TestGroup g = parse(build.substring(7));
			s = (g != null) ? g.desc : "not found";
		}
		
		return s;
	}
	
	public static TestGroup parse(String suffix)
	{
		TestGroup group = null;
		
		for(int i = 0; i < values.size(); i++)
		{
			// Case-insensitive; a null suffix matches nothing, and an empty one matches
			// defaultGroup because it comes first.
			if(values.get(i).suffix.equalsIgnoreCase(suffix))
			{
				group = values.get(i);
				break;
			}
		}				
		
		return group;
	}
}
