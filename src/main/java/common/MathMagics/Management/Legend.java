/*
 * Keeps two parallel lists, variable names and their descriptions, for one equation. The lists are
 * filled from the variables found in the equation's roots and edited through addOrUpdate. toString
 * and Parse convert the legend to and from a '#'-separated text form.
 */
package common.MathMagics.Management;

import common.Engine.MathEngine;
import common.MathNodes.INode;
import common.Utilities.Utils;

import java.util.Date;
import java.util.Vector;

/**
*  Legend object holds the collection of the
*	variables and their meaning in text.
*
*/

public class Legend {
	public String equationID;
	/**
	 * vars and desc stay index-aligned: desc[i] describes vars[i], and null means no description
	 * yet.
	 */
	public Vector<String> vars;
	public Vector<String> desc;
	public Date creationDate;

	public Legend(String _equationID,INode[] roots) {
		this.equationID = _equationID;
		this.vars = new Vector<String>();
		this.desc = new Vector<String>();
		this.creationDate = new Date();
		
		if(roots!=null){
			for(int r=0;r<roots.length;r++){
				MathEngine.getVarsList(roots[r], vars);
			
				  // Pads desc with nulls so it keeps the same length as vars after getVarsList
				  // adds to it.
				  for(int i=desc.size();i<vars.size();i++) desc.add(null);
			}
		}

	}

	public boolean addRoot(INode root) {
		if (root == null)
			return false;
		MathEngine.getVarsList(root, vars);
		for (int i = desc.size(); i < vars.size(); i++) {
			desc.add(null);
		}
		return true;
	}

	/**
	 * Uses the given vectors themselves as its lists; they must have the same length.
	 */
	public Legend(String _equationID, Vector varsVector, Vector descVector) {
		this.equationID = _equationID;
		this.vars = varsVector;
		this.desc = descVector;
		this.creationDate = new Date();
	}

	public void addOrUpdate(String var,
			String description) {
		// An existing variable keeps its position and only its description is replaced; a new
		// variable is appended to both lists.
		if (this.vars.contains(var)) {
			int ind = this.vars.indexOf(var);
			this.desc.setElementAt(description, ind);
		} else {
			vars.add(var);
			desc.add(description);
		}
	}

	public String toString(
			) {

		StringBuilder sb = new StringBuilder();
		// The format is Legend#, the equation ID and the entry count, then var# and description#
		// for each entry, then Legend End. Descriptions pass through Utils.safeString, and a
		// missing one is written as null.
		sb.append("Legend#");
		sb.append(this.equationID + "#");
		sb.append(this.vars.size() + "#");
		int n = this.vars.size();
		for (int i = 0; i < n; i++) {
			sb.append(this.vars.get(i) + "#");
			if (this.desc.get(i) != null)
				sb.append(Utils.safeString(this.desc.get(i).toString())+ "#"); 
					else
				sb.append("null#");
		}
		sb.append("Legend End");
		return sb.toString();
	}

	public static Legend Parse(String str) {
		Legend legend = null;
		String delims = "#";
		String[] lines = Utils.split(str,delims);

			String s = lines[0];
			if (s.compareTo("Legend") == 0) {

				int lineInd = 1;
				String equationID = lines[lineInd++];
				int count = Integer.parseInt(lines[lineInd++]);
				Vector varsVector = new Vector();
				Vector descVector = new Vector();
				for (int i = 0; i < count; i++) {
					varsVector.addElement(lines[lineInd++]);
					// A stored "null" description is turned back into null.
					String d = lines[lineInd++];
					descVector.addElement(d.compareTo("null") == 0 ? null : Utils.unsafeString(d));
				}

				// A legend is returned only when the closing marker follows the entries. Otherwise
				// the result is null, as it also is when the first field isn't Legend.
				if (lines[lineInd].compareTo("Legend End") == 0) {
					legend = new Legend(equationID,
							varsVector,
							descVector);
				}

			}
		
		return legend;

	}

	public void draw() {
	}

}
