/*
 * Reads simple XML one element at a time from the front of the XML field. Trim drops leading
 * whitespace and comments. ReadElement (or ReadElementWithProps) then finds the first tag's
 * matching close tag by counting nested tags of the same name. It stores the name and the trimmed
 * inner text in ElementName and ElementValue and cuts the element off XML. The typed Read methods
 * wrap ReadElement with a name check. VerifyAndStrip swaps XML for an element's contents so the
 * children can be read next. Static helpers build tags, escape and unescape text, and split
 * strings.
 */
package common.XML;

import common.Utilities.Twindex;

import java.util.Vector;

public class MiniXmlParser
{
/**
 * Set by ReadElement and ReadElementWithProps, which write it before the close tag is found, so a
 * failed read can still change it; the constructor and VerifyAndStrip reset it to null.
 */
public String
	ElementName;            // Element we're currently looking at
public String				// Only come here after a successful parse
	ElementValue;           // Also for the current element
/**
 * Attributes is set only by ReadElementWithProps and read by getAttribute; XML shrinks from the
 * front as each element is consumed.
 */
public String
	Attributes,
	XML;                    // The XML string we're parsing

/**
 * Rebuilds a plain tag without attributes, around the trimmed value, so whitespace inside the
 * original element is not kept.
 */
public String
	getElementXML()
{
	return "<" + ElementName + ">" + ElementValue + "</" + ElementName + ">";
}

/**
 * Returns null when Attributes or attName is empty or the name is not found.
 */
public String
	getAttribute(String attName)
{
	String
		s = null;

	if(Attributes != null && Attributes.length() != 0 && attName != null && attName.length() != 0)
		{
		String
			atts = Attributes.trim();
		int
			pos = 0;

		// pos moves from one attribute to the next. Example: Attributes a="1" bb="2" and attName
		// "bb": pos 0 fails, then goes to 2 (quote), 4 (quote), 5 (space); namePos 6, nameEnd 8 is
		// '=', start = quote at or after 8 = 9, end = 11, result "2".
		while(pos >= 0)
			{
			// pos is 0 for the first attribute, otherwise the space before the next one
			int
				namePos = pos == 0 ? 0 : pos + 1,
				nameEnd = namePos + attName.length();

			// Requiring '=' or whitespace after the name stops "a" from matching an attribute
			// called "ab".
			if(atts.startsWith(attName, namePos) && nameEnd < atts.length() &&
				(atts.charAt(nameEnd) == '=' || Character.isWhitespace(atts.charAt(nameEnd))))
				{
				int
					start = atts.indexOf("\"", attName.length() + pos + 1),
					end = atts.indexOf("\"", start + 1);

				return atts.substring(start + 1, end);
				}

			// Skipping the opening and closing quotes before looking for a space keeps spaces
			// inside a quoted value from being taken as attribute separators.
			pos = atts.indexOf("\"", pos);
			if(pos >= 0)
				pos = atts.indexOf("\"", pos + 1);
			if(pos >= 0)
				pos = atts.indexOf(" ", pos + 1);
			}

		}

	return s;
}

//--- make the strings embeddable in the XML
public static String
	StringToXML(String str)
{
	// "&" must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be escaped a
	// second time. A backslash becomes "&#92;", so that line breaks, which become the
	// two-character sequences \r and \n, are the only backslashes left; StringToRaw undoes them.
	return (str == null) ? null :
		replace(replace(replace(replace(replace(replace(str, "&", "&amp;"),
			"\\", "&#92;"),
			"<", "&lt;"),
			">", "&gt;"),
			"\r", "\\r"),
			"\n", "\\n");
}

/**
 * Literal, non-regex replacement that scans left to right without overlap, so replace("aaa", "aa",
 * "b") gives "ba".
 */
public static String
	replace(String str, String from, String to)
{
	StringBuilder
		res = new StringBuilder();
	int
		start = 0,
		pos = str.indexOf(from, 0);

	while(pos >= 0)
		{
		res.append(str.substring(start, pos));
		start = pos + from.length();
		res.append(to);
		pos = str.indexOf(from, start);
		}
	if(start < str.length())
		res.append(str.substring(start));

	return res.toString();
}

/**
 * Each match takes the next entry of to, wrapping around: replace("?,?,?", "?", {"x","y"}) gives
 * "x,y,x".
 */
public static String
	replace(String str, String from, String[] to)
{
	StringBuilder
		res = new StringBuilder();
	int
		start = 0,
		pos = str.indexOf(from, 0),
		toPos = 0;

	while(pos >= 0)
		{
		res.append(str.substring(start, pos));
		start = pos + from.length();
		res.append(to[toPos % to.length]);
		toPos++;
		pos = str.indexOf(from, start);
		}
	if(start < str.length())
		res.append(str.substring(start));

	return res.toString();
}

/**
 * Keeps empty pieces, including a trailing one because of the <= test: split("a,,b,", ",") gives
 * "a", "", "b", "".
 */
public static String[]
	split(String str, String delimiter)
{
	Vector<String>
		v = new Vector<>();
	int
		start = 0,
		pos = str.indexOf(delimiter, start);

	while(pos >= 0)
		{
		v.add(str.substring(start, pos));
		start = pos + delimiter.length();
		pos = str.indexOf(delimiter, start);
		}
	if(start <= str.length())
		v.add(str.substring(start));

	String
		res[] = new String[v.size()];
	v.copyInto(res);

	return res;
}

/**
 * Returns the earliest position of any of the characters at or after startIndex, or -1 if none
 * occurs.
 */
public static int
	indexOfAny(String str, char[] delimiters, int startIndex)
{
	int
		res = -1;

	for(int i = 0; i < delimiters.length; i++)
		{
		int
			pos = str.indexOf(delimiters[i], startIndex);

		if(pos >= 0 && (res < 0 || res > pos))
			res = pos;
		}

	return res;
}

/**
 * index1 is the earliest match position (-1 if none) and index2 the delimiter found there; on a
 * tie the strict > keeps the delimiter listed first.
 */
public static Twindex
	indexOfAny(String str, String[] delimiters, int startIndex)
{
	int
		res = -1,
		ind = -1;

	for(int i = 0; i < delimiters.length; i++)
		{
		int
			pos = str.indexOf(delimiters[i], startIndex);

		if(pos >= 0 && (res < 0 || res > pos))
			{
			res = pos;
			ind = i;
			}
		}

	return new Twindex(res, ind);
}

/**
 * Delimiters come back as one-character tokens and empty pieces are dropped: "a+b" with '+' gives
 * "a", "+", "b", and "+a" gives "+", "a".
 */
public static String[]
	split(String str, char[] delimiters)
{
	Vector<String>
		v = new Vector<>();
	int
		start = 0,
		pos = indexOfAny(str, delimiters, start);

	while(pos >= 0)
		{
		if(start < pos)
			v.add(str.substring(start, pos));
		v.add(str.substring(pos, pos + 1));	// add delimiter

		start = pos + 1;
		pos = indexOfAny(str, delimiters, start);
		}

	if(start < str.length())
		v.add(str.substring(start));

	String
		res[] = new String[v.size()];
	v.copyInto(res);

	return res;
}

/**
 * Delimiters are dropped along with empty pieces; when two delimiters start at the same place the
 * first listed wins, so "<" listed before "<=" would leave "=" in the output.
 */
public static String[]
	split(String str, String[] delimiters)
{
	Vector<String>
		v = new Vector<>();
	int
		start = 0;
	Twindex
		posInd = indexOfAny(str, delimiters, start);

	while(posInd.index1 >= 0)
		{
		if(start < posInd.index1)
			v.add(str.substring(start, posInd.index1));
		start = posInd.index1 + delimiters[posInd.index2].length();
		posInd = indexOfAny(str, delimiters, start);
		}
	if(start < str.length())
		v.add(str.substring(start));

	String[]
		res = new String[v.size()];
	v.copyInto(res);

	return res;
}

public static String
	StringToRaw(String str)
{
	// The reverse of StringToXML, run in the opposite order, with "&amp;" last so that a text such
	// as "&amp;lt;" comes back as "&lt;" and not "<".
	return (str == null) ? null :
		replace(replace(replace(replace(replace(replace(str, "\\n", "\n"),
			"\\r", "\r"),
			"&#92;", "\\"),
			"&gt;", ">"),
			"&lt;", "<"),
			"&amp;", "&");
}

//-------------------------------------
public
	MiniXmlParser(String xml)
{
	XML = xml;
	ElementName = null;
	ElementValue = null;
}

/**
 * Returns false if XML is empty, no tag starts it, a comment is unterminated, or no matching close
 * tag exists; XML is then left as it was apart from trimming. Tag text with attributes becomes
 * part of the name here, so its close tag is never found.
 */
public boolean
	ReadElement()
{
	boolean
		z = false;

	if(XML != null && XML.length() != 0 && Trim())
		if(XML.startsWith("<"))
			{
			int
				stopPos = XML.indexOf(">", 1);

			if(stopPos >= 0)
				{
				ElementName = XML.substring(1, stopPos);

				int
					iOpened = 1,
					iPos = stopPos + 1;
				String
					openStr = "<" + ElementName + ">",
					closeStr = "</" + ElementName + ">";
				int
					elemClosePos = -1;

				// try to match the start and end tags. Only the end tag matters
				// in the output, but matching helps if the file has overlapping
				// tags of same name.
				while(iOpened > 0)
					{
					// Example "<a><a>x</a></a>rest": the open tag at 3 comes before the close at
					// 7, so the depth becomes 2; then the close at 7 and the close at 11 bring it
					// to 0, and the value is "<a>x</a>".
					int
						elemOpenPos = XML.indexOf(openStr, iPos);

					elemClosePos = XML.indexOf(closeStr, iPos);
					// With no further open tag, close+1 is always larger than the close position,
					// so the close branch is taken.
					if(elemOpenPos == -1)
						elemOpenPos = elemClosePos + 1;
					if(elemClosePos == -1)
						return z;

					if(elemOpenPos > elemClosePos)
						{// close found first
						iPos = elemClosePos + closeStr.length();
						iOpened--;
						}
					else
						{
						iPos = openStr.length() + elemOpenPos;
						iOpened++;
						}
					}
				ElementValue = XML.substring(stopPos + 1, elemClosePos).trim();
				int
					newStart = elemClosePos + ("</" + ElementName + ">").length();

				// The text after the close tag is trimmed and becomes the new XML.
				if(newStart == XML.length())
					XML = "";
				else
					XML = XML.substring(("</" + ElementName + ">").length() + elemClosePos).trim();
				z = true;
				}
			}

	return z;
}

/**
 * Works like ReadElement, but splits the tag at its first space into name and Attributes. It
 * counts nested open tags by the prefix "<name", so nested tags with attributes still match.
 */
public boolean
	ReadElementWithProps()
{
	boolean
		z = false;

	if(XML != null && XML.length() != 0 && Trim())
		if(XML.startsWith("<"))
			{
			int
				stopPos = XML.indexOf(">", 1);

			if(stopPos >= 0)
				{// extract attributes
				ElementName = XML.substring(1, stopPos);
				String
					words[] = split(ElementName, " ");

				// Everything after the first space in the tag becomes Attributes; if the tag has
				// no space, Attributes is cleared.
				if(words.length > 1)
					{
					// For <item id="3" x="y">, ElementName becomes "item" and Attributes becomes
					// id="3" x="y", without the separating space.
					Attributes = ElementName.substring(words[0].length() + 1);
					ElementName = words[0];
					}
				else
					Attributes = null;

				int
					iOpened = 1,
					iPos = stopPos + 1;
				String
					openStr = "<" + ElementName,
					closeStr = "</" + ElementName + ">";
				int
					elemClosePos = -1;

				// try to match the start and end tags. Only the end tag matters
				// in the output, but matching helps if the file has overlapping
				// tags of same name.
				while(iOpened > 0)
					{
					int
						elemOpenPos = XML.indexOf(openStr, iPos);

					elemClosePos = XML.indexOf(closeStr, iPos);
					if(elemOpenPos == -1)
						elemOpenPos = elemClosePos + 1;
					if(elemClosePos == -1)
						return z;

					if(elemOpenPos > elemClosePos)
						{// close found first
						iPos = elemClosePos + closeStr.length();
						iOpened--;
						}
					else
						{
						iPos = openStr.length() + elemOpenPos;
						// The prefix "<item" also matches "<items"; a following name character
						// means a different tag, so it is not counted, and the search resumes past
						// it.
						if(iPos < XML.length() && (Character.isLetterOrDigit(XML.charAt(iPos)) || "_-.:".indexOf(XML.charAt(iPos)) >= 0))
							continue;	// a longer tag name that begins with this one
						// Skips to the end of the nested open tag; indexOf returning -1 makes iPos
						// 0, which means the tag never closes.
						iPos = XML.indexOf(">", iPos) + 1;
						if(iPos == 0)
							return z;
						iOpened++;
						}
					}
				ElementValue = XML.substring(stopPos + 1, elemClosePos).trim();
				int
					newStart = elemClosePos + ("</" + ElementName + ">").length();

				if(newStart == XML.length())
					XML = "";
				else
					XML = XML.substring(("</" + ElementName + ">").length() + elemClosePos).trim();
				z = true;
				}
			}

	return z;
}

/**
 * Strips whitespace, then any number of leading comments by recursion; returns false only when a
 * comment has no "->" after it. XML must be non-null, which the callers check first.
 */
public boolean
	Trim()
{
	boolean
		z;

	XML = XML.trim();
	if(XML.startsWith("<!-"))
		{// start of comment - kill comment
		int commentClosePos = XML.indexOf("->");
		if(commentClosePos<0)
			{
			z=false;
			}
		else
			{
			XML = XML.substring(commentClosePos+2);
			z=Trim();
			}
		}
	else
		z=true;			// not found comment start

	return z;
}

/**
 * A null tagName skips the name check, and the check ignores case. The element is consumed even
 * when the name or the number is wrong and an exception is thrown.
 */
public float
	ReadFloat(String tagName)
	throws Exception
{
	if(!ReadElement())
		throw new Exception("Unable to read element");

	if(tagName != null && !tagName.equalsIgnoreCase(ElementName))
		throw new Exception("Error in XML - ReadFloat - expected <" + tagName + ">, found \"" + ElementName + "\" instead.");

	float
		z;

	try
		{
		z = Float.parseFloat(ElementValue);
		}
	catch (Exception e)
		{
		throw new Exception("Error parsing float in tag " + ElementName + ".");
		}

	return z;
}

public int
	ReadInt(String tagName)
	throws Exception
{
	if(!ReadElement())
		throw new Exception("Unable to read element");

	if(tagName != null && !tagName.equalsIgnoreCase(ElementName))
		throw new Exception("Error in XML - expected <" + tagName + ">, found " + ElementName + " instead.");

	int
		z;

	try
		{
		z = Integer.parseInt(ElementValue);
		}
	catch (Exception e)
		{
		throw new Exception("Error parsing int in tag " + ElementName + ".");
		}

	return z;
}

public long
	ReadLong(String tagName)
	throws Exception
{
	if(!ReadElement())
		throw new Exception("Unable to read element");

	if(tagName != null && !tagName.equalsIgnoreCase(ElementName))
		throw new Exception("Error in XML - expected <" + tagName + ">, found " + ElementName + " instead.");

	long
		z;

	try
		{
		z = Long.parseLong(ElementValue);
		}
	catch (Exception e)
		{
		throw new Exception("Error parsing int in tag " + ElementName + ".");
		}

	return z;
}

public boolean
	ReadBoolean(String tagName)
	throws Exception
{
	if(!ReadElement())
		throw new Exception("Unable to read element");

	if(tagName != null && !tagName.equalsIgnoreCase(ElementName))
		throw new Exception("Error in XML - expected <" + tagName + ">, found " + ElementName + " instead.");

	boolean
		z;

	try
		{
		// Boolean.parseBoolean does not throw: any text other than "true" in any case gives false.
		z = Boolean.parseBoolean(ElementValue);
		}
	catch (Exception e)
		{
		throw new Exception("Error parsing int in tag " + ElementName + ".");
		}

	return z;
}

public String
	ReadString(String tagName)
	throws Exception
{
	if(!ReadElement())
		throw new Exception("Unable to read element");

	if(tagName != null && !tagName.equalsIgnoreCase(ElementName))
		throw new Exception("Error in XML - expected <" + tagName + ">, found " + ElementName + " instead.");

	return ElementValue;
}

/**
 * Returns the raw tag text, attributes included, without consuming the element, though leading
 * whitespace and comments are still stripped from XML; null when no tag starts the text.
 */
public String
	Peek()
{
	String
		s = null;

	if(XML != null && XML.length() != 0 && Trim())
		if(XML.startsWith("<"))
			{
			int
				stopPos = XML.indexOf(">", 1);

			if(stopPos >= 0)
				s = XML.substring(1, stopPos);
			}

	return s;
}

/**
 * Unlike the Read methods, this compares the whole tag text exactly and case-sensitively. Example:
 * "<cfg><a>1</a></cfg><b/>" returns "<b/>", and XML becomes "<a>1</a>".
 */
public String
	VerifyAndStrip(String tagName)
	throws Exception
{
	String
		res = Peek();

	if(res.compareTo(tagName) == 0)
		{
		if(!ReadElement())
			throw new Exception("Unable to read element");
		else
			{
			res = XML;
			XML = ElementValue;
			ElementName = null;
			ElementValue = null;
			}
		}
	else
		throw new Exception("Error parsing XML - expected <" + tagName + ">" );

	return res;
}

//-----------------------------------------------------------------------------------
public static String
	XMLTag(String ElementName, String ElementValue)
{
	// A null value gives an empty element; the value is inserted as given, so text needing escapes
	// should pass through StringToXML first.
	return (ElementValue != null) ?
		"<" + ElementName + ">" + ElementValue + "</" + ElementName + ">" :
		"<" + ElementName + "></" + ElementName + ">";
}

public static String
	XMLTag(String ElementName, float value)
{
	return XMLTag(ElementName, Float.toString(value));
}

public static String
	XMLTag(String ElementName, double value)
{
	return XMLTag(ElementName, Double.toString(value));
}

public static String
	XMLTag(String ElementName, int value)
{
	return XMLTag(ElementName, Integer.toString(value));
}

public static String
	XMLTag(String ElementName, boolean Value)
{
	// Gives "true" or "false", which ReadBoolean parses back to the same value.
	return XMLTag(ElementName, new Boolean(Value).toString());		// toString converts to lower case
}

public static String
	XMLTag(String ElementName, long value)
{
	return XMLTag(ElementName, Long.toString(value));
}

}
