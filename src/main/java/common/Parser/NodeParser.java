/*
 * Turns math text into node trees by rewriting a vector of Terminal tokens in place. Parse splits
 * the text into lines, has Termer.Termin tokenize each one, and runs ApplyRules. ApplyRules keeps
 * replacing a sign and its neighbouring operand terminals with one new Terminal holding the
 * combined node, stage by stage, from the tightest-binding forms down to comparisons. Bracket and
 * absolute-value contents are copied out and reduced recursively before that. Each rule reports
 * through a RuleRes whether it changed the vector and whether it met an error, and used lists of
 * handled or failed terminals keep the loops from picking them again forever. The edit-box path is
 * separate: miniParse turns curly-brace groups into EditBoxNode terminals, and miniParseInnerNodes
 * then walks the tree, combining a smaller rule set inside each box.
 */
package common.Parser;

import common.MathNodes.AbsVal;
import common.MathNodes.ArcCos;
import common.MathNodes.ArcSin;
import common.MathNodes.ArcTan;
import common.MathNodes.ChainOp;
import common.MathNodes.Cos;
import common.MathNodes.CursorPosition;
import common.MathNodes.Divide;
import common.MathNodes.EditBoxNode;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Ln;
import common.MathNodes.Log;
import common.MathNodes.Lt;
import common.MathNodes.Minus;
import common.MathNodes.Neq;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.Percent;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.Sin;
import common.MathNodes.Sqrt;
import common.MathNodes.Tan;
import common.MathNodes.TimesFracChain;
import common.MathNodes.TrigFactory;
import common.Utilities.Utils;

import java.util.ArrayList;
import java.util.Vector;

public class NodeParser {

    /**
     * Being a compile-time constant, its value is inlined into any class that reads it, so
     * changing it requires recompiling those classes.
     */
    public static final boolean inlineEdit = true;

    /**
     * Returns the root nodes for the text, or null on empty input, on any tokenizer or rule error,
     * and on any exception thrown while parsing. A single well-formed line normally reduces to one
     * terminal and so gives a one-element array. Terminals that no rule could merge each add their
     * own node field, which may be null for sign terminals.
     */
    public static INode[] Parse(String strText) {
        INode res[];

        try {

            if (strText == null || strText.length() == 0)
                return null;
            // The literal marker is turned into real line breaks so both forms go through the
            // per-line branch below.
            if (strText.indexOf("<newline>") > 0)
                strText = Utils.replace(strText, "<newline>", "\n");
            // Each line is parsed on its own and the node arrays are concatenated in line order,
            // so two lines holding one equation each yield two roots. A line that gives null, such
            // as an empty piece if the split produces one, makes the whole result null.
            if (strText.indexOf("\n") >= 0) {
                String[] lines = Utils.split(strText, "\n");
                ArrayList<INode> res1 = new ArrayList<INode>();
                for (int i = 0; i < lines.length; i++) {
                    INode a[] = Parse(lines[i]);
                    if (a == null)
                        return null;
                    for (int j = 0; j < a.length; j++)
                        res1.add(a[j]);
                }
                INode aRes[] = new INode[res1.size()];
                res = res1.toArray(aRes);
                return res;
            }

            // The third argument is -1 here, where parseLine passes the caller's cursor position,
            // so a full parse runs without a cursor.
            ParsedStringStatus status = new ParsedStringStatus(null, false, -1, 0);
            Vector<Terminal> terminals = Termer.Termin(strText, status, true, null);
            // No terminals at all, or an error flagged by the tokenizer, rejects the text before
            // any rule runs.
            if (terminals.isEmpty() || status.error) //Termin didn't return values
                return null;
            // Parse the Terminal nodes to form a node tree
            RuleRes ruleRes = ApplyRules(terminals);
            // ApplyRules rewrites the terminals vector in place; only its error flag is read here,
            // and any error discards the partly built trees.
            status.error = ruleRes.errorFound;
            res = null;
            if (status.error)
                return null;

            res = new INode[terminals.size()];
            for (int i = 0; i < res.length; i++)
                res[i] = terminals.get(i).node;
        } catch (Exception e) {
            // Exceptions thrown by the rules, such as a tag that is not an Integer or an index
            // past the end of the vector, are reported like syntax errors by returning null.
            return null;
        }
        return res;
    }

    /**
     * Tokenizes one line with the given cursor position and returns the reduced terminal vector
     * instead of a node array, so the caller can still see cursor flags and leftover signs. Unlike
     * Parse it does not split on newlines and does not catch exceptions. It also ignores the error
     * flag from ApplyRules, so a rule error still yields the partly combined terminals; only empty
     * text, no terminals or a tokenizer error give null.
     */
    public static Vector<Terminal> parseLine(String strText, int cursorPos) {
        Vector<Terminal> terminals;

        if (strText == null || strText.length() == 0)
            return null;

        ParsedStringStatus status = new ParsedStringStatus(null, false, cursorPos, 0);
        terminals = Termer.Termin(strText, status, true, null);
        if (terminals.isEmpty())
            return null;
        if (status.error)
            return null;

        // Parse the Terminal nodes to form a node tree
        ApplyRules(terminals);
        return terminals;
    }

    /**
     * Unlike the other finders, this loop stops before the last terminal, so a sign in the final
     * position is never returned.
     */
    private static int findFirst(Vector<Terminal> terminals, enumTerminalSign t) {
        for (int i = 0; i < terminals.size() - 1; i++)
            if (terminals.get(i).terminalSign == t)
                return i;
        return -1;
    }

    /**
     * Returns the lowest index whose sign matches and whose Terminal is not in blackList.
     * Membership is checked with Vector.contains, so the list refers to Terminal objects rather
     * than indexes and stays meaningful when elements shift.
     */
    private static int findFirst(Vector<Terminal> terminals, enumTerminalSign t, Vector<Terminal> blackList) {
        for (int i = 0; i < terminals.size(); i++)
            if (terminals.get(i).terminalSign == t && !blackList.contains(terminals.get(i)))
                return i;
        return -1;
    }

    /**
     * The search includes index itself. Callers pass ind + 1 to step past a match they left in
     * place, or ind when the previous match was removed from the vector.
     */
    private static int findFirstAfter(Vector<Terminal> terminals, enumTerminalSign t, int index) {
        for (int i = index; i < terminals.size(); i++)
            if (terminals.get(i).terminalSign == t)
                return i;
        return -1;
    }

    /**
     * Scans backwards from the end; the absolute-value code uses it to pick the rightmost
     * unprocessed bar.
     */
    private static int findLast(Vector<Terminal> terminals, enumTerminalSign t, Vector<Terminal> blackList) {
        for (int i = terminals.size() - 1; i >= 0; i--)
            if (terminals.get(i).terminalSign == t && !blackList.contains(terminals.get(i)))
                return i;
        return -1;
    }

    /**
     * Searches strictly before index, nearest first. Paired with the first unused closing sign,
     * this yields the innermost bracket pair.
     */
    private static int findLastBefore(Vector<Terminal> terminals, enumTerminalSign t, int index, Vector<Terminal> blackList) {
        for (int i = index - 1; i >= 0; i--)
            if (terminals.get(i).terminalSign == t && !blackList.contains(terminals.get(i)))
                return i;
        return -1;
    }

    private static int findFirstAfter(Vector<Terminal> terminals, enumTerminalSign t, int index, Vector<Terminal> blackList) {
        for (int i = index; i < terminals.size(); i++)
            if (terminals.get(i).terminalSign == t && !blackList.contains(terminals.get(i)))
                return i;
        return -1;
    }

    /**
     * Returns the lowest position holding any of the given signs; the order of tsigns does not
     * affect which position wins.
     */
    private static int findFirst(Vector<Terminal> terminals, enumTerminalSign[] tsigns) {
        for (int i = 0; i < terminals.size(); i++)
            for (int j = 0; j < tsigns.length; j++)
                if (terminals.get(i).terminalSign == tsigns[j])
                    return i;
        return -1;
    }

    /**
     * The search includes startAt. The rules call it with one sign or with a group of
     * equal-precedence signs, so the leftmost operator of that group is combined first.
     */
    private static int findFirstAfter(Vector<Terminal> terminals, enumTerminalSign[] tsigns, int startAt) {
        for (int i = startAt; i < terminals.size(); i++)
            for (int j = 0; j < tsigns.length; j++)
                if (terminals.get(i).terminalSign == tsigns[j])
                    return i;
        return -1;
    }

    /**
     * Collapses each innermost round-bracket pair into one terminal holding the fully parsed
     * content, flagged to need braces. Fewer than three terminals cannot hold an opening brace,
     * content and a closing brace, so nothing is done. Example: 2 * ( 3 + 4 ) at indexes 0 to 6
     * pairs the brace at 6 with the one at 2 and reduces 3 + 4 to one node. It then removes
     * indexes 6 down to 2 and inserts the new terminal at 2, leaving 2 * T.
     */
    private static RuleRes bracesRule(Vector<Terminal> terminals) {
        RuleRes res = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 3)
            return res;

        // Holds closing braces already handled, so a pair whose content failed is not picked again
        // on the next pass.
        Vector<Terminal> used = new Vector<Terminal>();

        boolean done = false;
        // The loop only ends through its returns or this counter; the pre-decrement allows at most
        // 99 passes, which bounds how many bracket pairs one call handles.
        int iterationsToGo = 100;
        while (!done && --iterationsToGo > 0) {
            // Taking the first unused closing brace and the nearest opening one before it always
            // gives an innermost pair, so nested brackets are reduced from the inside out.
            int closeInd = findFirst(terminals, enumTerminalSign.RightBrace, used);
            if (closeInd < 0)
                return res;
            int openInd = findLastBefore(terminals, enumTerminalSign.LeftBrace, closeInd, used);
            // A closing brace with no unused opening brace before it means the brackets are
            // unbalanced.
            if (openInd < 0) {
                res.errorFound = true;
                return res;
            }
            used.add(terminals.get(closeInd));

            // The content is copied into a separate vector so ApplyRules can rewrite it without
            // shifting indexes in terminals; the original elements are removed below.
            Vector<Terminal> subVector = new Vector<Terminal>();
            for (int i = openInd + 1; i < closeInd; i++)
                subVector.addElement(terminals.get(i));

            // Through this recursion, bracket content passes through every rule, including nested
            // absolute values and functions. Empty brackets reach ApplyRules with an empty vector,
            // which reports an error, so the get(0) below is never reached for them.
            RuleRes resSub = ApplyRules(subVector);
            if (resSub.errorFound)
                res.errorFound = true;
            else {
                INode node = subVector.get(0).node;
                // A null node in the reduced content ends the whole rule at once with an error,
                // leaving any remaining pairs unprocessed.
                if (node == null) {
                    res.errorFound = true;
                    return res;
                }
                // The node's tag becomes the opening brace's position; the Integer cast below
                // reads it back as the new terminal's position.
                node.setTag(terminals.get(openInd).posInString);
                // Content that still holds more than one terminal after ApplyRules counts as an
                // error, and the pair stays in the vector.
                if (subVector.size() == 1 && node != null) {
                    used.add(terminals.get(openInd));
                    boolean hasCursor = false;
                    int ind = closeInd;
                    // Removing from closeInd downwards keeps the lower indexes valid while the
                    // pair and its content are deleted. Any removed terminal that carries a cursor
                    // marks the replacement.
                    for (; ind >= openInd; ind--) {
                        if (terminals.get(ind).cursorPos >= 0)
                            hasCursor = true;
                        terminals.removeElementAt(ind);
                    }
                    // Setting the Braces flag of the inner Node.
                    node.setNeedsBraces(true);

                    Terminal T = new Terminal(node, ((Integer) node.getTag()).intValue());
                    // Only the presence of a cursor survives, as position 1 on the new terminal;
                    // the exact offset inside the brackets is not kept.
                    if (hasCursor)
                        T.cursorPos = 1;
                    terminals.insertElementAt(T, openInd);
                    res.ruleApplied = true;
                } else
                    res.errorFound = true;
            }
        }

        return res;
    }

    /**
     * Turns every innermost curly-brace pair into a Terminal holding an EditBoxNode. Unlike
     * bracesRule it does not parse the content; it hands the raw inner terminals to the box. The
     * box's range runs from the character after the opening curl to the closing curl's position
     * within cursorPosition's text, so cursorPosition must be non-null whenever a curl pair
     * exists. The only error is a closing curl with no opening one before it, and the pass cap is
     * 49.
     */
    private static RuleRes curlsRule(Vector<Terminal> terminals, CursorPosition cursorPosition) {
        RuleRes res = new RuleRes(false, false);

        if (terminals == null || terminals.size() < 3)
            return res;

        Vector<Terminal> used = new Vector<Terminal>();
        boolean done = false;
        int iterationsToGo = 50;
        while (!done && --iterationsToGo > 0) {
            int closeInd = findFirst(terminals, enumTerminalSign.RightCurl, used);
            if (closeInd < 0)
                return res;

            int openInd = findLastBefore(terminals, enumTerminalSign.LeftCurl, closeInd, used);
            if (openInd < 0) {
                res.errorFound = true;
                return res;
            }
            used.add(terminals.get(closeInd));

            Vector<Terminal> subVector = new Vector<Terminal>();
            for (int i = openInd + 1; i < closeInd; i++)
                subVector.addElement(terminals.get(i));

            Terminal openT = terminals.get(openInd);
            Terminal closeT = terminals.get(closeInd);
            // For curls at string positions 4 and 9, positions 5 and 9 are passed as the box's
            // start and end.
            EditBoxNode node = new EditBoxNode(cursorPosition.getText(), openT.posInString + 1, closeT.posInString, cursorPosition, subVector);
            Terminal rep = new Terminal(node, openT.posInString);

            // The pair and its content are removed from the top down and one replacement goes in
            // at openInd, so an enclosing pair found later sees the box as a single terminal.
            for (int ind = closeInd; ind >= openInd; ind--) {
                if (terminals.get(ind).cursorPos >= 0)
                    ;
                terminals.removeElementAt(ind);
            }
            terminals.insertElementAt(rep, openInd);
        }

        return res;
    }

    /**
     * Turns each postfix percent sign and the operand just before it into a Percent node, whose
     * tag and position come from that operand. A sign at index 0, or no sign at all, ends the
     * scan. A sign after a terminal with no node is flagged as an error and skipped.
     */
    private static RuleRes percentRule(Vector<Terminal> terminals) {
        RuleRes ruleRes = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 2) //Nothing to parse
            return ruleRes;

        int ind = -1;
        while (true) {
            // After a merge the vector shrinks by one, so searching from ind + 1 skips the
            // terminal that slid into ind. For 5 % %, the sign at 1 merges into P at 0, leaving P
            // %, and the search from 2 finds nothing. ApplyRules reruns this rule because it
            // reported a change, and that second call merges the remaining sign.
            ind = findFirstAfter(terminals, enumTerminalSign.Percent, ind + 1);
            if (ind < 1 || terminals.size() <= 1)
                break;

            if (ind != 0 && terminals.get(ind - 1).node != null) {
                INode res = new Percent(Utils.GetNextID(), terminals.get(ind - 1).node);
                // The Integer cast on the operand's tag assumes the tag holds a position; anything
                // else throws, which Parse turns into a null result.
                res.setTag(terminals.get(ind - 1).node.getTag());

                Terminal T = new Terminal(res, ((Integer) terminals.get(ind - 1).node.getTag()).intValue());
                T.add(terminals.get(ind - 1));
                T.add(terminals.get(ind));
                terminals.setElementAt(T, ind - 1);
                terminals.removeElementAt(ind);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true;
            }
        }

        return ruleRes;
    }

    private static RuleRes absValueRule(Vector<Terminal> terminals) {
        // Pairs Abs signs from the end, parses the terms between them
        // and replaces the group with an AbsVal node.

        RuleRes res = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 3)
            return res;
        Vector<Terminal> used = new Vector<Terminal>();

        boolean done = false;
        int iterationsToGo = 100;
        while (!done && --iterationsToGo > 0) {
            // For |a|+|b| the bars at 4 and 6 enclose b first, then the bars at 0 and 2 enclose a.
            // Adjacent bars such as || a || pair the last two around nothing, and the empty
            // content fails in ApplyRules.
            int closeInd = findLast(terminals, enumTerminalSign.Abs, used);
            if (closeInd < 0) {
                return res;
            }

            int openInd = findLastBefore(terminals, enumTerminalSign.Abs, closeInd, used);
            // An odd bar with no unused bar before it is an error.
            if (openInd < 0) {
                res.errorFound = true;
                return res;
            }
            used.add(terminals.get(closeInd));

            Vector<Terminal> subVector = new Vector<Terminal>();
            for (int i = openInd + 1; i < closeInd; i++)
                subVector.addElement(terminals.get(i));
            // The content between the bars is parsed fully and must reduce to one terminal.
            RuleRes resSub = ApplyRules(subVector);
            if (resSub.errorFound)
                res.errorFound = true;
            else {
                INode node = subVector.get(0).node;
                if (subVector.size() == 1 && node != null) {
                    node.setTag(terminals.get(openInd).posInString);
                    used.add(terminals.get(openInd));
                    // Only the terminals after openInd are removed; the opening bar's slot is
                    // overwritten with the AbsVal terminal, so the whole group ends up at openInd.
                    int ind = closeInd;
                    for (; ind > openInd; ind--)
                        terminals.removeElementAt(ind);
                    AbsVal abs = new AbsVal(node);
                    abs.setTag(terminals.get(openInd).posInString);
                    // The new terminal's position is read back from the inner node's tag, set
                    // above to the opening bar's position.
                    terminals.setElementAt(new Terminal(abs, ((Integer) node.getTag()).intValue()), openInd);
                    res.ruleApplied = true;
                } else {
                    res.errorFound = true;
                }
            }
        }
        return res;
    }

    /**
     * Builds Log nodes for a prefix log sign followed by two operand terminals, passed in order as
     * the node's two operands. Both must already be nodes, so compound operands need brackets,
     * which ApplyRules reduces before this rule. For log log a b c the outer sign sees a sign
     * rather than a node and is flagged, while the inner one still merges into Log(a, b).
     */
    private static RuleRes logRule(Vector<Terminal> terminals) {
        RuleRes ruleRes = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 2) //Nothing to parse
            return ruleRes;

        int ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Log, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;

            // Index ind + 2 is removed before ind + 1 so the lower index still points at the right
            // element.
            if (terminals.size() > ind + 2 && terminals.get(ind + 1).node != null && terminals.get(ind + 2).node != null) { //binary
                INode res = new Log(Utils.GetNextID(), terminals.get(ind + 1).node, terminals.get(ind + 2).node);
                res.setTag(terminals.get(ind).posInString);

                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                T.add(terminals.get(ind + 2));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 2);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true;
            }
        }
        return ruleRes;
    }

    /**
     * Applies the prefix sin, cos, tan, arcsin, arccos and arctan, the postfix Sqr sign, the infix
     * Exp sign, and the prefix ln and sqrt, one kind after another. Each kind is finished over the
     * whole vector before the next starts, so the order fixes binding. Sin x followed by Exp and 2
     * becomes Exp(Sin(x), 2), because sin runs first. Sqrt x followed by Exp and 2 becomes
     * Sqrt(Exp(x, 2)), because Exp runs before sqrt.
     */
    private static RuleRes trigExpLnRule(Vector<Terminal> terminals) {
        RuleRes ruleRes = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 2) //Nothing to parse
            return ruleRes;

        int ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Sin, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            // A function takes only the single terminal after it, so sin 2 x gives Sin(2), and x
            // is multiplied on later by the implicit-times stage. A function followed by a later
            // kind's sign fails: sin cos x flags an error, whereas cos sin x works because sin
            // merges first.
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new Sin(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                // After a failure the scan moves on from ind + 1, so later occurrences are still
                // converted while the error stays in the result.
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Cos, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new Cos(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Tan, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new Tan(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.ArcSin, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new ArcSin(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.ArcCos, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new ArcCos(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.ArcTan, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new ArcTan(Utils.GetNextID(), terminals.get(ind + 1).node);

                res.setTag(terminals.get(ind).posInString);
                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        // The Sqr and Exp loops search from ind itself rather than ind + 1: a merge removes the
        // sign, so the next candidate may now sit at that same index.
        ind = 0;
        while (true) { // Exp, Sqr
            ind = findFirstAfter(terminals, enumTerminalSign.Sqr, ind);
            if (ind < 0 || terminals.size() <= 1)
                break;
            // Sqr is postfix and builds Exp with a constant 2. A sign at index 0, or after a
            // terminal with no node, ends the whole rule at once, skipping the Exp, ln and sqrt
            // passes.
            if (ind != 0 && ind < terminals.size() && terminals.get(ind - 1).node != null) {
                INode exp = new Exp(Utils.GetNextID(), terminals.get(ind - 1).node, new Num(2.0));
                exp.setTag(terminals.get(ind - 1).posInString);
                Terminal T = new Terminal(exp, terminals.get(ind - 1).posInString);
                T.add(terminals.get(ind - 1));
                T.add(terminals.get(ind));
                terminals.setElementAt(T, ind - 1);
                terminals.removeElementAt(ind);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true;
                return ruleRes;
            }
        }

        ind = 0;
        while (true) { // Exp, Exp
            ind = findFirstAfter(terminals, enumTerminalSign.Exp, ind);
            if (ind < 0 || terminals.size() <= 1)
                break;
            // Both neighbours must be nodes, or the rule returns at once with the error, leaving
            // later ln and sqrt signs unmerged. Merging left to right makes a Exp b Exp c give
            // Exp(Exp(a, b), c).
            if (ind < terminals.size() - 1 && ind != 0 && terminals.get(ind - 1).node != null && terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) {

                INode exp = new Exp(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                exp.setTag(terminals.get(ind - 1).posInString);
                Terminal T = new Terminal(exp, terminals.get(ind - 1).posInString);
                T.add(terminals.get(ind - 1));
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind - 1);
                terminals.removeElementAt(ind + 1);
                terminals.removeElementAt(ind);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true;
                return ruleRes;
            }
        }

        // Ln and sqrt run after the Exp pass, so ln x followed by Exp and 2 becomes Ln(Exp(x, 2)).
        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Ln, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new Ln(Utils.GetNextID(), terminals.get(ind + 1).node);
                res.setTag(terminals.get(ind).posInString);

                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        ind = -1;
        while (true) {
            ind = findFirstAfter(terminals, enumTerminalSign.Sqrt, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) { //unary
                INode res;
                res = new Sqrt(Utils.GetNextID(), terminals.get(ind + 1).node);
                res.setTag(terminals.get(ind).posInString);

                Terminal T = new Terminal(res, terminals.get(ind).posInString);
                T.add(terminals.get(ind));
                T.add(terminals.get(ind + 1));
                terminals.setElementAt(T, ind);
                terminals.removeElementAt(ind + 1);
                ruleRes.ruleApplied = true;
            } else {
                ruleRes.errorFound = true; // no node follows the function
            }
        }

        return ruleRes;
    }

    private static RuleRes editedNodeRule(Vector<Terminal> terminals, Vector<Terminal> used, CursorPosition cursorPosition) {

        RuleRes res = new RuleRes(false, false);
        return res;
    }

    /**
     * Merges at most one unary minus per call with the node after it, into a Minus whose left
     * operand is null; ApplyRules calls it again on each pass. A minus counts as unary at index 0
     * or after a terminal without a node, unless that terminal is a Percent sign. So in 5 % - 3
     * the minus stays binary, for percentRule and the plus and minus stage.
     */
    private static RuleRes unaryMinusRule(Vector<Terminal> terminals, Vector<Terminal> used) {
        RuleRes res = new RuleRes(false, false);
        if (terminals == null || terminals.size() < 2)
            return res;
        int ind = -1;

        // The bound size() - 1 leaves out a trailing minus, which has no operand; used skips a
        // minus that already failed.
        for (int i = 0; i < terminals.size() - 1; i++) { //Unary Minus
            Terminal t = terminals.get(i);
            // After an operator sign, as in 2 * - 3, the minus is unary and yields Minus(3) before
            // the times stage runs.
            if (t.terminalSign == enumTerminalSign.Minus && (i == 0 || (terminals.get(i - 1).node == null && terminals.get(i - 1).terminalSign != enumTerminalSign.Percent)) && !used.contains(t)) {
                ind = i;
                break;
            }
        }
        if (ind >= 0) {
            // For - - 2 the first minus is followed by a sign and fails. It is put in used and
            // reported as applied, so the caller's loop runs again and the next call turns the
            // second minus and 2 into Minus(2).
            if (terminals.get(ind + 1).node == null) {
                res.errorFound = true;
                used.add(terminals.get(ind));
                res.ruleApplied = true;
                return res;
            }

            INode minus = new Minus(Utils.GetNextID(), null, terminals.get(ind + 1).node);
            minus.setTag(terminals.get(ind).posInString);

            Terminal T = new Terminal(minus, terminals.get(ind).posInString);
            T.add(terminals.get(ind));
            T.add(terminals.get(ind + 1));
            terminals.setElementAt(T, ind);
            terminals.removeElementAt(ind + 1);
            res.ruleApplied = true;
        }

        return res;
    }

    /**
     * Combines a comparison sign (equal, le, lt, ge, gt or neq) and its left and right neighbours
     * into the matching node, tagged with the left operand's position. A sign that lacks a node on
     * either side is put in used, flagged as an error and still reported as applied, so ApplyRules
     * runs another pass without retrying it.
     */
    private static RuleRes equalRule(Vector<Terminal> terminals, Vector<Terminal> used) {
        RuleRes res = new RuleRes(false, false);
        if (terminals == null) {//Nothing to parse
            return res;
        }

        // Because ind starts at 0 and the search begins at ind + 1, a sign at index 0, which has
        // no left operand, is never picked up, and ind - 1 is always a valid index.
        int ind = 0;
        enumTerminalSign[] eqSigns = new enumTerminalSign[]{enumTerminalSign.Equal, enumTerminalSign.Le, enumTerminalSign.Lt, enumTerminalSign.Ge, enumTerminalSign.Gt, enumTerminalSign.Neq};
        while (true) {
            // A merge removes two elements, so a following sign slides to ind and the search from
            // ind + 1 misses it. For a = b = c the first call gives Eq(a, b) = c, and the next
            // pass of ApplyRules gives Eq(Eq(a, b), c).
            ind = findFirstAfter(terminals, eqSigns, ind + 1);
            if (ind < 0 || terminals.size() <= 1)
                break;
            if (!used.contains(terminals.get(ind))) {
                if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) { //binary node expected
                    INode resNode = null;
                    if (terminals.get(ind).terminalSign == enumTerminalSign.Equal)
                        resNode = new Eq(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    else if (terminals.get(ind).terminalSign == enumTerminalSign.Le)
                        resNode = new Le(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    else if (terminals.get(ind).terminalSign == enumTerminalSign.Lt)
                        resNode = new Lt(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    else if (terminals.get(ind).terminalSign == enumTerminalSign.Ge)
                        resNode = new Ge(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    else if (terminals.get(ind).terminalSign == enumTerminalSign.Gt)
                        resNode = new Gt(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    else if (terminals.get(ind).terminalSign == enumTerminalSign.Neq)
                        resNode = new Neq(Utils.GetNextID(), terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                    resNode.setTag(terminals.get(ind - 1).posInString);

                    Terminal T = new Terminal(resNode, ((Integer) resNode.getTag()).intValue());
                    T.add(terminals.get(ind - 1));
                    T.add(terminals.get(ind));
                    T.add(terminals.get(ind + 1));
                    terminals.setElementAt(T, ind - 1);
                    terminals.removeElementAt(ind + 1);
                    terminals.removeElementAt(ind);
                    res.ruleApplied = true;
                } else {
                    used.add(terminals.get(ind));
                    res.errorFound = true;
                    res.ruleApplied = true;
                }
            }
        }

        return res;
    }

    /**
     * Parses the terminals of an edit zone: builds the edit box nodes and
     * then parses the terms inside them.
     */
    public static boolean miniParse(Vector<Terminal> terminals, CursorPosition cursorPosition) {

        // Empty input fails, while a single terminal counts as success without running any rule.
        if (terminals == null || terminals.isEmpty()) {         // Nothing to parse
            return false;
        }
        boolean ok = true;
        if (terminals.size() == 1) {// We want a box here!
            return ok;
        }

        // At this level only curls are reduced; the remaining rules run inside the boxes through
        // miniParseInnerNodes.
        RuleRes curlRule = curlsRule(terminals, cursorPosition);
        if (curlRule.errorFound) {
            return false;
        }

        // The walk starts from cursorPosition.parentNode rather than from the terminals just
        // rewritten, so the boxes handled are the ones reachable from that node.
        ok = miniParseInnerNodes(cursorPosition.parentNode, cursorPosition);

        return ok;
    }

    /**
     * Walks a node tree. For each EditBoxNode it combines the box's own terminals with a reduced
     * rule set (Frac, Exp, Sqrt, the six trig functions and absolute value), walks every node it
     * builds, and then walks all remaining terminal nodes. Any other node is only traversed.
     * Times, plus, minus, implicit multiplication and comparisons are not combined here, so a
     * box's content can stay several terminals. Returns false as soon as any box fails.
     */
    private static boolean miniParseInnerNodes(INode node, CursorPosition cursorPosition) {
        boolean ok;

        if (node.is(NodeType.EditBoxNode)) {
            Vector<Terminal> terminals = ((EditBoxNode) node).terminals;
            ok = true;
            Vector<Terminal> used = new Vector<Terminal>();
            boolean changed = true;

            int ind;
            // Each round tries Frac, then Exp, then Sqrt, trig and absolute value. A change from
            // Frac or Exp restarts the round, so those two are exhausted before the later rules
            // run. The loop ends when a round changes nothing or one terminal remains.
            while (changed && terminals.size() > 1) {
                changed = false;
                ind = -1; // Frac_2
                while (true) {
                    // Stopping on ind < 1 also leaves a sign at index 0, which has no left
                    // operand, uncombined.
                    ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Frac}, ind + 1);
                    if (ind < 1 || terminals.size() <= 1)
                        break;
                    if (!used.contains(terminals.get(ind))) {
                        if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) {
                            INode resNode = null;
                            terminals.get(ind - 1).node.setNeedsBraces(false);
                            terminals.get(ind + 1).node.setNeedsBraces(false);
                            if (terminals.get(ind).terminalSign == enumTerminalSign.Frac) {
                                resNode = TimesFracChain.createFrac(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                                resNode.setTag(terminals.get(ind - 1).posInString);
                            }
                            Terminal T = new Terminal(resNode, terminals.get(ind - 1).posInString);
                            T.add(terminals.get(ind - 1));
                            T.add(terminals.get(ind));
                            T.add(terminals.get(ind + 1));
                            terminals.setElementAt(T, ind - 1);
                            terminals.removeElementAt(ind + 1);
                            terminals.removeElementAt(ind);

                            // The new fraction is walked right away so boxes inside its operands
                            // are processed.
                            boolean innerRes = miniParseInnerNodes(resNode, cursorPosition);
                            if (!innerRes) {
                                return false;
                            }

                            changed = true;
                            // With ind reduced by one, the next search starts at the merged
                            // terminal's right neighbour, where the following sign now sits, so
                            // consecutive signs combine left to right in one sweep.
                            ind = ind - 1;
                        } else {
                            // A sign without nodes on both sides goes into used so later rounds
                            // skip it; clearing ok makes the whole call return false after the
                            // loop.
                            ok = false;
                            used.add(terminals.get(ind));
                            changed = true;
                        }
                    }
                }
                if (changed)
                    continue;

                ind = -1; // Exp
                while (true) {
                    ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Exp}, ind + 1);
                    if (ind < 1 || terminals.size() <= 1)
                        break;
                    if (!used.contains(terminals.get(ind))) {
                        if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) {
                            INode resNode = null;
                            terminals.get(ind - 1).node.setNeedsBraces(false);
                            terminals.get(ind + 1).node.setNeedsBraces(false);
                            if (terminals.get(ind).terminalSign == enumTerminalSign.Exp) {
                                // Here Exp is built without an id from Utils.GetNextID, unlike in
                                // trigExpLnRule.
                                resNode = new Exp(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                                resNode.setTag(terminals.get(ind - 1).posInString);
                            }
                            Terminal T = new Terminal(resNode, terminals.get(ind - 1).posInString);
                            T.add(terminals.get(ind - 1));
                            T.add(terminals.get(ind));
                            T.add(terminals.get(ind + 1));
                            terminals.setElementAt(T, ind - 1);
                            terminals.removeElementAt(ind + 1);
                            terminals.removeElementAt(ind);
                            if (!miniParseInnerNodes(resNode, cursorPosition)) {
                                return false;
                            }
                            changed = true;
                            ind--;
                        } else {
                            ok = false;
                            used.add(terminals.get(ind));
                            changed = true;
                        }
                    }
                }
                if (changed)
                    continue;

                // A sqrt or trig success sets changed but does not restart the round, so the later
                // rules still run in the same round.
                RuleRes sqrtRuleRes = new RuleRes(false, false);
                ind = -1; // Sqrt
                while (true) {
                    ind = findFirstAfter(terminals, enumTerminalSign.Sqrt, ind + 1);
                    if (ind < 0 || terminals.size() <= 1)
                        break;
                    // Sqrt has no used list: a failing sign is passed over by the ind + 1 search
                    // and stays in the box.
                    if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) {
                        INode sqrtNode = new Sqrt(Utils.GetNextID(), terminals.get(ind + 1).node);
                        sqrtNode.setTag(terminals.get(ind).posInString);
                        Terminal T = new Terminal(sqrtNode, terminals.get(ind).posInString);
                        T.add(terminals.get(ind));
                        T.add(terminals.get(ind + 1));
                        terminals.setElementAt(T, ind);
                        terminals.removeElementAt(ind + 1);
                        if (!miniParseInnerNodes(sqrtNode, cursorPosition)) {
                            return false;
                        }
                        sqrtRuleRes.ruleApplied = true;
                        changed = true;
                    } else {
                        sqrtRuleRes.errorFound = true;
                        ok = false;
                    }
                }

                RuleRes trigRuleRes = new RuleRes(false, false);
                ind = -1; // Trigonometric functions
                while (true) {
                    ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Sin, enumTerminalSign.Cos,
                            enumTerminalSign.Tan, enumTerminalSign.ArcSin, enumTerminalSign.ArcCos,
                            enumTerminalSign.ArcTan}, ind + 1);
                    if (ind < 0 || terminals.size() <= 1)
                        break;
                    if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null) {
                        // Unlike fraction and exponent operands, a trig argument is flagged to
                        // keep its braces.
                        terminals.get(ind + 1).node.setNeedsBraces(true);
                        INode trigNode = TrigFactory.create(terminals.get(ind).terminalSign, terminals.get(ind + 1).node);
                        trigNode.setTag(terminals.get(ind).posInString);
                        Terminal T = new Terminal(trigNode, terminals.get(ind).posInString);
                        T.add(terminals.get(ind));
                        T.add(terminals.get(ind + 1));
                        terminals.removeElementAt(ind + 1);
                        terminals.setElementAt(T, ind);
                        if (!miniParseInnerNodes(trigNode, cursorPosition)) {
                            return false;
                        }
                        trigRuleRes.ruleApplied = true;
                        changed = true;
                    } else {
                        trigRuleRes.errorFound = true;
                        ok = false;
                    }
                }

                // Abs
                if (terminals == null || terminals.size() < 3) {
                    continue;
                }
                RuleRes absRes = new RuleRes(false, false);
                Vector<Terminal> usedAbs = new Vector<Terminal>();
                boolean done = false;
                int iterationsToGo = 100;
                while (!done && --iterationsToGo > 0) {
                    // Same pairing as absValueRule: the rightmost unused bar with the nearest
                    // unused bar before it, under the same 99-pass cap.
                    int closeInd = findLast(terminals, enumTerminalSign.Abs, usedAbs);
                    if (closeInd < 0)
                        break;
                    int openInd = findLastBefore(terminals, enumTerminalSign.Abs, closeInd, usedAbs);
                    if (openInd < 0) {
                        absRes.errorFound = true;
                        break;
                    }
                    usedAbs.add(terminals.get(closeInd));

                    Vector<Terminal> subVector = new Vector<Terminal>();
                    for (int i = openInd + 1; i < closeInd; i++)
                        subVector.addElement(terminals.get(i));
                    // The content between the bars goes through curlsRule rather than ApplyRules,
                    // so inside an edit box it only turns curls into edit boxes. An absolute value
                    // group is accepted only when that content is already a single terminal.
                    if (subVector.isEmpty() || curlsRule(subVector, cursorPosition).errorFound) {
                        // The failed group's closing bar stays in usedAbs, so on the next pass its
                        // opening bar becomes the rightmost candidate and is paired with a bar
                        // before it, if there is one.
                        absRes.errorFound = true;
                        continue;
                    }
                    INode absNode = subVector.get(0).node;
                    if (subVector.size() == 1 && absNode != null) {
                        absNode.setTag(terminals.get(openInd).posInString);
                        usedAbs.add(terminals.get(openInd));
                        // Content and closing bar are removed down to openInd + 1, and the opening
                        // bar's slot receives the AbsVal terminal.
                        for (ind = closeInd; ind > openInd; ind--)
                            terminals.removeElementAt(ind);
                        AbsVal abs = new AbsVal(absNode);
                        abs.setTag(terminals.get(openInd).posInString);
                        terminals.setElementAt(new Terminal(abs, ((Integer) absNode.getTag()).intValue()), openInd);
                        absRes.ruleApplied = true;
                    } else {
                        absRes.errorFound = true;
                    }
                }
                // Any error makes the call fail after the loop; a merged group makes another round
                // run.
                if (absRes.errorFound) {
                    ok = false;
                }
                if (absRes.ruleApplied) {
                    changed = true;
                }
            }

            if (!ok) {
                return false;
            }
            // Every remaining terminal's node is walked, including nodes already walked right
            // after they were built, so nested boxes at any depth are reached; the first failure
            // stops the walk.
            for (int i = 0; i < terminals.size(); i++) {
                Terminal t = terminals.get(i);
                if (t.node != null) {
                    ok = miniParseInnerNodes(t.node, cursorPosition);
                    if (!ok) {
                        return false;
                    }
                }
            }
            return ok;
        } else {
            // We have to recurse in the tree and when we meet
            // a edit node we should run this on that node and its inner nodes.
            if (node.GetLeft() != null) {
                if (!miniParseInnerNodes(node.GetLeft(), cursorPosition)) {
                    return false;
                }
            }
            if (node.GetRight() != null) {
                if (!miniParseInnerNodes(node.GetRight(), cursorPosition)) {
                    return false;
                }
            }

            // A ChainOp keeps operands in sons, each wrapping a node, and these are walked in
            // addition to whatever GetLeft and GetRight return.
            if (node instanceof ChainOp) {
                ChainOp chain = ((ChainOp) node);
                for (int i = 0; i < chain.sons.length; i++) {
                    if (!miniParseInnerNodes(chain.sons[i].node, cursorPosition)) {
                        return false;
                    }
                }
            }
            ok = true;
        }

        return ok;
    }

    /**
     * Reduces a terminal vector in place by precedence and reports whether an error was found;
     * ruleApplied is set only by the unary-minus, percent and comparison stages. An empty vector
     * counts as an error, which is how empty brackets or bars fail; a single terminal is returned
     * unchanged and without error. Brackets, absolute values, log and the function rules run once
     * first. A loop then merges, from tightest to loosest: unary minus, Frac, Times with
     * FracBasic, adjacent operands, percent, plus and minus, and comparisons.
     */
    private static RuleRes ApplyRules(Vector<Terminal> terminals) {
        RuleRes res;
        if (terminals == null || terminals.isEmpty()) { //Nothing to parse
            res = new RuleRes(false, true);
            return res;
        }
        if (terminals.size() == 1) { // Single terminal, nothing to combine
            res = new RuleRes(false, false);
            return res;
        }

        res = new RuleRes(false, false);
        // Each rule call sits on the left of ||, so it runs even after an earlier rule reported an
        // error; swapping the operands would skip the remaining rules.
        res.errorFound = bracesRule(terminals).errorFound || res.errorFound;
        res.errorFound = absValueRule(terminals).errorFound || res.errorFound;
        res.errorFound = logRule(terminals).errorFound || res.errorFound;
        res.errorFound = trigExpLnRule(terminals).errorFound || res.errorFound;

        Vector<Terminal> used = new Vector<Terminal>(); //Vector used to avoid infinite loop if no rule applied to node
        int ind;

        boolean changed = true;
        // Each pass applies only the first stage that changes something and then starts over, so a
        // stage sees the vector only after all tighter stages have nothing left to do. The loop
        // stops when a pass changes nothing or one terminal remains.
        while (changed && terminals.size() > 1) {
            changed = false;

            // Unary minus is tried before everything else, so - a * b becomes Minus(a) times b.
            RuleRes uMinusRes = unaryMinusRule(terminals, used);
            if (uMinusRes.errorFound)
                res.errorFound = true;
            if (uMinusRes.ruleApplied) {
                res.ruleApplied = true;
                changed = true;
                continue;
            }

            // Frac is its own stage, tighter than Times: a * b Frac c merges b Frac c first and
            // multiplies by a on a later pass. A Frac sign at index 0 ends the scan, as in the
            // other binary stages.
            ind = -1; // Frac 2
            while (true) {
                ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Frac}, ind + 1);
                if (ind < 1 || terminals.size() <= 1)
                    break;
                if (!used.contains(terminals.get(ind))) {
                    if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) {
                        INode resNode = null;
                        terminals.get(ind - 1).node.setNeedsBraces(false);
                        terminals.get(ind + 1).node.setNeedsBraces(false);
                        if (terminals.get(ind).terminalSign == enumTerminalSign.Frac) {
                            resNode = TimesFracChain.createFrac(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                            resNode.setTag(terminals.get(ind - 1).posInString);
                        }
                        Terminal T = new Terminal(resNode, terminals.get(ind - 1).posInString);
                        T.add(terminals.get(ind - 1));
                        T.add(terminals.get(ind));
                        T.add(terminals.get(ind + 1));
                        terminals.setElementAt(T, ind - 1);
                        terminals.removeElementAt(ind + 1);
                        terminals.removeElementAt(ind);

                        changed = true;
                        // Stepping ind back one makes the next search start at the merged
                        // terminal's right neighbour, where the following sign now sits.
                        ind = ind - 1;
                    } else {
                        // Missing operands put the sign in used so later passes ignore it; changed
                        // is set so the pass restarts.
                        res.errorFound = true;
                        used.add(terminals.get(ind));
                        changed = true;
                    }
                }
            }

            if (!changed) {
                ind = -1;// Times, Frac
                while (true) {
                    // Times and FracBasic share one stage and merge strictly left to right, so a *
                    // b FracBasic c gives Divide(createTimes(a, b), c). FracBasic builds a plain
                    // Divide, while Times goes through TimesFracChain.createTimes.
                    ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Times, enumTerminalSign.FracBasic}, ind + 1);
                    if (ind < 1 || terminals.size() <= 1)
                        break;
                    if (!used.contains(terminals.get(ind))) {
                        if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) {
                            INode resNode = null;
                            terminals.get(ind - 1).node.setNeedsBraces(false);
                            terminals.get(ind + 1).node.setNeedsBraces(false);
                            if (terminals.get(ind).terminalSign == enumTerminalSign.Times) {
                                resNode = TimesFracChain.createTimes(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                            } else if (terminals.get(ind).terminalSign == enumTerminalSign.Frac) {
                                resNode = TimesFracChain.createFrac(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                            } else if (terminals.get(ind).terminalSign == enumTerminalSign.FracBasic) {
                                resNode = new Divide(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                            }

                            // The left operand's position stored in the tag is read back through
                            // Integer casts wherever this node later becomes an operand.
                            resNode.setTag(terminals.get(ind - 1).posInString);
                            Terminal T = new Terminal(resNode, terminals.get(ind - 1).posInString);
                            T.add(terminals.get(ind - 1));
                            T.add(terminals.get(ind));
                            T.add(terminals.get(ind + 1));
                            terminals.setElementAt(T, ind - 1);
                            terminals.removeElementAt(ind + 1);
                            terminals.removeElementAt(ind);
                            changed = true;
                            ind = ind - 1;
                        } else {
                            res.errorFound = true;
                            used.add(terminals.get(ind));
                            changed = true;
                        }
                    }
                }

                if (!changed) {
                    // Implicit multiplication: the first two neighbouring terminals with sign None
                    // that both hold nodes, neither of them an edit box, become a times node
                    // marked coupled. Only one pair is merged per pass. Edit boxes are never
                    // multiplied this way, so neighbouring boxes can remain separate terminals.
                    ind = -1; // Two consecutive trm nodes
                    for (int i = 0; i < terminals.size() - 1; i++) {
                        if (terminals.get(i).terminalSign == enumTerminalSign.None && terminals.get(i).node != null
                                && (terminals.get(i + 1).terminalSign == enumTerminalSign.None)
                                && terminals.get(i + 1).node != null
                                && terminals.get(i).node.GetNodeType() != NodeType.EditBoxNode
                                && terminals.get(i + 1).node.GetNodeType() != NodeType.EditBoxNode) {
                            ind = i;
                            break;
                        }
                    }
                    if (ind >= 0) {
                        TimesFracChain times = TimesFracChain.createTimes(terminals.get(ind).node, terminals.get(ind + 1).node);
                        times.setTag(terminals.get(ind).posInString);
                        times.coupled = true;
                        Terminal T = new Terminal(times, terminals.get(ind).posInString);
                        T.add(terminals.get(ind));
                        T.add(terminals.get(ind + 1));
                        terminals.setElementAt(T, ind);
                        terminals.removeElementAt(ind + 1);
                        changed = true;
                    }

                    if (!changed) {
                        // Percent
                        RuleRes eqRes = percentRule(terminals);
                        if (eqRes.errorFound) {
                            res.errorFound = true;
                        }
                        if (eqRes.ruleApplied) {
                            res.ruleApplied = true;
                            changed = true;
                            continue;
                        }

                        // Because ind starts at 0 and the search at ind + 1, a sign at index 0 is
                        // left to the unary-minus stage. After a merge, ind-- makes the search
                        // resume at the merged terminal's right neighbour, so a + b - c gives
                        // createMinus(createPlus(a, b), c) in one sweep.
                        ind = 0;
                        do {
                            ind = findFirstAfter(terminals, new enumTerminalSign[]{enumTerminalSign.Plus, enumTerminalSign.Minus}, ind + 1);
                            if (ind >= 0 && terminals.size() > 1) {
                                if (!used.contains(terminals.get(ind))) {
                                    if (terminals.size() > ind + 1 && terminals.get(ind + 1).node != null && terminals.get(ind - 1).node != null) {
                                        INode resNode = null;
                                        if (terminals.get(ind).terminalSign == enumTerminalSign.Plus) {
                                            resNode = PlusMinusChain.createPlus(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                                        } else if (terminals.get(ind).terminalSign == enumTerminalSign.Minus) {
                                            resNode = PlusMinusChain.createMinus(terminals.get(ind - 1).node, terminals.get(ind + 1).node);
                                        }
                                        resNode.setTag(terminals.get(ind - 1).posInString);
                                        Terminal T = new Terminal(resNode, terminals.get(ind - 1).posInString);
                                        T.add(terminals.get(ind - 1));
                                        T.add(terminals.get(ind));
                                        T.add(terminals.get(ind + 1));
                                        terminals.setElementAt(T, ind - 1);
                                        terminals.removeElementAt(ind + 1);
                                        terminals.removeElementAt(ind);
                                        changed = true;
                                        ind--;
                                    } else {
                                        // Missing operands put the sign in used; the do-while then
                                        // continues the search from ind + 1.
                                        res.errorFound = true;
                                        changed = true;
                                        used.add(terminals.get(ind));
                                    }
                                }
                            }
                        } while (ind >= 0 && terminals.size() > 1);

                        if (!changed) {
                            // Equal
                            RuleRes equalRes = equalRule(terminals, used);
                            if (equalRes.errorFound) {
                                res.errorFound = true;
                            }
                            if (equalRes.ruleApplied) {
                                res.ruleApplied = true;
                                changed = true;
                            }
                        }
                    }

                }
            }
        }

        return res;
    }

    /**
     * Returns true when node is a variable or a number, or a times or frac node whose left and
     * right children are both present and pass the same test recursively. Any other node type, or
     * a missing child, gives false. So a frac of 2 and x is accepted, while a times of 2 and a sin
     * node is rejected because the sin node is neither kind.
     */
    private static boolean isVarsNumMultFrac(INode node) {
        boolean ok = true;
        if (node.isVar() || node.isNum()) {
            return ok;
        } else if (node.GetNodeType() == NodeType.times) {
            boolean rightOk;
            if (node.GetRight() != null && isVarsNumMultFrac(node.GetRight())) {
                rightOk = true;
            } else {
                rightOk = false;
            }
            boolean leftOk;
            if (node.GetLeft() != null && isVarsNumMultFrac(node.GetLeft())) {
                leftOk = true;
            } else {
                leftOk = false;
            }
            if (!rightOk || !leftOk) {
                ok = false;
            }
        } else if (node.GetNodeType() == NodeType.frac) {
            boolean rightOk;
            if (node.GetRight() != null && isVarsNumMultFrac(node.GetRight())) {
                rightOk = true;
            } else {
                rightOk = false;
            }
            boolean leftOk;
            if (node.GetLeft() != null && isVarsNumMultFrac(node.GetLeft())) {
                leftOk = true;
            } else {
                leftOk = false;
            }
            if (!rightOk || !leftOk) {
                ok = false;
            }
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Result of one rule. ruleApplied tells the caller to rerun its loop, and errorFound records a
     * syntax problem. The two are independent, so a failed sign can report both, forcing another
     * pass while keeping the error.
     */
    static class RuleRes {

        public boolean ruleApplied = false;
        public boolean errorFound = false;

        /**
         * Arguments come in the order ruleApplied, errorFound; ApplyRules builds (false, true) to
         * report empty input as an error.
         */
        public RuleRes(boolean ruleApplied, boolean errorFound) {
            this.ruleApplied = ruleApplied;
            this.errorFound = errorFound;
        }
    }
}
