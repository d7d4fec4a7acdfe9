/*
 * Integer 2-D point with arithmetic that returns new points, plus XML reading and writing. A point
 * is written as Point with X and Y children, optionally wrapped in a named element by
 * getXMLTag(name). The ReadPoint variants parse the same shape: the wrapped form when a tag name
 * is given, and the bare form from a parser or a string.
 */
package common.Display;

import common.Utilities.PointF;
import common.XML.MiniXmlParser;

public class Point {
	/**
	 * Shared instance; ReadPointXML returns this object itself, not a copy.
	 */
	public static Point Empty = new Point(0, 0);

	public int x;
	public int y;

	public Point() {
	}

	public Point(int _x, int _y) {
		x = _x;
		y = _y;
	}

	public Point Clone() {
		return new Point(x, y);
	}

	/**
	 * Euclidean distance; the squares are computed in int before widening to double.
	 */
	public double dist(Point point) {
		return Math
				.sqrt((point.x - x) * (point.x - x) + (point.y - y) * (point.y - y));
	}

	public Point add(Point p) {
		return new Point(x + p.x, y + p.y);
	}

	public Point mult(float f) {
		// Each coordinate is truncated toward zero, so (3, -3) times 0.5 gives (1, -1).
		return new Point((int) (x * f), (int) (y * f));
	}

	public Point subtract(Point p) {
		return new Point(x - p.x, y - p.y);
	}

	public PointF toPointF() {
		return new PointF(x, y);
	}

	public static Point ReadPoint(MiniXmlParser xp) throws Exception {
		// This is used to read the "<Point>...</Point>" unit

		String innerXMLString;
		MiniXmlParser innerXP;

		// The element read must be Point; its value is then parsed by a fresh parser.
		xp.ReadElement();
		if (xp.ElementName.compareTo("Point") != 0)
			throw new Exception("Error in XML - expected <Point>, found "
					+ xp.ElementName + " instead.");

		innerXMLString = xp.ElementValue;

		innerXP = new MiniXmlParser(innerXMLString);

		Point pf = new Point();
		// Exactly two child elements are read, X and Y in either order; a repeated X leaves y at
		// 0.
		for (int i = 0; i < 2; i++) {
			innerXP.ReadElement();

			if (innerXP.ElementName.compareTo("X") == 0) {
				pf.x = Integer.parseInt(innerXP.ElementValue);
			} else if (innerXP.ElementName.compareTo("Y") == 0) {
				pf.y = Integer.parseInt(innerXP.ElementValue);
			} else {
				throw new Exception(
						"Error in XML - reading list, expected Point coordinates, found "
								+ innerXP.ElementName);
			}
		} // i loop

		return pf;
	}

	public static Point ReadPointXML(String ElementValue) throws Exception {

		MiniXmlParser innerXP = new MiniXmlParser(ElementValue);
		innerXP.ReadElement();
		if (innerXP.ElementName.compareTo("Point") != 0)
			throw new Exception("Error in XML - expected <Point>, found "
					+ innerXP.ElementName + " instead.");

		MiniXmlParser innerXP1 = new MiniXmlParser(innerXP.ElementValue);

		Point pf = new Point();
		for (int i = 0; i < 2; i++) {
			innerXP1.ReadElement();

			if (innerXP1.ElementName.compareTo("X") == 0) {
				pf.x = Integer.parseInt(innerXP1.ElementValue);
			} else if (innerXP1.ElementName.compareTo("Y") == 0) {
				pf.y = Integer.parseInt(innerXP1.ElementValue);
			} else {
				// Unlike ReadPoint, an unknown child here yields Point.Empty instead of throwing.
				pf = Point.Empty;
				break;
			}
		} // i loop

		return pf;
	}

	// The provided element name is not used
	public static Point ReadPoint(String ProvidedElementName,
			String ElementValue) throws Exception {
		return ReadPointXML(ElementValue);
	}

	public Point ReadPoint(String TagName, MiniXmlParser xp) throws Exception {

		// This is used to read the "<Point>...</Point>" unit
		// with TagName enclosing it.

		Point pf = new Point();

		// A null TagName reads a bare Point straight from xp.
		if (TagName == null) {
			pf = ReadPoint(xp);
		} else {

			String innerXMLString;
			MiniXmlParser innerXP;

			// Check if next tag is our TagName tag
			String nextTag = xp.Peek();
			// The wrapper name is checked with Peek before ReadElement consumes it.
			if (nextTag == null)
				throw new Exception("Error in XML - expected <" + TagName
						+ ">, found NULL instead.");
			if (nextTag.compareTo(TagName) != 0)
				throw new Exception("Error in XML - expected <" + TagName
						+ ">, found " + nextTag + " instead.");

			// Consume tag
			xp.ReadElement();

			// open tag content
			MiniXmlParser tagXP = new MiniXmlParser(xp.ElementValue);
			tagXP.ReadElement();
			if (tagXP.ElementName.compareTo("Point") != 0)
				throw new Exception("Error in XML - expected <Point>, found "
						+ tagXP.ElementName + " instead.");
			innerXMLString = tagXP.ElementValue;

			// read inside Point tag
			innerXP = new MiniXmlParser(innerXMLString);

			pf = new Point();
			for (int i = 0; i < 2; i++) {
				innerXP.ReadElement();

				if (innerXP.ElementName.compareTo("X") == 0) {
					pf.x = Integer.parseInt(innerXP.ElementValue);
				} else if (innerXP.ElementName.compareTo("Y") == 0) {
					pf.y = Integer.parseInt(innerXP.ElementValue);
				} else {
					throw new Exception(
							"Error in XML - reading list, expected Point coordinates, found "
									+ innerXP.ElementName);
				}
			} // i loop

		}
		return pf;
	}

	/**
	 * The output has the shape ReadPoint(TagName, xp) parses, followed by a newline.
	 */
	public String getXMLTag(String ElementName) {
		String xml = "<" + ElementName + ">";
		// The element is written as Point, which ReadPoint expects.
		xml += "<Point>";

		xml += "<X>" + Integer.toString(x) + "</X>";
		xml += "<Y>" + Integer.toString(y) + "</Y>";

		xml += "</Point>";
		xml += "</" + ElementName + ">\n";

		return xml;
	}

	/**
	 * Bare form, with no wrapper and no newline, as read by ReadPoint(xp) and ReadPointXML.
	 */
	public String getXMLTag() {
		return "<Point><X>" + Integer.toString(x) + "</X>" + "<Y>"
				+ Integer.toString(y) + "</Y></Point>";
	}
}
