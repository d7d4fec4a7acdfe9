/*
 * Defines the fixed set of node kinds as a class of constants, each with a numeric code and a
 * name, which the private constructor registers in a shared table keyed by code. parseInt maps a
 * code back to its constant and parseStr finds a constant by name; both give None for unknown
 * input. print gives display text, falling back to the text "None".
 */
package common.MathNodes;

import java.util.Enumeration;
import java.util.Hashtable;

public class NodeType
{
	 public static final NodeType root = new NodeType(0, "root");
	 public static final NodeType frac = new NodeType(1, "frac");
	 public static final NodeType integral = new NodeType(2, "integral");
	 public static final NodeType interval = new NodeType(3, "interval");
	 public static final NodeType sqrt = new NodeType(4, "sqrt");
	 public static final NodeType exp = new NodeType(5, "exp");
	 public static final NodeType ln = new NodeType(6, "ln");

	 public static final NodeType minus = new NodeType(7, "minus");
	 public static final NodeType plus = new NodeType(8, "plus");
	 public static final NodeType times = new NodeType(9, "times");
	 public static final NodeType divide = new NodeType(10, "divide");

	 public static final NodeType PlusMinusChain = new NodeType(11, "PlusMinusChain");
	 public static final NodeType TimesFracChain = new NodeType(12, "TimesFracChain");

	 public static final NodeType log = new NodeType(15, "log");

	 public static final NodeType le = new NodeType(20, "le");
	 public static final NodeType ge = new NodeType(21, "ge");
	 public static final NodeType equal = new NodeType(22, "equal");
	 public static final NodeType lt = new NodeType(23, "lt");
	 public static final NodeType gt = new NodeType(24, "gt");
	 public static final NodeType neq = new NodeType(25, "neq");

	 public static final NodeType sin = new NodeType(30, "sin");
	 public static final NodeType cos = new NodeType(31, "cos");
	 public static final NodeType tan = new NodeType(32, "tan");
	 public static final NodeType asin = new NodeType(33, "asin");
	 public static final NodeType acos = new NodeType(34, "acos");
	 public static final NodeType atan = new NodeType(35, "atan");

	 public static final NodeType var = new NodeType(41, "var");
	 public static final NodeType num = new NodeType(42, "num");
	 public static final NodeType braces = new NodeType(43, "braces");
	 public static final NodeType func = new NodeType(44, "func");

	 public static final NodeType E = new NodeType(45, "E");
	 public static final NodeType Pi = new NodeType(46, "Pi");

	 public static final NodeType I = new NodeType(47, "I");
	 
	 public static final NodeType gap = new NodeType(100, "gap");
	 public static final NodeType None = new NodeType(101, "None");
	 public static final NodeType EditBoxNode = new NodeType(102, "EditBoxNode");
	 public static final NodeType PlusOrMinus = new NodeType(110, "PlusOrMinus");

	 public static final NodeType Abs = new NodeType(200, "Abs");
	 public static final NodeType Percent = new NodeType(201, "Percent");
	 
	 public static final NodeType Vec2D = new NodeType(300, "Vec2D");
	
	 public static final NodeType Derive = new NodeType(400, "Derive");

	 /**
	  * Must stay without an initializer, because static fields initialize in textual order. The
	  * constants above run the constructor first, and that creates and fills this table; an
	  * initializer here would run afterwards and replace it with an empty one.
	  */
	 private static Hashtable<Integer,NodeType> values;

	 private final int val;
	 private final String name;

	 /**
	  * Codes must stay distinct, since a second constant with the same code replaces the first in
	  * values, and parseStr could then no longer find the first.
	  */
	 private NodeType(int v,String name)
	 {
		 this.val = v;
		 this.name = name;

		 // The table is still null when the first constant, root, is built, so it is created on
		 // that first registration.
		 if(values == null)
		 {
			 values = new Hashtable<Integer,NodeType>();
		 }
		 values.put(v,this);
	 }

	 /**
	  * This code is what parseInt matches on. The numbers are grouped with gaps (log is 15 right
	  * after 12), so they cannot serve as a dense index.
	  */
	 public final int getValue() {
		 return val;
	 }

	 /**
	  * Returns the name given at construction, which is the text parseStr matches.
	  */
	 public String toString()
	 {
		 return name;
	 }

	 /**
	  * Unknown numbers map to None.
	  */
	 public static NodeType parseInt(int v)
	 {
			// Compares v with each constant's code in turn, and the first match returns; for
			// example, 9 gives times, and 13, which no constant uses, falls through to None.
			if(v==root.getValue()) return root;
	 else if(v==frac.getValue()) return frac;
	 else if(v==integral.getValue()) return integral;
	  else if(v==interval.getValue()) return interval;
	  else if(v==sqrt.getValue()) return sqrt;
	  else if(v==exp.getValue()) return exp;
	  else if(v==ln.getValue()) return ln; 

	 else if(v==minus.getValue()) return minus;
	 else if(v==plus.getValue()) return plus;
	 else if(v==times.getValue()) return times;
	 else if(v==divide.getValue()) return divide;

	 else if(v==PlusMinusChain.getValue()) return PlusMinusChain;
	 else if(v==TimesFracChain.getValue()) return TimesFracChain;

	 else if(v==le.getValue()) return le;
	 else if(v==ge.getValue()) return ge;
	 else if(v==equal.getValue()) return equal;
	 else if(v==lt.getValue()) return lt;
	 else if(v==gt.getValue()) return gt;
	 else if(v==neq.getValue()) return neq;

	 else if(v==sin.getValue()) return sin;
	 else if(v==cos.getValue()) return cos;
	 else if(v==asin.getValue()) return asin;
	 else if(v==acos.getValue()) return acos;
	 else if(v==tan.getValue()) return tan;
	 else if(v==atan.getValue()) return atan;

	  else if(v==var.getValue()) return var;
	  else if(v==num.getValue()) return num;
	  else if(v==braces.getValue()) return braces;
	  else if(v==func.getValue()) return func;

	  else if(v==gap.getValue()) return gap;
	  else if(v==None.getValue()) return None;
	  else if(v==EditBoxNode.getValue()) return EditBoxNode;
	  else if(v==PlusOrMinus.getValue()) return PlusOrMinus;

	  else if(v==log.getValue()) return log;

	  else if(v==E.getValue()) return E;
	  else if(v==Pi.getValue()) return Pi;

	  else if(v==I.getValue()) return I;
	  
	  else if(v==Abs.getValue()) return Abs;
	  else if(v==Percent.getValue()) return Percent;

	  else if(v==Vec2D.getValue()) return Vec2D;

	  else if(v==Derive.getValue()) return Derive;
	  
	  return None;
	}	//parseInt

	/**
	 * Scans the registered table for an exact, case-sensitive name match, so "plus" gives plus but
	 * "Plus" gives None. Table order does not matter, because the names are distinct.
	 */
	public static NodeType parseStr(String Text)
	{
		if(values == null) return None;

		 Enumeration<NodeType> e = values.elements();
		 NodeType type;

		 while(e.hasMoreElements())
		 {
			 type = e.nextElement();
			 if(type.name.compareTo(Text)==0)
				 return type;
		 }

		 return None;
 }	//parseStr

	public static String print(NodeType val)
 {
		 return val==root ? "root" :
		(val==frac ? "frac" :
		(val==integral ? "integral" :
		(val==interval ? "interval" :
		(val==sqrt ? "sqrt" :
		(val==exp ? "exp" :
		(val==ln ? "ln" :
		(val==minus ? "minus" :

		(val==plus ? "plus" :
		(val==times ? "times" :
		(val==divide ? "divide" :
		(val==PlusMinusChain ? "PlusMinusChain" :
		(val==TimesFracChain ? "TimesFracChain" :

		(val==le ? "le" :
		(val==ge ? "ge" :
		(val==equal ? "equal" :
		(val==lt ? "lt" :
		(val==gt ? "gt" :


		(val==sin ? "sin" :
		(val==cos ? "cos" :
		(val==asin ? "asin" :
		(val==acos ? "acos" :
		(val==tan ? "tan" :
		(val==atan ? "atan" :


		(val==var ? "var" :
		(val==num ? "num" :
		(val==braces ? "braces" :
			(val==func ? "func" :
		(val==gap ? "gap" :
		(val==None ? "None" :
		(val==EditBoxNode ? "EditBoxNode" :
		(val==PlusOrMinus ? "PlusOrMinus" :

		(val==Pi ? "Pi" :
		(val==E ? "e" :
		(val==I ? "i" :

    (val==Percent ? "%" :

		"None")))))))))))))))))))))))))))))))))));
	}	//print


}	//NodeType
