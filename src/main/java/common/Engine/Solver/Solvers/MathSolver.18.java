package common.Engine.Solver.Solvers;
import common.Engine.Equation;
import common.Engine.MathContext;
import common.Engine.Solver.SolverLocalizer;
import common.Engine.Solver.SolverRes;
import common.Engine.Solver.enumProblemType;
import common.Engine.Solver.enumSolvingOp;
import common.Engine.enumEquationSetStatus;
import common.Engine.enumEquationStageType;
import common.Markings.CollectMarking;
import common.Markings.SolvedMarking;
import common.Markings.SplitMarking;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.INode;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Percent;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.enumRepMethod;
import common.Utilities.MathLib;
import common.Utilities.Utils;

import java.util.Vector;

public class MathSolver {
	public static Vector<Integer> lastGormim = null;

	// need to check if the output is different than the input (not decomposed)
	public static SolverRes factorize(Equation equation, boolean forFingerMove, MathContext context) {
		equation.setProblemType(enumProblemType.FactorizeNum);

		Vector<Integer> vGormim = new Vector<Integer>();

		// Get number from root (shouldn't have another roots)
		int mone = ((Num) equation.currentStage.getRoots()[0]).GetNumTypeValue().GetMoneAsFrac();
		vGormim.add(mone);

		equation.currentStage.setComment("Factoring", enumEquationStageType.Default);
		TimesFracChain tfchain = new TimesFracChain();
		tfchain.addSon(new Num(mone), Op.Times);
		equation.currentStage.getRoots()[0] = tfchain;

		// Each pass splits only one factor and records one step, so the trace shows every
		// decomposition separately.
		int unitedCellStartI = factorize(vGormim);
		while (unitedCellStartI >= 0) {
			SplitMarking cm = new SplitMarking(0);
			// The marked node comes from the chain as it was before the split, because the chain
			// is rebuilt below from the updated vector.
			cm.from = new INode[] { ((TimesFracChain) equation.currentStage.getRoots()[0]).sons[unitedCellStartI].node };

			// The stage must be saved before the roots are replaced, so the saved step still shows
			// the unsplit chain under the marking.
			equation.saveRootsForStep(true);
			equation.setLastMarking(cm);

			equation.currentStage.getRoots()[0] = createChain(vGormim);

			unitedCellStartI = factorize(vGormim);
		}

		// GCDandLCM reads the factor list through this static field right after each call, and
		// needExp and createChainExp also read it rather than their argument.
		lastGormim = vGormim;

		// A single remaining entry means the number did not split.
		if (vGormim.size() == 1) {
			equation.addCommentStage(SolverLocalizer.getIsAPrimeNumber(), null, new Num(vGormim.get(0)));
		} else if (needExp(vGormim)) {
			equation.saveRootsForStep(true);
			equation.currentStage.getRoots()[0] = createChainExp(vGormim);
		}

		return new SolverRes(enumEquationSetStatus.OK, null, 0, enumSolvingOp.Solved);
	}

	/**
	 * Splits the first composite value found into its smallest divisor followed by the cofactor,
	 * in place, and returns the index where the split happened, or -1 when every entry is prime.
	 * Example: [12] becomes [2, 6], then [2, 2, 3] on the next call. Because the smallest divisor
	 * is always placed first, repeated calls leave the vector in non-decreasing order.
	 */
	public static int factorize(Vector<Integer> vGormim) {
		for (int i = 0; i < vGormim.size(); i++) {
			int iVal = vGormim.get(i);

			// Trial division up to iVal - 1, so values 0, 1 and negatives never split and count as
			// prime here.
			for (int j = 2; j < iVal; j++) {
				if (iVal % j == 0) {
					vGormim.removeElementAt(i);
					vGormim.insertElementAt(iVal / j, i);
					vGormim.insertElementAt(j, i);
					return i;
				}
			}
		}

		return -1;
	}

	public static TimesFracChain createChain(Vector<Integer> vGormim) {
		TimesFracChain tfchain = new TimesFracChain();
		for (int i = 0; i < vGormim.size(); i++) {
			tfchain.addSon(new Num(vGormim.get(i)), Op.Times);
		}

		return tfchain;
	}

	// Works on lastGormim, not on the given vector
	public static boolean needExp(Vector<Integer> vGormim) {
		int lastGorem = -1;
		for (int i = 0; i < lastGormim.size(); i++) {
			int gorem = lastGormim.get(i);

			if (gorem == lastGorem) {
				return true;
			}

			lastGorem = gorem;
		}

		return false;
	}

	/**
	 * Groups runs of equal neighbouring factors into powers. Example: [2, 2, 2, 3] becomes 2^3 *
	 * 3. The value -1 marks that no run has started yet, which works because factors are never
	 * negative.
	 */
	public static TimesFracChain createChainExp(Vector<Integer> vGormim) {
		TimesFracChain tfchain = new TimesFracChain();

		int lastGorem = -1;
		int expCount = 0;
		for (int i = 0; i < lastGormim.size(); i++) {
			int gorem = lastGormim.get(i);

			if (gorem != lastGorem) {
				if (lastGorem != -1) {
					if (expCount > 1) {
						tfchain.addSon(new Exp(new Num(lastGorem), new Num(expCount)), Op.Times);
					} else {
						tfchain.addSon(new Num(lastGorem), Op.Times);
					}
				}

				lastGorem = gorem;
				expCount = 1;

				continue;
			}

			expCount++;
		}

		// Flushes the final run, since the loop emits a run only when the next different value
		// appears.
		if (lastGorem != -1) {
			if (expCount > 1) {
				tfchain.addSon(new Exp(new Num(lastGorem), new Num(expCount)), Op.Times);
			} else {
				tfchain.addSon(new Num(lastGorem), Op.Times);
			}
		}

		return tfchain;
	}

	public static boolean GCDandLCM(INode n1, INode n2, Equation equation) {
		equation.setProblemType(enumProblemType.GCD);

		equation.currentStage.setRoots(new INode[] { n1, n2 });
		equation.currentStage.hideMath();
		equation.currentStage.setComment("Calculate GCD of " + n1.toFlatString() + " and " + n2.toFlatString());

		equation.saveRootsForStep(true);
		equation.currentStage.setComment(SolverLocalizer.getFactorize(), null, n1.Clone());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// Save n1 gormim
		equation.currentStage.setRoots(new INode[] { n1.Clone() });
		factorize(equation, false, MathContext.general);
		Vector<Integer> sn1Gormim = lastGormim;

		equation.saveRootsForStep(true);
		equation.currentStage.setRoots(new INode[] { n2.Clone() });

		equation.currentStage.hideMath();
		equation.currentStage.setComment(SolverLocalizer.getFactorize(), null, n2.Clone());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// Save n2 gormim
		factorize(equation, false, MathContext.general);
		Vector<Integer> sn2Gormim = lastGormim;

		equation.saveRootsForStep(true);
		equation.addCommentStage(SolverLocalizer.getForGCDGetCommon());
		equation.currentStage.showMath();

		// For GCD, we want only common gormim
		Vector<Integer> vGorCommon = new Vector<Integer>();
		int i, j;

		// These flags pair each common factor with exactly one occurrence in each list. For
		// example, 12 = [2,2,3] and 18 = [2,3,3] share [2,3], so the GCD is 6.
		boolean[] iFound = new boolean[sn1Gormim.size()];
		boolean[] jFound = new boolean[sn2Gormim.size()];

		for (i = 0; i < sn1Gormim.size(); i++) {
			int iVal = sn1Gormim.get(i);

			for (j = 0; j < sn2Gormim.size(); j++) {
				// Skipping used entries makes sure a prime repeated in n1 matches only as many
				// copies as n2 actually holds.
				if (jFound[j]) {
					continue;
				}

				int jVal = sn2Gormim.get(j);

				if (iVal == jVal) {
					iFound[i] = true;
					jFound[j] = true;
					vGorCommon.add(iVal);
					break;
				}
			}
		}

		TimesFracChain tfcn1 = createChain(sn1Gormim);
		TimesFracChain tfcn2 = createChain(sn2Gormim);
		Vector<INode> vSigdarimCommon = new Vector<INode>();
		// The chains are built from the same vectors in the same order, so the flag indexes line
		// up with the positions of the sons.
		for (i = 0; i < tfcn1.sons.length; i++) {
			if (iFound[i]) {
				vSigdarimCommon.add(tfcn1.sons[i].node);
			}
		}
		for (i = 0; i < tfcn2.sons.length; i++) {
			if (jFound[i]) {
				vSigdarimCommon.add(tfcn2.sons[i].node);
			}
		}

		equation.currentStage.setRoots(new INode[] { tfcn1, tfcn2 });
		equation.saveRootsForStep(true);
		CollectMarking curMark = new CollectMarking(-1);
		curMark.setFrom(vSigdarimCommon);
		equation.setLastMarking(curMark);

		TimesFracChain tfc = createChain(vGorCommon);
		// If there are no common factors, the product step is skipped. Eval of the empty chain
		// then gives the GCD shown below.
		if (tfc.sons.length > 0) {
			equation.currentStage.setRoots(new INode[] { tfc });
			equation.saveRootsForStep(true);
		}

		// A failure to evaluate aborts the run and returns false, leaving the steps recorded so
		// far in place.
		try {
			equation.currentStage.setRoots(new INode[] { new Num(tfc.Eval()) });
		} catch (Exception e) {
			return false;
		}
		equation.saveRootsForStep(true);
		equation.setLastComment("GCD", null, null, 0);
		equation.setLastMarking(new SolvedMarking(0));

		// Find numbers in gormim lists but not in vGorCommon (one by one)
		equation.currentStage.hideMath();
		equation.currentStage.setComment(SolverLocalizer.getForLCMGetNonCommon());
		equation.saveRootsForStep(true);
		equation.currentStage.showMath();

		// LCM is all of n1's factors plus the unmatched factors of n2. With 12 and 18 that is
		// 2*2*3 * 3 = 36. The chain is cloned so that tfcn1, which is still used in saved stages,
		// is not changed.
		TimesFracChain tfcLCM = (TimesFracChain) tfcn1.CloneNewID();
		for (i = 0; i < tfcn2.sons.length; i++) {
			if (!jFound[i]) {
				tfcLCM.addSon(tfcn2.sons[i].node, tfcn2.sons[i].op);
			}
		}
		equation.currentStage.setRoots(new INode[] { tfcLCM });
		equation.saveRootsForStep(true);
		try {
			equation.currentStage.getRoots()[0] = new Num(equation.currentStage.getRoots()[0].Eval());
		} catch (Exception e) {
			return false;
		}

		equation.currentStage.setMarking(new SolvedMarking(0));
		equation.currentStage.setComment("LCM", enumEquationStageType.Default);
		equation.currentStage.commentRootInd = 0;

		return true;
	}

	public static boolean PercentsConversion(INode[] roots, Equation equation) {
		equation.setProblemType(enumProblemType.Percents);

		// 1 in case it's a problem with no sigdarot -> some text should be shown
		equation.currentStage.setRoots(new INode[] { new Num(1.0) });
		equation.currentStage.hideMath();

		// The inputs are expected at fixed positions 0..4, and each may be null. The first
		// non-null group picks the branch, with percents taking priority over fraction, and
		// fraction over decimal.
		Num percentsVar = (Num) roots[0];
		Num btzaVar = (Num) roots[1];
		Num monePercentVar = (Num) roots[2];
		Num mechanePercentVar = (Num) roots[3];
		Num decimalPercentVar = (Num) roots[4];

		if (percentsVar != null) {
			// General case: we need to calc what is <percents>% of <btza>
			if (btzaVar == null) {
				btzaVar = new Num(1.0);
			}

			equation.currentStage.setComment("Converting " + percentsVar.toFlatString() + " % out of "
					+ btzaVar.toFlatString());
			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As a decimal number:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			// The same isOne test is done again later, so both the decimal and the fraction
			// sections pick the same path.
			if (btzaVar.isOne()) {
				// Simply convert to decimal: replace % sign with /100
				equation.currentStage.setRoots(new INode[] { new Num((percentsVar.GetNumTypeValue().Value / 100)) });
				equation.currentStage.setMarking(new SolvedMarking(0));

				equation.saveRootsForStep(true);
			} else {
				// 20% of 200 -> 20/100 * 200 -> 0.2 * 200 -> 40
				equation.currentStage.setRoots(new INode[] { new Times(new Frac(new Num(percentsVar.GetNumTypeValue().Value),
						new Num(100.0)), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage
						.setRoots(new INode[] { new Times((new Num((percentsVar.GetNumTypeValue().Value / 100))), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage.setRoots(new INode[] { new Num((percentsVar.GetNumTypeValue().Value / 100
						* btzaVar.GetNumTypeValue().Value)) });
				equation.currentStage.setMarking(new SolvedMarking(0));
				equation.saveRootsForStep(true);
			}

			// Convert percents to fraction: 52% -> 52/100 -> 13/25

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a rational number (fraction):");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			if (btzaVar.isOne()) {
				equation.currentStage.setRoots(new INode[] { new Frac(percentsVar.Clone(), new Num(100.0)) });
				equation.saveRootsForStep(true);

				if (!percentsVar.isInt()) {
					// Convert decimal percentage into fraction, carefully
					// 49.75 -> 4975/10000 -> 199/400
					double dmone = percentsVar.GetNumTypeValue().Value;
					// Finds how many decimal places the value has, up to 4. The result pow equals
					// 5 when more places are needed or the float product never lands exactly on an
					// integer. Example: 49.75 gives pow 2, so 4975/10000, which reduces to
					// 199/400.
					int pow = 1;
					for (; pow < 5; pow++) {
						dmone = dmone * 10;
						if (dmone == (int) (dmone)) {
							break;
						}
					}

					if (pow < 5) {
						// numMult scales both numerator and denominator so the numerator becomes
						// an integer before the fraction is reduced.
						double numMult = MathLib.pow(10, pow);
						equation.currentStage
								.setRoots(new INode[] { new Frac(new Times(percentsVar.Clone(), new Num(numMult)), new Times(new Num(100.0),
										new Num(numMult))) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), new NumType(
								numMult))), new Times(new Num(100.0), new Num(numMult))) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), new NumType(
								numMult))), new Num(100 * numMult)) });
						equation.saveRootsForStep(true);

						equation.currentStage.setRoots(new INode[] { new Num(NumType.Divide(NumType.Mult(percentsVar.GetNumTypeValue(),
								new NumType(numMult)), new NumType(100 * numMult)).tzimtzum()) });
						equation.currentStage.setMarking(new SolvedMarking(0));

						// Returns early because this path sets the solved marking without saving a
						// further step.
						return true;
					} else {
						equation.currentStage.hideMath();
						equation.currentStage.setComment("Too many digits to convert to fraction");
						return true;
					}
				} else {
					// Convert percents into to fraction, easy
					equation.currentStage.setRoots(new INode[] { new Num(NumType.Divide(percentsVar.GetNumTypeValue(), new NumType(100.0))
							.tzimtzum()) });
					equation.currentStage.setMarking(new SolvedMarking(0));
				}
			} else {
				// 20% out of 200 -> 20/100 * 200 -> (20 * 200) / 100 -> 4000/ 100 -> 40
				equation.currentStage.setRoots(new INode[] { new Times(new Frac(percentsVar.Clone(), new Num(100.0)), btzaVar.Clone()) });
				equation.saveRootsForStep(true);

				equation.currentStage.setRoots(new INode[] { new Frac(new Times(percentsVar.Clone(), btzaVar.Clone()), new Num(100.0)) });
				equation.saveRootsForStep(true);

				NumType numRes = NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue());
				// The same decimal-place search is applied to percent times base. The scaling by
				// 10^pow appears only in the displayed steps, since the final division cancels it.
				if (!numRes.isInt()) {
					double dmone = numRes.Value;

					int pow = 1;
					for (; pow < 5; pow++) {
						dmone = dmone * 10;
						if (dmone == (int) (dmone)) {
							break;
						}
					}

					if (pow < 5) {
						equation.currentStage
								.setRoots(new INode[] { new Frac(
										new Times(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue())), new Num(
												new NumType(MathLib.pow(10, pow)))), new Times(new Num(100.0), new Num(new NumType(MathLib.pow(
												10, pow))))) });
						equation.saveRootsForStep(true);

						equation.currentStage
								.setRoots(new INode[] { new Frac(
										new Num(NumType.Mult(
												NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()),
												new NumType(MathLib.pow(10, pow)))),
										new Num(NumType.Mult(new NumType(100.0), new NumType(MathLib.pow(10, pow))))) });
						equation.saveRootsForStep(true);

						equation.currentStage
								.setRoots(new INode[] { new Num(NumType.Divide(
										NumType.Mult(
												NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()),
												new NumType(MathLib.pow(10, pow))),
										NumType.Mult(new NumType(100.0), new NumType(MathLib.pow(10, pow)))
												)) });

						equation.currentStage.setMarking(new SolvedMarking(0));
						return true;
					} else {
						// Finished without converting into rational num
						equation.saveRootsForStep();
						equation.currentStage.hideMath();
						equation.currentStage.setComment("Not easily written as a fraction");

						return true;
					}
				} else {
					equation.currentStage
							.setRoots(new INode[] { new Frac(new Num(NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue())),
									new Num(new NumType(100.0))) });
					equation.saveRootsForStep(true);

					NumType tmpRes = NumType.Divide(
							NumType.Mult(percentsVar.GetNumTypeValue(), btzaVar.GetNumTypeValue()), new NumType(100.0)).tzimtzum();
					equation.currentStage.setRoots(new INode[] { new Num(tmpRes) });
					// An improper result is also shown as a mixed number. Example: 45/2 is
					// rewritten with whole part 22, remainder 1, over 2. The extra step is saved
					// only in that case.
					if (tmpRes.GetMoneAsFrac() > tmpRes.Mechane) {
						equation.saveRootsForStep(true);

						// Write non tizmzum result
						NumType res2 = new NumType(tmpRes.GetMoneAsFrac() / tmpRes.Mechane, tmpRes.Mone % tmpRes.Mechane, tmpRes.Mechane);
						equation.currentStage.setRoots(new INode[] { new Num(res2) });
					}
					equation.currentStage.setMarking(new SolvedMarking(0));
				}
			}
		} else if (monePercentVar != null && mechanePercentVar != null) {
			// Convert the fraction to decimal percentage
			// Convert fraction to decimal
			equation.currentStage.hideMath();
			equation.currentStage.setComment("Converting <node> to percents and decimal", null,
					new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()));
			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As percents:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage
					.setRoots(new INode[] { new Times(new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()), new Num(100.0)) });
			equation.saveRootsForStep(true);

			// Numtype step skipping: (100*6/33 -> 600/33 -> 200/11 -> 18.181818 (period))
			NumType valPercents = NumType.Mult(new NumType(100.0), NumType.Divide(monePercentVar.GetNumTypeValue(),
					mechanePercentVar.GetNumTypeValue()));
			equation.currentStage.setRoots(new INode[] { new Percent(new Num(valPercents)) });
			equation.currentStage.setMarking(new SolvedMarking(0));

			equation.saveRootsForStep(true);

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a decimal number:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage.setRoots(new INode[] { new Frac(monePercentVar.Clone(), mechanePercentVar.Clone()) });
			equation.saveRootsForStep(true);

			// Numtype step skipping - calculate the division
			NumType tmpRes = NumType.Divide(monePercentVar.GetNumTypeValue(), mechanePercentVar.GetNumTypeValue());
			// The forced Double representation makes the result show as a decimal and not as the
			// fraction again.
			equation.currentStage.setRoots(new INode[] { new Num(tmpRes, enumRepMethod.Double) });
			equation.currentStage.setMarking(new SolvedMarking(0));
		} else if (decimalPercentVar != null) {
			// Convert the decimal to percents and to a fraction
			equation.currentStage.hideMath();
			equation.currentStage.setComment("Converting " + decimalPercentVar.toFlatString());

			equation.saveRootsForStep(true);

			equation.currentStage.setComment("As percents:");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			equation.currentStage.setRoots(new INode[] { new Percent(new Times(decimalPercentVar.Clone(), new Num(100.0))) });
			equation.saveRootsForStep(true);

			// Numtype step skipping
			equation.currentStage.setRoots(new INode[] { new Percent(new Num(NumType
					.Mult(decimalPercentVar.GetNumTypeValue(), new NumType(100.0)))) });
			equation.currentStage.setMarking(new SolvedMarking(0));

			equation.saveRootsForStep(true);

			equation.currentStage.hideMath();
			equation.currentStage.setComment("As a fraction (rational number):");
			equation.saveRootsForStep(true);
			equation.currentStage.showMath();

			// Convert decimal into fraction, carefully
			// 49.75 -> 4975/100 -> 199/4
			double dmone = decimalPercentVar.GetNumTypeValue().Value;

			int pow = 1;
			for (; pow < 5; pow++) {
				dmone = dmone * 10;
				if (dmone == (int) (dmone)) {
					break;
				}
			}

			if (pow < 5) {
				equation.currentStage
						.setRoots(new INode[] { new Frac(
								new Times(decimalPercentVar.Clone(), new Num(new NumType(MathLib.pow(10, pow)))), new Num(new NumType(MathLib
										.pow(10, pow)))) });
				equation.saveRootsForStep(true);

				NumType multVal = new NumType(MathLib.pow(10, pow));
				equation.currentStage.setRoots(new INode[] { new Frac(new Num(NumType.Mult(decimalPercentVar.GetNumTypeValue(), multVal)),
						new Num(multVal)) });
				equation.saveRootsForStep(true);

				equation.currentStage
						.setRoots(new INode[] { new Num(NumType
								.Divide(NumType.Mult(decimalPercentVar.GetNumTypeValue(), multVal).setRepMethod(enumRepMethod.Rational),
										multVal).tzimtzum()) });
				equation.currentStage.setMarking(new SolvedMarking(0));

				return true;
			} else {
				// Finished
				equation.currentStage.hideMath();
				equation.currentStage.setComment("Too many digits to convert to fraction");

				// Maybe we can even find simple approximation
				dmone = decimalPercentVar.GetNumTypeValue().Value;
				// The rounded whole part is split off, so only the remainder, somewhere in [-0.5,
				// 0.5], is approximated by m/mec with both values under 100. For a negative
				// remainder the best match stays the first pair tried.
				int div100 = Utils.round(dmone);
				dmone = dmone - div100;

				double bestVal = 1;
				int bestMone = -1;
				int bestMechane = -1;

				for (int m = 1; m < 100; m++) {
					for (int mec = m + 1; mec < 100; mec++) {
						double exp = (double) m / (double) mec;
						double delta = Math.abs(exp - dmone);

						if (delta < bestVal) {
							bestVal = delta;
							bestMone = m;
							bestMechane = mec;
						}

						// m/mec goes down as mec grows, so once it drops below the target every
						// larger denominator only moves further away.
						if (exp < dmone) {
							break;
						}
					}
				}

				equation.saveRootsForStep();
				equation.currentStage.setComment("Closest we could find was <node>", null, new Num(new NumType(div100, bestMone,
						bestMechane)));

				return true;
			}
		}

		return true;
	}
}
