package common.Engine.Solver;

import common.Utilities.Utils;

public class Reason
{
	/**
	 * Shared instances; the text for these is built when the class loads.
	 */
	public static Reason NoSolution = new Reason(Utils.localize("No Solution", "No Solution", "getNoSolution"));
	public static Reason AnySolution = new Reason(Utils.localize("Infinite solutions", "Infinite solutions", "getAnySolution"));
	public static Reason QuadraticDisambig = new Reason("QuadraticDisambig");
	
	
	public String text = null;
	
	public Reason(String text2)
	{
		text = text2;
	}
	
	@Override
	public String toString()
	{
		return text;
	}
}
