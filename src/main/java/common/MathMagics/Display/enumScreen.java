/*
 * Typesafe screen selectors compared by identity. getVal exposes their integers 0 to 3 where a
 * number is needed.
 */
package common.MathMagics.Display;

/********************************************
 * enumScreen - Select the screen
 ********************************************/
public class enumScreen{
	private enumScreen(int val){this.val=val;}
	private int val=0;
	public int getVal(){
		return val;
	}
	
	public static enumScreen LoginScreen=new enumScreen(0);
	public static enumScreen QuestionsScreen=new enumScreen(1);
	public static enumScreen BuilderScreen=new enumScreen(2);
	public static enumScreen WorkScreen=new enumScreen(3);
}
