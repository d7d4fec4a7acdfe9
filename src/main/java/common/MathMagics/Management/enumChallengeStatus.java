/*
 * Fixed set of four challenge statuses, kept as shared instances with int values 0 to 3 so they
 * can be compared by reference.
 */
package common.MathMagics.Management;

public class enumChallengeStatus {
	public static final enumChallengeStatus unseen = new enumChallengeStatus(0);
	public static final enumChallengeStatus untouched = new enumChallengeStatus(1);
	public static final enumChallengeStatus started = new enumChallengeStatus(2);
	public static final enumChallengeStatus completed = new enumChallengeStatus(3);
	
	int val;
	public int getValue() { return val; }
	private enumChallengeStatus(int value) { this.val = value; }
	
	/**
	 * Maps a stored int back to its shared instance; any value outside 0–3 gives null.
	 */
	public static enumChallengeStatus parse(int value){
		return (value == unseen.getValue() ? unseen : (value == untouched.getValue() ? untouched : (value == started.getValue() ? started : (value == completed.getValue() ? completed : null))));
	}
}
