/*
 * Self-checks for the math engine, each returning false at the first unmet expectation and true
 * otherwise. TestNumType exercises NumType arithmetic, comparison and reduction. TestNodeParser
 * evaluates parsed expressions. TestSolve runs the solver on sample equations and writes each
 * exported result to a file without checking it.
 */
package com.EvraLio.MathSolver;

import com.codename1.io.FileSystemStorage;

import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.Relation;
import common.Engine.Solver.Solvers.MathSolver;
import common.MathNodes.INode;
import common.MathNodes.NumType;
import common.Parser.NodeParser;

import java.io.OutputStream;
import java.io.PrintStream;

public class UnitTests {
	public static boolean TestNumType(){
		// The test expects NumType(1, 1, 2) to have Value 1.5.
		NumType a = new NumType(1, 1, 2);
		if (a.Value != 1.5) return false;
		NumType b = new NumType(a);
		// b is built from a, so their sum must be twice a and their quotient exactly one. The next
		// checks cover every sign combination: one negative operand gives one or minus one, and
		// two negatives give exactly one.
		if (NumType.add(a, b).Value != 2 * a.Value)
			return false;
		if (NumType.Divide(a, b).Value != 1) return false;
		if (NumType.Divide(a, b).GetMoneAsFrac() != 1) return false;
		if (!NumType.Divide(a, b).isOne()) return false;
		if (!NumType.Divide(a, b).isOneOrMinusOne()) return false;
		if (!NumType.Divide(a, b.negative()).isOneOrMinusOne()) return false;
		if (!NumType.Divide(a.negative(), b).isOneOrMinusOne()) return false;
		if (!NumType.Divide(a.negative(), b.negative()).isOne()) return false;
		NumType c = new NumType(-3, 4, 5);
		// balance, inverting twice, negation and abs must all preserve value, compared through
		// Value, GetMoneAsFrac or isEqual.
		if (c.balance().Value != c.Value) return false;
		if (c.getInverse().getInverse().isEqual(c) == false) return false;
		if (c.balance().negative().Value != c.negative().Value) return false;
		if (c.balance().GetMoneAsFrac() != -c.negative().GetMoneAsFrac()) return false;
		if (c.abs().Value != c.negative().abs().Value) return false;
		if (!NumType.subtract(c, c).isZero()) return false;
		if (!NumType.subtractNoTzimtzum(c, c).isZero()) return false;
		// Adding c to itself without tzimtzum must equal 2 times c by Value.
		if (NumType.addNoTzimtzum(c, c).Value != NumType.Mult(new NumType(2.0), c).Value) return false;
		if (NumType.canTzimtzum(c, c) != true) return false;
		if (NumType.subtract(NumType.addNoTzimtzum(a, c), c).isEqual(a) != true) return false;
		if (NumType.subtract(NumType.addNoTzimtzum(a, c), c).isEqual(a) != true) return false;
		if (NumType.avg(a, b).isEqual(a) != true) return false;
		// The gcd of 25 and 30 is 5. The test expects 5 even when the first argument is negative
		// or the third argument changes.
		if (!NumType.gcd(new NumType(25,0,3),new NumType(30,0,7)).isEqual(new NumType(5.0))) return false;
		if (!NumType.gcd(new NumType(-25,0,3),new NumType(30,0,7)).isEqual(new NumType(5.0))) return false;
		if (!NumType.gcd(new NumType(-25,0,4),new NumType(30,0,7)).isEqual(new NumType(5.0))) return false;
		if (!new NumType(25,20,4).balance().isEqual(new NumType(30,0,7))) return false;
		// The two-argument form must treat 2,4 and 1,2 as equal both before and after tzimtzum.
		if (!new NumType(2,4).isEqual(new NumType(1,2))) return false;
		if (!new NumType(2,4).tzimtzum().isEqual(new NumType(1,2))) return false;
		if (!new NumType(2,2,4).tzimtzum().isEqual(new NumType(2,1,2))) return false;
		// c times c must equal c to the power 2, and multiplication must commute.
		if (!NumType.Mult(c, c).isEqual(NumType.Pow(c, new NumType(2.0)))) return false;
		if (!NumType.Mult(a, c).isEqual(NumType.Mult(c,a))) return false;
		
        return true;
	}
	public static boolean TestNodeParser(){
		// Parse returns an array and the first node is used; 2^5+34/2+4 = 32+17+4 = 53.
		INode eq = NodeParser.Parse("2^5+34/2+4")[0];
		NumType solution = eq.EvalOrNull();
		if (solution.Value != 53)return false;
		// Both |32|+5 and |-32|+5 must evaluate to the same 37 as 32+5.
		if (NodeParser.Parse("32+5")[0].EvalOrNull().isEqual(NodeParser.Parse("|32|+5")[0].EvalOrNull())!=true) return false;
		if (NodeParser.Parse("32+5")[0].EvalOrNull().isEqual(NodeParser.Parse("|-32|+5")[0].EvalOrNull())!=true) return false;
		return true;
	}

	/**
	 * Writes to UnitTestSolve.txt under the app home path. Any exception, including one from
	 * opening the file, returns false. The results are never compared, so true only means every
	 * solve ran without throwing.
	 */
	public static boolean TestSolve(){
		try {
		OutputStream outputStream = FileSystemStorage.getInstance().openOutputStream(FileSystemStorage.getInstance().getAppHomePath()+"UnitTestSolve.txt");
        PrintStream ps = new PrintStream(outputStream);
		
		Equation eq = new Equation(NodeParser.Parse("2+19-3"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		eq = new Equation(NodeParser.Parse("2x+5=9"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		// A newline separates equations, so this input is a two-equation system, solved with
		// Relation.AND.
		eq = new Equation(NodeParser.Parse("2x+5y=9\n4x+y=9"),Relation.AND);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());

		eq = new Equation(NodeParser.Parse("-2x^2+12x-54=0"),Relation.AND);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		eq = new Equation(NodeParser.Parse("4x^3=64"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());

		eq = new Equation(NodeParser.Parse("sin(x)=1/2"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		eq = new Equation(NodeParser.Parse("cos(x)=1/3"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		eq = new Equation(NodeParser.Parse("2/7+5/13"),Relation.OR);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
	
		eq = new Equation(NodeParser.Parse("3x+5<10\n4x-2>4"),Relation.AND);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());

		// Inequalities with absolute values, again two lines combined with AND.
		eq = new Equation(NodeParser.Parse("|4x+6|<=10\n|7x+5|>3"),Relation.AND);
		MathSolver.solve(eq,false,MathContext.general);
		ps.println(eq.exportAsText());
		
		// The stream is closed only on the success path; after an exception the method returns
		// without closing it.
		ps.close();
		} catch (Exception e){
			return false;
		}
		return true;
	}
}
