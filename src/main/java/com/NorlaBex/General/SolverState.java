/*
 * Holds the solver's persisted state: which form to show, the equation strings, the current line,
 * the relation and the input type, plus a lazily created process-wide instance. getInstance calls
 * load, which reads the "SolverState" parameter from SolverDB and parses it with read; if nothing
 * usable comes back, a default state is created. toXML and save write the same format that read
 * consumes, and read takes the tags strictly in the order toXML emits them. isEquivalent compares
 * two states by relation, input type and parsed equation nodes, and isValid checks whether a state
 * has usable content.
 */
package com.NorlaBex.General;

import common.Controls.Input.enumInputType;
import common.Database.PadLogger;
import common.Database.SolverDB;
import common.Engine.Relation;
import common.MathNodes.INode;
import common.Parser.NodeParser;
import common.XML.MiniXmlParser;

public class SolverState {

	public final static String EQUATIONS_FORM = "Equations";
	public final static String INTERACTIVE_FORM = "Interactive";
	public final static String SOLUTION_FORM = "Solution";
	/**
	 * Shared sentinel returned by read for non-Default, non-GCD data that has no count tag;
	 * isValid rejects it by identity.
	 */
	public final static SolverState Empty = new SolverState();

	static SolverState instance = null;
	public String formToShow = EQUATIONS_FORM;
	public String[] equations = null;
	public int currentLine = 0;
	public Relation relation = null;

	public enumInputType inputType = null;

	public SolverState() {
		
		this.inputType = enumInputType.Default;
	}

	/**
	 * Two steps: load may leave instance null when nothing is stored or the data fails to parse,
	 * and then a default state is created.
	 */
	public static SolverState getInstance() {
		if (instance == null) {

			SolverState.load();

		}

		if(instance == null)
		{
			instance = new SolverState();
		}
		
		return instance;
	}

	
	public boolean isEquivalent(SolverState other)
	{
		boolean bRet = false;
		
		try
		{
			// A conflict exists only when both relations are set and differ. A null relation
			// matches any relation except OR, so null against OR fails while null against null
			// passes.
			if(!(this.relation !=null && other.relation != null && this.relation != other.relation))
			{
				if(!(this.relation == null && other.relation == Relation.OR))
				{
					if(!(other.relation == null && this.relation == Relation.OR))
					{
						if(this.inputType == other.inputType)
						{
							// Any exception in these checks or in NodeParser.Parse is caught
							// below, and the method then returns false.
							if(this.equations.length == other.equations.length)
							{
			
								for(int i=0; i<this.equations.length; i++)
								{
									INode[] nodes1 = NodeParser.Parse(this.equations[i]);
									INode[] nodes2 = NodeParser.Parse(other.equations[i]);
			
									// Both sides of an equation must either fail to parse or both
									// succeed; a mismatch returns false at once.
									if(!((nodes1==null)==(nodes2==null)))
									{
										return bRet;
									}
									
									if(!(nodes1==null ||
											 nodes1.length==nodes2.length))
									{
										return bRet;
									}
									
									// Nodes are compared pairwise in order, and the first node
									// that is not equivalent ends the method with false.
									for(int n=0; n<nodes1.length; n++)
									{
										if(!nodes1[n].isEquivalent(nodes2[n]))
										{
											return bRet;
										}
									}
								}
			
								bRet = true;
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			
		}
		
		return bRet;
	}
	
	public String toXML() {

		StringBuilder xml = new StringBuilder();
		String innerXML;

		xml.append(MiniXmlParser.XMLTag("FormToShow", formToShow));
		// The input type is stored as its numeric value from getVal; read turns it back with
		// enumInputType.Parse.
		xml.append(MiniXmlParser.XMLTag("InputType", inputType.getVal()));
		
		// Each branch writes its tags in the exact sequence read expects, so adding or reordering
		// tags here needs the same change in read.
		if (this.inputType == enumInputType.Default) {
			if (equations != null && equations.length != 0) {

				xml.append(MiniXmlParser.XMLTag("count",
						equations.length));
				for (int i = 0; i < equations.length; i++) {
					xml.append(MiniXmlParser.XMLTag("Eq" + i, equations[i]));
				}
			} else {
				// An empty or null equation list is written as count 0 with no Eq tags.
				xml.append(MiniXmlParser.XMLTag("count", 0));
			}

			xml.append(MiniXmlParser.XMLTag("CurrentLine", currentLine));

			// An unset relation is stored as an empty string. read still parses that value
			// whenever the Relation tag is present.
			xml.append(MiniXmlParser
					.XMLTag("Relation", (relation == null) ? "" : relation
							.toString()));
		} else if (this.inputType == enumInputType.GCD) {
			// GCD writes only the first two entries, so equations must hold at least two strings
			// here.
			xml.append(MiniXmlParser.XMLTag("first", equations[0]));
			xml.append(MiniXmlParser.XMLTag("second", equations[1]));
		} else {

			if (equations != null && equations.length != 0) {

				xml.append(MiniXmlParser.XMLTag("count",
						equations.length));
				for (int i = 0; i < equations.length; i++) {
					xml.append(MiniXmlParser.XMLTag("Eq" + i, equations[i]));
				}
			} else {
				xml.append(MiniXmlParser.XMLTag("count", 0));
			}

		}

		innerXML = xml.toString();

		return MiniXmlParser.XMLTag("SolverState", innerXML);
	}

	public void save() {

		String xml = toXML();
		SolverDB.saveParam("SolverState", xml);
	}

	/**
	 * Returns null for null input, a missing element or a root element other than SolverState, and
	 * also when any read inside throws.
	 */
	public static SolverState read(MiniXmlParser xml) {
		SolverState state = null;

		if(xml == null)
		{
			return null;
		}
		if (!xml.ReadElement()) {
			return null;
		}

		if (xml.ElementName.equalsIgnoreCase("SolverState") == false) {
			return null;
		}

		state = new SolverState();

		try {
			MiniXmlParser inner = new MiniXmlParser(xml.ElementValue);

			// The data may begin with a ShowingSolution boolean instead of FormToShow; true maps
			// to SOLUTION_FORM and false to EQUATIONS_FORM.
			if (inner.Peek().compareTo("ShowingSolution") == 0) {
				boolean showingSolution = inner.ReadBoolean("ShowingSolution");
				if (showingSolution) {
					state.formToShow = SolverState.SOLUTION_FORM;
				} else {
					state.formToShow = SolverState.EQUATIONS_FORM;
				}
			} else {
				state.formToShow = inner.ReadString("FormToShow");
			}

			// InputType may be missing; fall back to the default input
			if (inner.Peek().compareTo("InputType") == 0) {
				state.inputType = enumInputType.Parse(inner
						.ReadInt("InputType"));
			} else {
				state.inputType = enumInputType.Default;
			}

			// A null from enumInputType.Parse is read with the Default layout, though the state
			// then keeps a null inputType, which isValid rejects.
			if ((state.inputType == null)
					|| (state.inputType == enumInputType.Default)) {
				int count = inner.ReadInt("count");
				state.equations = new String[count];
				for (int i = 0; i < count; i++) {
					state.equations[i] = inner.ReadString("Eq" + i);
				}

				state.currentLine = inner.ReadInt("CurrentLine");

				String peek2 = inner.Peek();
				if ((peek2 != null) && (peek2.equalsIgnoreCase("Relation"))) {
					state.relation = Relation
							.parse(inner.ReadString("Relation"));
				}
			} else if (state.inputType == enumInputType.GCD) {
				state.equations = new String[2];
				state.equations[0] = inner.ReadString("first");
				state.equations[1] = inner.ReadString("second");
			} else {

				String peek3 = inner.Peek();

				// With no count tag, the whole result is replaced by the Empty sentinel rather
				// than a partly filled state.
				if (peek3 == null || !peek3.equalsIgnoreCase("count")) {
					state = SolverState.Empty;
				} else {
					int count = inner.ReadInt("count");
					// A count of zero leaves equations null, so isValid fails for that state.
					if (count > 0) {

						state.equations = new String[count];

						for (int i = 0; i < count; i++) {
							state.equations[i] = inner.ReadString("Eq" + i);
						}
					}
				}

			}

		} catch (Exception ex) {
			PadLogger.warning(ex);
			return null;
		}

		return state;

	}

	/**
	 * Returns true only when stored data parsed into a state; a parse failure leaves instance
	 * null, and getInstance then replaces it with a default.
	 */
	public static boolean load() {
		boolean bRet = false;

		try {
			String stateStr = SolverDB.loadParam("SolverState");
			if (stateStr != null) {
				MiniXmlParser xml = new MiniXmlParser(stateStr);

				instance = SolverState.read(xml);
				
				if(instance != null)
				{
					bRet = true;
				}
			}
		} catch (Exception e) {

		}

		return bRet;
	}

	/**
	 * Each equation must parse to exactly one node. If any parse gives null or more than one node,
	 * the whole result is null rather than a partial array.
	 */
	INode[] getNodes() {
		INode[] re = new INode[this.equations.length];

		for (int i = 0; i < this.equations.length; i++) {
			INode[] nodes = NodeParser.Parse(this.equations[i]);
			if (nodes == null || nodes.length > 1) {
				re = null;
				break;
			}

			re[i] = nodes[0];
		}

		return re;
	}

	/**
	 * Rejects the Empty sentinel, missing or empty equation arrays and a null input type; form and
	 * relation values are not checked.
	 */
	boolean isValid() {
		if (this == Empty)
			return false;
		if (this.equations == null)
			return false;
		if (this.equations.length == 0)
			return false;

		if (this.inputType == null)
			return false;

		return true;
	}
}
