/*
 * An enum-like list of input page types, each a private static instance with a number and a name
 * that registers itself on creation, so it can be looked up by either key.
 */
package common.Controls.Input;

import java.util.Vector;

public class enumInputType
{
	/**
	 * This must come before the constants, because static fields initialise in text order and each
	 * constructor adds itself to this list.
	 */
	private static Vector<enumInputType> values = new Vector<enumInputType>();
	
	public static final enumInputType Default = new enumInputType(1, "Default");
	public static final enumInputType GCD = new enumInputType(2, "GCD");
	public static final enumInputType Percents = new enumInputType(3, "Percents");
	public static final enumInputType Table = new enumInputType(4, "Table");
	public static final enumInputType LineEq = new enumInputType(5, "LineEq");
	public static final enumInputType GeomTriangle = new enumInputType(6, "GeomTriangle");
	public static final enumInputType GeomCircle = new enumInputType(7, "GeomCircle");
	
	public static final enumInputType ArithSeries = new enumInputType(10, "ArithSeries");
	public static final enumInputType GeomSeries = new enumInputType(11, "GeomSeries");
	public static final enumInputType Factorization = new enumInputType(20, "Factorization");
	public static final enumInputType Clock = new enumInputType(21, "Clock");
	public static final enumInputType Derivatives = new enumInputType(22, "Derivatives");
	
	private int val = 0;
	private String name;
	
	/**
	 * The name must match exactly, including case, and str must not be null; an unknown name
	 * returns null, unlike the numeric Parse, which falls back to Default.
	 */
	public static enumInputType Parse(String str)
	{	
		for(int i = 0 ; i < values.size() ; i ++) {
			if(str.compareTo(values.get(i).name) == 0)
				return values.get(i);
		}
		
		return null;
	}	
	
	/**
	 * The numbers have gaps, so values such as 8 or 12 match no type and return Default.
	 */
	public static enumInputType Parse(int val)
	{
		for(int i = 0 ; i < values.size() ; i ++) {
			if(val == values.get(i).val)
				return values.get(i);
		}
		
		return Default;
	}
	
	private enumInputType(int val, String name)
	{
		this.val = val;
		this.name = name;
		
		values.add(this);
	}

	/**
	 * Returns the name, so Parse(t.toString()) gives back t for every type t.
	 */
	public String toString()
	{
		return name;
	}

	public int getVal()
	{
		return val;
	}
}
