/*
 * Holds one lexed token: a math node, a bare sign, or edited text, with its position in the source
 * and an optional cursor offset. Terminals can hold child terminals, and add with getLen turns a
 * child's cursor offset into one within the parent, measuring each child by its printed length.
 */
package common.Parser;

import common.MathNodes.INode;
import common.Utilities.Utils;

import java.util.Vector;

public class Terminal {

	public int posInString = -1;
	public int cursorPos = -1;
	public String str = null;
	public INode node = null;
	public boolean atomic = false;
	
	private Vector<Terminal> terms = new Vector<Terminal>();
	
	public enumTerminalSign terminalSign = enumTerminalSign.None;
	String ID = null ;
	
	public Terminal(INode n, int posInString) {
		node = n;
		node.setTag(posInString);
		terminalSign = enumTerminalSign.None;
		this.posInString = posInString;
		ID = "T_" + Utils.GetNextID();
	}
	
	public Terminal(enumTerminalSign sign, int posInString) {
		terminalSign = sign;
		this.posInString = posInString;
		ID = "T_" + Utils.GetNextID();
	}

	public Terminal(String str, int cursorPos, int posInString) {
		terminalSign = enumTerminalSign.Edited;
		this.str = str;
		this.cursorPos = cursorPos;
		this.posInString = posInString;
		ID = "T_" + Utils.GetNextID();
	}
	
	public String getID()
	{
		return ID;
	}
	
	@Override
    public String toString() {
        return (node != null ? node.toFlatString() :
        	(terminalSign == enumTerminalSign.Edited || terminalSign == enumTerminalSign.None ?
        			str : terminalSign.getText()));
    }
	
	/**
	 * The parent's cursor is the child's offset plus the lengths of the children added before it:
	 * after children '12' and '+', a child with cursorPos 1 gives 4.
	 */
	public void add(Terminal T)
	{
		if (T.cursorPos >= 0)
		{
			if (this.cursorPos >= 0) {} // error!
			int pos = 0;
			for (int i = 0; i < terms.size(); i++)
				pos += terms.get(i).getLen();
			this.cursorPos = T.cursorPos + pos;
		}
	
		terms.add(T);
	}
	
	/**
	 * A leaf measures its toString text; a terminal with children sums theirs recursively,
	 * ignoring its own node or sign.
	 */
	public int getLen() {
		int total;
		if (terms.isEmpty())
			total = this.toString().length();
		else
		{
			total = 0;
			for (int i=0; i < terms.size(); i ++)
				total += terms.get(i).getLen();
		}
		
		return total;
	}
	
	public Vector<Terminal> getTerminals()
	{
		return terms;
	}
	
}
