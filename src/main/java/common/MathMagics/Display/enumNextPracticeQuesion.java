/*
 * Typesafe constants for choosing the next practice question. The value is private with no getter,
 * so callers can only compare instances by identity.
 */
package common.MathMagics.Display;

/********************************************
 * NextPracticeQuesion - The value will decide which question to give.
 ********************************************/
public class enumNextPracticeQuesion {
	private int val;
	private enumNextPracticeQuesion(int v){val=v;}
    public static enumNextPracticeQuesion harder=new enumNextPracticeQuesion(1);
    public static enumNextPracticeQuesion next=new enumNextPracticeQuesion(0);
    public static enumNextPracticeQuesion easier=new enumNextPracticeQuesion(-1);
    public static enumNextPracticeQuesion random=new enumNextPracticeQuesion(2);
}
