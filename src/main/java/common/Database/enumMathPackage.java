/*
 * Builds the list of math packages at run time from a text file: init reads it line by line,
 * parseLine turns each ID#title#status line into a package, and the result is stored sorted in the
 * static values array. The parse methods then look packages up by numeric value or by ID, so init
 * must run first.
 */
package common.Database;

import common.XML.MiniXmlParser;

import java.util.Vector;

public class enumMathPackage {

	public static enumMathPackage[] values = null;
	private int val = 0;
	public String ID = null;
	private String title=null;
	private enumMathPackageStatus status;
	
	private static boolean parseLine(String line, Vector<enumMathPackage> packages)
	{
		boolean ok = true;
		String s = line.trim();
		// Blank lines and lines starting with # are skipped and count as success.
		if (s.length() == 0 || s.startsWith("#"))
			return true; //comment
		String[] words = MiniXmlParser.split(s, "#");
		if (words.length != 3)
		{
			System.out.println("Expected 3 parts of the line. Line was " + s);
			ok = false;
		}
		else
		{
			String ID = words[0];
			String title = words[1];
			enumMathPackageStatus status = enumMathPackageStatus.parse(words[2]);
			// The value is the package's position among accepted lines, so the first valid line
			// gets 0, the next 1, and so on.
			packages.add(new enumMathPackage(packages.size(),ID,title,status));
		}
		return ok;
	}
	
	public static boolean init(String filename)
	{
		Vector<enumMathPackage> res = new Vector<enumMathPackage>();
		boolean ok = false;
		try
		{
			LineReader lr = new LineReader(filename);
			String line = lr.readLine();
			while (line != null)
			{
				if (!parseLine(line, res))
				{
					
				}
				line = lr.readLine();
			}
		}
		catch (Exception e)
		{
			// Any failure while reading returns false and leaves values as it was.
			return ok;
		}
		values = new enumMathPackage[res.size()];
		for (int i=0; i < values.length; i++)
		{
			// Selection sort: each pass takes the entry with the smallest value, the earliest one
			// on ties, and removes it from res.
			int min = -1;
			int minInd=-1;
			for (int j=0; j < res.size(); j++)
			{
				if (res.get(j).val < min || minInd == -1)
				{
					minInd = j;
					min = res.get(j).val;
				}
			}
			values[i] = res.get(minInd);
			res.remove(minInd);
		}
		ok = true;
		return ok;
	}
	
	private enumMathPackage(int val,String ID, String title, enumMathPackageStatus status)
	{
		this.ID = ID;
		this.val = val;
		this.title = title;
		this.status = status;
	}
	
	public int getValue()
	{
		return val;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public enumMathPackageStatus getStatus()
	{
		return status;
	}
	
	public static enumMathPackage parse(int v)
	{
		enumMathPackage emp = null;
		if (values != null)
		{
			for (int i=0; i < values.length; i++)
			{
				if (values[i].val == v)
					return values[i];
			}
		}
		else
			return emp;
		return emp;
	}
	
	public static enumMathPackage parse(String ID)
	{
		enumMathPackage emp = null;
		if (ID != null)
		{
			for (int i=0; i < values.length; i++)
			{
				if (values[i].ID.equalsIgnoreCase(ID))
					return values[i];
			}
		}
		else
			return emp;
		return emp;
	}

	public String toString()
	{
		return title;
	}
}
