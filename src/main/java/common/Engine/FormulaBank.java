/*
 * Holds a fixed list of algebraic, logarithm and trigonometric identities, filled once when the
 * single instance is first requested, and looks them up or applies them by string ID. getInstance
 * builds the list in a set order; getFormula and applyTo find a Formula by a linear ID scan, and
 * applyTo turns both an unknown ID and a ReplaceException into null. The two canApplyTo methods
 * ask every Formula, in list order, where it fits in the given roots, passing this bank along, and
 * gather all matches into one array.
 */
package common.Engine;

import common.MathNodes.INode;

import java.util.Vector;

/**
 * The class is a singleton:
 */
public class FormulaBank {
	
	/**
	 * Stays null until the first getInstance call; from then on every call returns this same
	 * object.
	 */
	private static FormulaBank instance		=	null;	
	
	
	/**
	 * List order is the order of the adds in getInstance, which sets both which entry an ID lookup
	 * finds first and the order of canApplyTo results.
	 */
	public Vector<Formula>		bank			=	new Vector<Formula>();

	
	/**
	 * Private so that the only instance comes from getInstance; the list starts empty and is
	 * filled there.
	 */
	private FormulaBank () {
	}
	
	public static FormulaBank getInstance () {

		// Returning early keeps the list from being filled twice; without it each call would build
		// a fresh bank.
		if (instance != null)
			return instance;
		
		// Each entry gets an ID, its display text and indicator strings; in every two-indicator
		// entry the first indicator is passed true and the second false.
		instance	=	new FormulaBank();
		

		// init here
		

		instance.bank.add(new Formula ("id_APlusB2",
				"(a+b)^2=a^2+2*a*b+b^2",
				new FormulaIndicator[] {new FormulaIndicator ("(a+b)^2", true),
										new FormulaIndicator ("a^2+2*a*b+b^2", false)}
				));
		
		instance.bank.add(new Formula ("id_AMinusB2",
				"(a-b)^2=a^2-2*a*b+b^2",
				new FormulaIndicator[] {new FormulaIndicator ("(a-b)^2", true),
										new FormulaIndicator ("a^2-2*a*b+b^2", false)}
				));		
		
		instance.bank.add(new Formula ("id_A2MinusB2",
				"a^2-b^2=(a+b)*(a-b)",
				new FormulaIndicator[] {new FormulaIndicator ("a^2-b^2", true),
										new FormulaIndicator ("(a+b)*(a-b)", false)}
				));	
		
		instance.bank.add(new Formula ("id_lnX2",
				"ln(x^y)=y*ln(x)",
				new FormulaIndicator[] {new FormulaIndicator ("ln(x^y)", true),
										new FormulaIndicator ("y*ln(x)", false)}
				));	
		
		instance.bank.add(new Formula ("id_lnXY",
				"ln(x*y)=ln(x)+ln(y)",
				new FormulaIndicator[] {new FormulaIndicator ("ln(x*y)", true),
										new FormulaIndicator ("ln(x)+ln(y)", false)}
				));	
		
		instance.bank.add(new Formula ("id_lnXoverY",
				"ln(x/y)=ln(x)-ln(y)",
				new FormulaIndicator[] {new FormulaIndicator ("ln(x/y)", true),
										new FormulaIndicator ("ln(x)-ln(y)", false)}
				));	

		// From here most entries have just one indicator, the left side, passed true.
		instance.bank.add(new Formula ("id_ln1",
				"ln(1)=0",
				new FormulaIndicator[] {new FormulaIndicator ("ln(1)", true)}
				));	
		
		instance.bank.add(new Formula ("id_lne",
				"ln(e)=1",
				new FormulaIndicator[] {new FormulaIndicator ("ln(e)", true)}
				));	
		
		instance.bank.add(new Formula ("id_einlnx",
				"e^(ln(x))=x",
				new FormulaIndicator[] {new FormulaIndicator ("e^(ln(x))", true)}
				));	
		
		instance.bank.add(new Formula ("id_ainlog_ax",
				"a^(log_a(x))=x",
				new FormulaIndicator[] {new FormulaIndicator ("a^(log_a(x))", true)}
				));	
		
		instance.bank.add(new Formula ("id_log_aXinY",
				"log_a(x^y)=y*log_a(x)",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(x^y)", true),
										new FormulaIndicator ("y*log_a(x)", false)}
				));	
		
		instance.bank.add(new Formula ("id_log_aXY",
				"log_a(x*y)=log_a(x)+log_a(y)",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(x*y)", true),
										new FormulaIndicator ("log_a(x)+log_a(y)", false)}
				));		
		
		instance.bank.add(new Formula ("id_log_aXoverY",
				"log_a(x/y)=log_a(x)-log_a(y)",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(x/y)", true),
										new FormulaIndicator ("log_a(x)-log_a(y)", false)}
				));	
		
		instance.bank.add(new Formula ("id_log_aof1",
				"log_a(1)=0",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(1)", true)}
				));	
		
		instance.bank.add(new Formula ("id_log_aofa",
				"log_a(a)=1",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(a)", true)}
				));	
		
		instance.bank.add(new Formula ("id_lnxtolog_xofe",
				"ln(x)=1/log_x(e)",
				new FormulaIndicator[] {new FormulaIndicator ("ln(x)", true)}
				));	
		
		instance.bank.add(new Formula ("id_log_aXto_log_xofa",
				"log_a(x)=1/log_x(a)",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(x)", true)}
				));			
		
		instance.bank.add(new Formula ("id_log_aXoverlog_aY",
				"log_a(x)/log_a(y)=log_y(x)",
				new FormulaIndicator[] {new FormulaIndicator ("log_a(x)/log_a(y)", true)}
				));	
			
		
		// Trigonometric identities start here, using the same ID, text, indicators layout.
		instance.bank.add(new Formula ("id_Sin2X",
				"sin(2*x)=2*sin(x)*cos(x)",
				new FormulaIndicator[] {new FormulaIndicator ("sin(2*x)", true),
										new FormulaIndicator ("2*sin(x)*cos(x)", false)}
				));	
		
		instance.bank.add(new Formula ("id_Cos2A",
				"cos(2*a)=cos(a)^2-sin(a)^2",
				new FormulaIndicator[] {new FormulaIndicator ("cos(2*a)", true),
										new FormulaIndicator ("cos(a)^2-sin(a)^2", false)}
				));	
		
		instance.bank.add(new Formula ("id_Tan2A",
				"tan(2*a)=(2*tan(a))/(1-tan(a)^2)",
				new FormulaIndicator[] {new FormulaIndicator ("tan(2*a)", true),
										new FormulaIndicator ("(2*tan(a))/(1-tan(a)^2)", false)}
				));
		
		instance.bank.add(new Formula ("id_SumSinCosSquared",
				"sin(x)^2+(cos(x)^2)=1",
				new FormulaIndicator[] {new FormulaIndicator ("sin(x)^2+cos(x)^2", true)}
				));
		
		instance.bank.add(new Formula ("id_SinAPlusB",
				"sin(a+b)=sin(a)*cos(b)+sin(b)*cos(a)",
				new FormulaIndicator[] {new FormulaIndicator ("sin(a+b)", true),
										new FormulaIndicator ("sin(a)*cos(b)+sin(b)*cos(a)", false)}
				));
		
		instance.bank.add(new Formula ("id_SinAMinusB",
				"sin(a-b)=sin(a)*cos(b)-sin(b)*cos(a)",
				new FormulaIndicator[] {new FormulaIndicator ("sin(a-b)", true),
										new FormulaIndicator ("sin(a)*cos(b)-sin(b)*cos(a)", false)}
				));		
		
		instance.bank.add(new Formula ("id_CosAPlusB",
				"cos(a+b)=cos(a)*cos(b)-sin(a)*sin(b)",
				new FormulaIndicator[] {new FormulaIndicator ("cos(a+b)", true),
										new FormulaIndicator ("cos(a)*cos(b)-sin(a)*sin(b)", false)}
				));
		
		instance.bank.add(new Formula ("id_CosAMinusB",
				"cos(a-b)=cos(a)*cos(b)+sin(a)*sin(b)",
				new FormulaIndicator[] {new FormulaIndicator ("cos(a-b)", true),
										new FormulaIndicator ("cos(a)*cos(b)+sin(a)*sin(b)", false)}
				));	
		
		instance.bank.add(new Formula ("id_TanAPlusB",
				"tan(a+b)=(tan(a)+tan(b))/(1-tan(a)*tan(b))",
				new FormulaIndicator[] {new FormulaIndicator ("tan(a+b)", true),
										new FormulaIndicator ("(tan(a)+tan(b))/(1-tan(a)*tan(b))", false)}
				));
		
		instance.bank.add(new Formula ("id_TanAMinusB",
				"tan(a-b)=(tan(a)-tan(b))/(1+tan(a)*tan(b))",
				new FormulaIndicator[] {new FormulaIndicator ("tan(a-b)", true),
										new FormulaIndicator ("(tan(a)-tan(b))/(1+tan(a)*tan(b))", false)}
				));	
		
		instance.bank.add(new Formula ("id_SinMinusA",
				"sin(-a)=-sin(a)",
				new FormulaIndicator[] {new FormulaIndicator ("sin(-a)", true),
										new FormulaIndicator ("-sin(a)", false)}
				));
		
		instance.bank.add(new Formula ("id_CosMinusA",
				"cos(-a)=cos(a)",
				new FormulaIndicator[] {new FormulaIndicator ("cos(-a)", true),
										new FormulaIndicator ("cos(a)", false)}
				));
		
		instance.bank.add(new Formula ("id_TanMinusA",
				"tan(-a)=-tan(a)",
				new FormulaIndicator[] {new FormulaIndicator ("tan(-a)", true),
										new FormulaIndicator ("-tan(a)", false)}
				));
		
		instance.bank.add(new Formula ("id_TanA",
				"tan(a)=sin(a)/cos(a)",
				new FormulaIndicator[] {new FormulaIndicator ("tan(a)", true),
										new FormulaIndicator ("sin(a)/cos(a)", false)}
				));
		
		instance.bank.add(new Formula ("id_OnePlusTanASqr",
				"1+tan(a)^2=1/(cos(a)^2)",
				new FormulaIndicator[] {new FormulaIndicator ("1+tan(a)^2", true),
										new FormulaIndicator ("1/(cos(a)^2)", false)}
				));
		
		return instance;
	}
	
	
	// Work with an instance, singleton defensive static call:
	public static Formula getFormula (String ID) { return FormulaBank.getInstance().getFormulaByID (ID); }

	/**
	 * Compares with compareTo == 0, an exact case-sensitive match, and returns the first hit, so a
	 * repeated ID would hide later entries; an unmatched ID gives null.
	 */
	private Formula getFormulaByID (String ID) {

		for (int i = 0; i < bank.size(); ++i)
			if (bank.get(i).ID.compareTo(ID) == 0)
				return bank.get(i);
		
		return null;
	}
	
	/**
	 * Applies formula to the node, returning new roots
	 */
	public INode[] applyTo (INode[] roots, String formulaID, INode node, boolean leftToRight, Assignment asn) {
		
		Formula f	=	getFormulaByID (formulaID);
		
		// An unknown ID gives the same null result as a failed rewrite, so callers cannot tell the
		// two apart.
		if (f == null)
			return null;
		
		// A ReplaceException from the Formula is dropped here and the method falls through to
		// return null.
		try {
			return f.applyTo(roots, node, leftToRight, asn);
		} catch (ReplaceException e) {}
		
		return null;
	}
	
	/**
	 * Unrestricted search: passes null as the allowed nodes to each Formula.
	 */
	public FormulaImplementation [] canApplyTo (INode [] roots) {
		
		Vector<FormulaImplementation> imp	=	new Vector<FormulaImplementation>();
		
		FormulaImplementation [] res;
		
		if (bank == null)
			return null;
		
		for (int i = 0; i < bank.size(); ++i) {
			
			// A Formula that fits nowhere returns null and is skipped; otherwise all its matches
			// are appended in the order it gives them.
			res	=	bank.get(i).canApplyTo(roots, null, this);
			
			if (res == null)
				continue;
			
			for (int j = 0; j < res.length; ++j)
				imp.add(res[j]);
		}
		
		// Got a vector, make an array:
		res = new FormulaImplementation[imp.size()];
		// copyInto fills the array in vector order; with no matches the result is a zero-length
		// array rather than null, and null comes back only when bank itself is null.
		imp.copyInto(res);
		
		return res;
	}
	
	/**
	 * Same gathering as the one-argument form, but hands allowed to every Formula, which decides
	 * how it narrows the matches.
	 */
	public FormulaImplementation [] canApplyTo (INode [] roots, INode [] allowed) {
		
		Vector<FormulaImplementation> imp	=	new Vector<FormulaImplementation>();
		
		FormulaImplementation [] res;
		
		if (bank == null)
			return null;
		
		for (int i = 0; i < bank.size(); ++i) {
			
			// With a bank of, say, three entries where the first gives two matches, the second
			// null and the third one, the result holds those three matches in that order.
			res	=	bank.get(i).canApplyTo(roots, allowed, this);
			
			if (res == null)
				continue;
			
			for (int j = 0; j < res.length; ++j)
				imp.add(res[j]);
		}
		
		// Got a vector, make an array:
		res = new FormulaImplementation[imp.size()];
		imp.copyInto(res);
		
		return res;
	}

}
