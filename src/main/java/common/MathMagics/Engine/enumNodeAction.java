/*
 * Fixed set of node actions as shared instances with integer codes from 0 to 80. Parse maps codes
 * back to instances and toString gives their names.
 */
package common.MathMagics.Engine;

public class enumNodeAction{

public static enumNodeAction None	 	= new enumNodeAction(0);
public static enumNodeAction OpenBraces 	= new enumNodeAction(8);
public static enumNodeAction Gather 	= new enumNodeAction(9);
public static enumNodeAction  Assign	= new enumNodeAction(10);
public static enumNodeAction  Simplify	= new enumNodeAction(20);
public static enumNodeAction  ChangeRep	= new enumNodeAction(30);
public static enumNodeAction  Move		= new enumNodeAction(40);
public static enumNodeAction  Extract	= new enumNodeAction(50);
public static enumNodeAction  Derive	= new enumNodeAction(60);
public static enumNodeAction  MultBy	= new enumNodeAction(70);
public static enumNodeAction  Edit		= new enumNodeAction(80);



	   private final int val ;
	   private enumNodeAction(int v)
	   {
	      val = v;
	   }
	   public int getValue() { return val; }

	   /**
	    * Hard-coded to Edit's code, which is the largest listed.
	    */
	   public static int getMaxValue() { return 80; }
	   /**
	    * Each code is compared against the constants one by one; an unmatched code prints as None.
	    */
	   public String toString() {
		   
		   return val==Derive.getValue()?"Derive":(val==Simplify.getValue()?"Simplify":
			   (val==Move.getValue()?"Move":(val==Extract.getValue()?"Extract":(val==Assign.getValue()?"Assign":
				   (val==MultBy.getValue()?"MultBy":(val==ChangeRep.getValue()?"ChangeRep":
					   (val==Edit.getValue()?"Edit":(val==Gather.getValue()?"Gather":(val==OpenBraces.getValue()?"OpenBraces":"None")))))))));
	   }
	   /**
	    * Returns the constant whose code equals v, checked in turn. Any unlisted code, for example
	    * 15, yields None, the same result as code 0.
	    */
	   public static enumNodeAction Parse(int v) {
		   
		   return v==Derive.getValue()?Derive:(v==Simplify.getValue()?Simplify:
			   (v==Move.getValue()?Move:(v==Extract.getValue()?Extract:(v==Assign.getValue()?Assign:
				   (v==MultBy.getValue()?MultBy:(v==ChangeRep.getValue()?ChangeRep:
					   (v==Edit.getValue()?Edit:(v==Gather.getValue()?Gather:(v==OpenBraces.getValue()?OpenBraces:None)))))))));
	   }
}
