package common.Ads;

/****
 * Full Page Ad providers supported by the application
 */
public class enumAdProvider {

	/**
	 * Ordinal of the provider; -1 only before the private constructor assigns it.
	 */
	private int val = -1;
	
	private enumAdProvider(int val){
		this.val = val;
	}
	
	/**
	 * Fixed instances compared by reference; the constructor is private, so no others can be made.
	 */
	public static enumAdProvider AdMob = new enumAdProvider(0);
	public static enumAdProvider Flurry = new enumAdProvider(1);
	public static enumAdProvider DoubleClick = new enumAdProvider(2);
	
}
