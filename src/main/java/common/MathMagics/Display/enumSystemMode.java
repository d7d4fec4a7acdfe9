package common.MathMagics.Display;

/********************************************
 * enumSystemMode - Select the current mode of the system
 ********************************************/
public class enumSystemMode {
	int val=0;
	String name=null;
	//private constructor - so the values are static instances of this class (not ints!). Makes the test if (mode==val)
	//readable, but type safe.
	private enumSystemMode(int val, String name){this.val=val;this.name=name;}

	public static enumSystemMode PracticeMode=new enumSystemMode(0,"practice");
	public static enumSystemMode BuilderMode=new enumSystemMode(1,"builder");
	public static enumSystemMode ChallengeMode=new enumSystemMode(2,"challenge");
	public static enumSystemMode ScanMode=new enumSystemMode(3,"scan");
	/**
	 * Gives the lower-case mode name, for example "practice" for PracticeMode.
	 */
	public String toString(){
		return name;
	}
}
