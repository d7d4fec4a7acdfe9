/*
 * Keeps a most-recent-first list of solver states in the static history array. The list is loaded
 * lazily from the "history" parameter of SolverDB as concatenated XML and written back in full
 * after every change.
 */
package com.NorlaBex.General;

import common.Credits.Activator;
import common.Database.SolverDB;
import common.XML.MiniXmlParser;

import java.util.Vector;

public class HistoryManager {
	public static final int MaxHistoryLen = 15;
	public static SolverState[] history = null; 
	
	/**
	 * Returns false when an equivalent state is replaced and moved to the front, and true when a
	 * new one is added. Moving keeps the length: [A,B,C] with a match at B becomes [state,A,C].
	 */
	public static boolean addIfNeeded (SolverState state) {
		boolean added = false;
		
		if (history==null)
			loadHistory();
		
		if (history != null) {
			int i;

			for (i=0; i<history.length; i++)
				if  (history[i].isEquivalent(state)) {
					// move the equivalent entry to the front
					SolverState[] hisNew = new SolverState[history.length];

					hisNew[0] = state;
					for (int j=0; j<history.length; j++)
						if (j<i)
							hisNew[j+1] = history[j];
						else if (j==i)
							;
						else
							hisNew[j] = history[j];

					history = hisNew;
					save();

					return added;
				}

			// add at begin
			Vector<SolverState> res = new Vector<SolverState>();
			res.add(state);
			// At most MaxHistoryLen older entries follow the new one.
			for (i=0; i<history.length && i<MaxHistoryLen; i++)
				res.add(history[i]);
			history = res.toArray(new SolverState[res.size()]);

			save ();

			return true;
		}

		history = new SolverState[] { state };

		save ();

		return true;
	}
	
	public static void loadHistory () {
		String historyStr = SolverDB.loadParam("history");
		
		if (historyStr==null || historyStr.length()==0) {
			history = null;
			return;
		}
		
		try {
			MiniXmlParser parser = new MiniXmlParser(historyStr);
			
			Vector<SolverState> res = new Vector<SolverState>();
			SolverState state = SolverState.read(parser);
			while (state != null) {
				if (state != SolverState.Empty && state.isValid())
					res.add(state);
				state = SolverState.read(parser);
			}
			
			history = res.toArray(new SolverState[res.size()]);
		}
		catch (Exception ex) {
			// On a parse error history becomes an empty array rather than null, so later calls do
			// not reload it.
			Activator.sendError("Can not load history: " + historyStr + " (" + ex.toString() + ")");
			history = new SolverState[0];
		}
	}
	
	/**
	 * Requires history to be non-null.
	 */
	public static void save () {
		StringBuilder sb = new StringBuilder(); 
		for (int i=0; i<history.length; i++)
			sb.append(history[i].toXML());
		
		SolverDB.saveParam("history", sb.toString());
	}
}
