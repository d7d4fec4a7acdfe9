/*
 * Fixed set of click-handling results, each a shared instance pairing an integer code with the
 * name returned by toString.
 */
package common.MathMagics.Engine;

public class enumClickRes {
	public static  enumClickRes UNHANDLED    = new enumClickRes(0,"UNHANDLED");
	public static  enumClickRes  HANDLED    = new enumClickRes(1, "HANDLED");
	public static  enumClickRes  VAR_ASSIGN    = new enumClickRes(2, "VAR_ASSIGN");

   private int val = -1;
   private String name = null;
   private enumClickRes(int v, String name)
   {
      val = v;
      this.name = name;
   }
   public int getValue() { return val; }

   public String toString() {return name;}

}
