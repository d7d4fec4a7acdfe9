/*
 * Dialog result constants compared by identity. The public constructor still permits new instances
 * that match none of them.
 */
package common.MathMagics.Display;

public class enumResponseResult {
	public static final enumResponseResult OK=new enumResponseResult("OK");
	public static final enumResponseResult Cancel=new enumResponseResult("Cancel");
	public static final enumResponseResult Retry=new enumResponseResult("Retry");
	String name;
	public enumResponseResult(String name){
		this.name=name;
	}
}
