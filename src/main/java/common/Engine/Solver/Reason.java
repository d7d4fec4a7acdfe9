package common.Engine.Solver;

import common.Utilities.Utils;

public class Reason
{
	/**
	 * Shared instances (callers compare them by identity); NoSolution and AnySolution take their
	 * text again in toString, so they follow a language change.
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
		if (this == NoSolution) text = Utils.localize("No Solution", "No Solution", "getNoSolution");
		if (this == AnySolution) text = Utils.localize("Infinite solutions", "Infinite solutions", "getAnySolution");
		return text;
	}
}
