/*
 * Float 2D point with vector arithmetic and XML round-tripping. The arithmetic methods return new
 * points and leave the receiver unchanged. The readers pull a <PointF> element holding <X> and <Y>
 * children out of MiniXmlParser text, and the getXMLTag methods write that same shape, optionally
 * wrapped in a named element that the instance ReadPoint(TagName, xp) checks before reading.
 */
package common.Utilities;

import common.XML.MiniXmlParser;

public class PointF
{
	/**
	 * ReadPointXML returns this one instance when it meets an unexpected child, so every caller
	 * that receives it holds the same object.
	 */
	public static PointF Empty = new PointF(0, 0);
	
	public float x;

	public float y;

	public PointF()
	{
	}

	public PointF(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}

	public PointF Clone()
	{
		return new PointF(x, y);
	}

	public double dist(PointF point)
	{
		// Euclidean distance; from (0,0) to (3,4) it is 5.
		return Math.sqrt((point.x - x) * (point.x - x) + (point.y - y)
				* (point.y - y));
	}

	public PointF add(PointF p)
	{
		return new PointF(x + p.x, y + p.y);
	}

	public PointF mult(float f)
	{
		return new PointF(x * f, y * f);
	}

	public PointF subtract(PointF p)
	{
		return new PointF(x - p.x, y - p.y);
	}

	public float norm()
	{
		return (float) Math.sqrt(x * x + y * y);
	}

	public PointF getNormalized()
	{
		// A zero-length point divides 0 by 0, which gives NaN coordinates.
		return new PointF(x / norm(), y / norm());
	}

	static public PointF ReadPoint(MiniXmlParser xp) throws Exception
	{
		xp.ReadElement();

		if (xp.ElementName.compareTo("PointF") != 0)
			throw new Exception("Error in XML - expected <PointF>, found "
					+ xp.ElementName + " instead.");

		// Read the same level elements of PointF
		MiniXmlParser innerXP = new MiniXmlParser(xp.ElementValue);

		PointF pf = new PointF();

		// Exactly two children are read, in either order; a repeated X leaves y at 0, and any
		// other name throws.
		for (int i = 0; i < 2; i++)
		{
			innerXP.ReadElement();

			if (innerXP.ElementName.compareTo("X") == 0)
				pf.x = Float.parseFloat(innerXP.ElementValue);
			else if (innerXP.ElementName.compareTo("Y") == 0)
				pf.y = Float.parseFloat(innerXP.ElementValue);
			else
				throw new Exception(
						"Error in XML - reading list, expected Point coordinates, found "
								+ innerXP.ElementName);
		}

		return pf;
	}

	static public PointF ReadPointXML(String ElementValue) throws Exception
	{
		MiniXmlParser innerXP = new MiniXmlParser(ElementValue);

		innerXP.ReadElement();

		if (innerXP.ElementName.compareTo("PointF") != 0)
			throw new Exception("Error in XML - expected <PointF>, found "
					+ innerXP.ElementName + " instead.");

		MiniXmlParser innerXP1 = new MiniXmlParser(innerXP.ElementValue);

		PointF pf = new PointF();

		// Unlike ReadPoint, an unknown child name returns Empty instead of throwing.
		for (int i = 0; i < 2; i++)
		{
			innerXP1.ReadElement();

			if (innerXP1.ElementName.compareTo("X") == 0)
				pf.x = Float.parseFloat(innerXP1.ElementValue);
			else if (innerXP1.ElementName.compareTo("Y") == 0)
				pf.y = Float.parseFloat(innerXP1.ElementValue);
			else
				return Empty;
		}

		return pf;
	}

	static public PointF ReadPoint(String ProvidedElementName, String ElementValue)
			throws Exception
	{
		// The element name is ignored; ElementValue must itself contain the <PointF> element.
		return ReadPointXML(ElementValue);
	}

	public PointF ReadPoint(String TagName, MiniXmlParser xp) throws Exception
	{
		PointF pf;
		
		// Without a tag name, the next element must be <PointF> itself.
		if (TagName == null)
		{
			pf = ReadPoint(xp);
		}
		else
		{
			// The wrapper name is checked through Peek before ReadElement is called on the parser.
			String nextTag = xp.Peek();

			if (nextTag == null)
				throw new Exception("Error in XML - expected <" + TagName + ">, found NULL instead.");

			if (nextTag.compareTo(TagName) != 0)
				throw new Exception("Error in XML - expected <" + TagName + ">, found " + nextTag + " instead.");
			
			xp.ReadElement();			
			
			// The wrapper's content is parsed separately and must start with <PointF>, which
			// matches the output of getXMLTag(ElementName).
			MiniXmlParser tagXP = new MiniXmlParser(xp.ElementValue);
			tagXP.ReadElement();
			
			if (tagXP.ElementName.compareTo("PointF") != 0)
				throw new Exception("Error in XML - expected <PointF>, found " + tagXP.ElementName + " instead.");

			// Read the same level elements of PointF
			MiniXmlParser innerXP = new MiniXmlParser(tagXP.ElementValue);
			pf = new PointF();

			for (int i = 0; i < 2; i++)
			{
				innerXP.ReadElement();

				if (innerXP.ElementName.compareTo("X") == 0)
					pf.x = Float.parseFloat(innerXP.ElementValue);
				else if (innerXP.ElementName.compareTo("Y") == 0)
					pf.y = Float.parseFloat(innerXP.ElementValue);
				else
					throw new Exception("Error in XML - reading list, expected PointF coordinates, found " + innerXP.ElementName);
			}
		}

		return pf;
	}

	public String getXMLTag(String ElementName)
	{
		// For x 1 and y 2 with the name "Pos", this yields
		// <Pos><PointF><X>1.0</X><Y>2.0</Y></PointF></Pos> followed by a newline.
		return "<" + ElementName + "><PointF>" + "<X>" + Float.toString(x) + "</X>"
				+ "<Y>" + Float.toString(y) + "</Y>" + "</PointF></" + ElementName + ">\n";
	}

	public String getXMLTag()
	{
		return "<PointF>" + "<X>" + Float.toString(x) + "</X>" + "<Y>"
				+ Float.toString(y) + "</Y>" + "</PointF>";
	}
}
