/*
 * Two package statuses, Available and NotAvailable; parse returns enabled only for the text
 * Available in any case, and disabled for any other string, null included.
 */
package common.Database;

public class enumMathPackageStatus
{
	public static enumMathPackageStatus enabled = new enumMathPackageStatus(0,"Available");
	public static enumMathPackageStatus disabled = new enumMathPackageStatus(1,"NotAvailable");
	public static enumMathPackageStatus[] values = new enumMathPackageStatus[] {enabled, disabled};
	
	private int val;
	public String toString()
	{
		return name;
	}
	
	private String name;
	private enumMathPackageStatus(int val,String name)
	{
		this.val = val;
		this.name = name;
	}
	
	public static enumMathPackageStatus parse(String str)
	{
		return enabled.toString().equalsIgnoreCase(str) ? enabled : disabled;
	}
}
