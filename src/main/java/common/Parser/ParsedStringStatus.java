package common.Parser;

/**
 * A small class that conatins a parsed string and it's current parsing status
 */
public class ParsedStringStatus
{
    public int posInString;		// the current postion being parsed in the original string
    public String leftToParse;	// what is left to parse
    public boolean error;		// is there an error in the text
    /**
     * Stays negative when there is no cursor; trimming and advancing then leave it untouched.
     */
    public int cursorPos = -1;      // cursor position relative to leftToParse, negative if none

    public ParsedStringStatus(String leftToParse, boolean error, int cursorPos, int posInString)
    {
        this.posInString = posInString;
        this.leftToParse = leftToParse;
        this.error = error;
        this.cursorPos = cursorPos;

    }

    public void Trim()
    {
        if (leftToParse.length() > 0)
        {
            String trimmedText = leftToParse.trim();
            if (trimmedText.length() != leftToParse.length())
            {
                if(cursorPos >= 0)
                    cursorPos -= leftToParse.indexOf(trimmedText);
                posInString += leftToParse.indexOf(trimmedText);
            }
            // Trailing whitespace is also removed, but only leading removal shifts the positions.
            leftToParse = leftToParse.trim();
        }
    }

    public void advance(int chars)
    {
        if(cursorPos >= 0)
            cursorPos -= chars;
        // Throws if chars exceeds the remaining length. The cursor may go negative when it lay
        // inside the consumed text.
        leftToParse = leftToParse.substring(chars);
        posInString += chars;
    }
}
