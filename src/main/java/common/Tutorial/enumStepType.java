/*
 * Hand-written enumeration: the static block creates five enumStepType constants valued 1 to 5,
 * and each private constructor call appends the new instance to values in creation order.
 */
package common.Tutorial;

import java.util.Vector;

public class enumStepType
{
	static Vector<enumStepType> values = new Vector<enumStepType>();

	public static enumStepType
			Click ,
			Wait ,
			Point,
			Nag,
			NoNo;

	static
	{
		Click = new enumStepType(1, "Click");
		Wait  = new enumStepType(2, "Wait");
		Point = new enumStepType(3, "Point");
		Nag   = new enumStepType(4, "Nag");
		NoNo  = new enumStepType(5, "NoNo");
	}


	private String name = null;

	private int val = 0;

		private enumStepType(int val,String name)
		{
			this.name = name;
			this.val = val;
			values.add(this);
		}

}
