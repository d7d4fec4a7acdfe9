/*
 * Converts arrays of expression-tree nodes to a bracketed text form and back. Each node is written
 * as "[", an "id|" prefix, the integer value of its NodeType, ":", a payload specific to its type,
 * then its children in order, and finally "]". A null node is written as "[]". NodeToString drives
 * SingleNodeToString over each root. NodeFromString walks the text with one shared StringPart
 * cursor: each recursive call consumes exactly one bracketed node and leaves the cursor just past
 * its "]". For round trips to work, the order in which the writer emits each type's fields must
 * match the order in which the reader's branch for that type reads them.
 */
package common.Parser;

import common.MathNodes.AbsVal;
import common.MathNodes.ArcCos;
import common.MathNodes.ArcSin;
import common.MathNodes.ArcTan;
import common.MathNodes.BaseNode;
import common.MathNodes.Cos;
import common.MathNodes.Derive;
import common.MathNodes.Divide;
import common.MathNodes.E;
import common.MathNodes.Eq;
import common.MathNodes.Exp;
import common.MathNodes.Frac;
import common.MathNodes.Func;
import common.MathNodes.Ge;
import common.MathNodes.Gt;
import common.MathNodes.I;
import common.MathNodes.INode;
import common.MathNodes.Le;
import common.MathNodes.Ln;
import common.MathNodes.Log;
import common.MathNodes.Lt;
import common.MathNodes.Minus;
import common.MathNodes.NodeOp;
import common.MathNodes.NodeType;
import common.MathNodes.Num;
import common.MathNodes.NumType;
import common.MathNodes.Op;
import common.MathNodes.Percent;
import common.MathNodes.Pi;
import common.MathNodes.Plus;
import common.MathNodes.PlusMinusChain;
import common.MathNodes.PlusOrMinus;
import common.MathNodes.Sin;
import common.MathNodes.Sqrt;
import common.MathNodes.StringPart;
import common.MathNodes.Tan;
import common.MathNodes.Times;
import common.MathNodes.TimesFracChain;
import common.MathNodes.UnaryOp;
import common.MathNodes.Var;
import common.MathNodes.Vec2D;
import common.MathNodes.enumRepMethod;
import common.Utilities.Utils;

import java.util.Vector;

/**
 * Serialize and deserialize nodes
 * 
 * 
 */
public class NodeSerializer
{
	/**
	 * Joins the encodings of all roots with no separator, because the brackets already delimit
	 * each node. A null array yields null rather than an empty string. Every root is written with
	 * recursive set, so each whole subtree is included.
	 */
	public static String NodeToString(INode[] nodes)
	{
            String s;
            if (nodes == null)
            {
                s = null;
            }
            else
            {
                // The capacity of 1024 is only an initial size hint; the builder grows as needed
                // for larger trees.
                StringBuilder sb = new StringBuilder(1024);
                for (int i = 0; i < nodes.length; i++)
                {
                    SingleNodeToString(nodes[i], sb, true);
                }
                try
                {
                    s = sb.toString();
                }
                catch (Exception e)
                {
                    // A failure while building the final string is rethrown as a RuntimeException
                    // that names the flat form of the first root.
                    throw new RuntimeException("out of memory: NodeToString of " + nodes[0].toFlatString());
                }
            }
            return s;
	}
        
        /**
         * Shorthand overload that always writes the full subtree.
         */
        private static void SingleNodeToString(INode node, StringBuilder sb)
        {
            NodeSerializer.SingleNodeToString(node, sb, true);
        }

	/**
	 * Appends one node in the bracketed format. When recursive is false, only the node's header
	 * and its own payload are written. Chains then record a count of 0 and no sons, so they read
	 * back as empty chains. Unary, binary and function nodes omit their operands entirely.
	 * Example: a Var with id "v" and name "x" becomes "[v|" + its type value + ":x]".
	 */
	public static void SingleNodeToString(INode node, StringBuilder sb, boolean recursive)
	{
            sb.append("[");
            if (node == null)
            {
                sb.append("]");	
            }
            else
            {		
                // A null ID drops the "id|" field and only logs a warning. NodeFromString,
                // however, always reads an id up to the first '|' it finds.
                if(node.getID() != null)
                    sb.append(node.getID()).append("|");
                else
                    Utils.warning("ID is null for node: " + node.toFlatString());
                // The type is stored as its integer value, and the reader maps it back with
                // NodeType.parseInt. Changing enum values therefore changes the text format.
                int typeVal = node.GetNodeType().getValue();
                sb.append(Integer.toString(typeVal));
                sb.append(":");
                if (node.GetNodeType() == NodeType.var)
                {
                    // The reader takes everything up to the next ']' as the variable name, so the
                    // name must not contain ']'.
                    sb.append(((Var)node).getName());
                }
                else if (node.isE() || node.isPi() || node.isI())
                {
                    sb.append(node.toFlatString());
                }
                else
                {
                    if (node.GetNodeType() == NodeType.times)
                    {
                        // The coupled flag is a single 'C' or 'U' character placed before the two
                        // operands. The reader consumes it first in its times branch.
                        sb.append(((Times)node).coupled ? "C" : "U");
                    }
                    else if (node.GetNodeType() == NodeType.num)
                    {
                        Num n = (Num) node;
                        // The Num payload is "value," then an optional "IntVal " then
                        // "Mone/Mechane," then the representation method. For example, with IntVal
                        // 3, Mone 1 and Mechane 2, the middle part reads "3 1/2".
                        sb.append(Double.toString(n.GetValue()));
                        sb.append(',');
                        NumType num = n.GetNumTypeValue();
                        int mone = 0;
                        try
                        {
                            // If reading Mone throws, 0 is written in its place.
                            mone = num.Mone;
                        }
                        catch (Exception e)
                        {
                        }
                        // IntVal is written only when it is nonzero, followed by a space. The
                        // reader splits on that space and leaves IntVal at 0 when only one token
                        // is found.
                        if (num.IntVal != 0)
                        {
                            sb.append(Integer.toString(num.IntVal));
                            sb.append(" ");
                        }
                        sb.append(Integer.toString(mone));
                        sb.append('/');
                        sb.append(Integer.toString(num.Mechane));
                        // The method is the last Num field. The reader reads it up to ']', which
                        // also consumes the node's closing bracket.
                        sb.append(",").append(n.GetRepMethod().toSerializationString());
                    }
                    else if(node instanceof TimesFracChain)
                    {
                        // The chain form is the coupled flag, the son count, ":", and then, for
                        // each son, its operator string immediately followed by its bracketed
                        // node.
                        TimesFracChain chain = (TimesFracChain)node;
                        sb.append(chain.coupled ? "C" : "U");
                        if(recursive)
                            sb.append(Integer.toString(chain.sons.length));
                        else
                            sb.append("0");
                        sb.append(":");
                        if(recursive)
                            for(int i=0; i<chain.sons.length; i++)
                            {
                                sb.append(chain.sons[i].op.getOpString());
                                NodeSerializer.SingleNodeToString(chain.sons[i].node, sb, recursive);
                            }
                        
                    }
                    else if(node instanceof PlusMinusChain)
                    {
                        // This uses the same layout as TimesFracChain but without the flag. The
                        // reader recognises only '+' and '-' as the operator character of each
                        // son.
                        PlusMinusChain chain = (PlusMinusChain)node;
                        if(recursive)
                            sb.append(Integer.toString(chain.sons.length));
                        else
                            sb.append("0");
                        sb.append(":");
                        if(recursive)
                            for(int i=0; i<chain.sons.length; i++)
                            {
                                sb.append(chain.sons[i].op.getOpString());
                                NodeSerializer.SingleNodeToString(chain.sons[i].node, sb, recursive);
                            }
                        
                    }
                    else if (node.GetNodeType() == NodeType.func)
                    {
                        // The function name is followed by ',' and then the argument taken from
                        // GetLeft. The reader reads the name up to the first ',', so the name must
                        // not contain a comma. The unary branch below excludes func, so the
                        // argument is written only once.
                        Func func = (Func) node;
                        sb.append(func.GetName());
                        sb.append(',');						
                        if(recursive)
                            SingleNodeToString(func.GetLeft(), sb, recursive);
                    }
                    else if(node.GetNodeType() == NodeType.EditBoxNode)
                    {
                        // Editor nodes have no text form, so serializing any tree that contains
                        // one fails here.
                        throw new RuntimeException("can't clone EditBoxNodes");
                    }
                }
                // Unary nodes write one child, GetLeft. Binary nodes write left then right. Leaves,
                // chains and functions already wrote their contents above. This list must match the leaf
                // types handled earlier, or children would be written twice.
                if (node instanceof UnaryOp && node.GetNodeType() != NodeType.func)
                {
                    if(recursive)
                        SingleNodeToString(node.GetLeft(), sb, recursive);
                }
                else if (node.GetNodeType() != NodeType.var && node.GetNodeType() != NodeType.num &&
                        node.GetNodeType() != NodeType.E && node.GetNodeType() != NodeType.Pi && node.GetNodeType() != NodeType.I &&
                        node.GetNodeType() != NodeType.PlusMinusChain && node.GetNodeType() != NodeType.TimesFracChain
                        && node.GetNodeType() != NodeType.EditBoxNode)
                {
                    // Every type not excluded above is treated as binary, including Times, whose
                    // flag was already written. The reader's matching branch expects left, then
                    // right, then ']'.
                    if(recursive)
                    {
                        SingleNodeToString(node.GetLeft(), sb, recursive);
                        SingleNodeToString(node.GetRight(), sb, recursive);
                    }
                }
                // Leaf readers consume this bracket through ReadAndAdvance. Operator and chain
                // readers skip it with part.start++.
                sb.append("]");
            }
        }
	
	/**
	 * Parses concatenated roots with one cursor that starts at index 0 and has a fixed stop at the
	 * last character. The loop ends as soon as one node comes back null, for example from an empty
	 * "[]" or an unrecognised type, and any roots after it are dropped. Trace for "[a][b]", where
	 * each bracket holds a node: stop is 5, so the first node is read from 0, leaving start 3; 3 <
	 * 4, so the second is read, leaving start 6; 6 < 4 fails and two nodes are returned. An empty
	 * string gives stop -1 and an empty array.
	 */
	public static INode[] NodeFromString(String str) throws Exception
	{
		Vector<INode> res = new Vector<INode>();
		// The stop index is never moved by the callees. Each call uses it to check that the whole
		// string ends in ']'.
		StringPart part = new StringPart(0, str.length() - 1);
		while (part.start < part.stop - 1)
		{
			INode n = NodeFromString(str, part);
			if (n == null)
			{
				break;
			}
			res.addElement(n);
		}
		
		INode[] ar = new INode[res.size()];
		res.toArray(ar);
		return ar;
	}
 	
	/**
	 * Reads one node beginning at part.start and moves part.start past that node's closing ']'.
	 * Because part.stop stays at the end of the whole string, the bound and ']' checks here test
	 * the overall text, not this node alone. Malformed framing throws an Exception after logging a
	 * warning. The method returns null for an empty node or an unknown type.
	 */
	private static INode NodeFromString(String str, StringPart part) throws Exception
	{
		BaseNode node;
		if (part.start == part.stop)
		{
			node = null;
		}
		else
		{
			if (part.start >= part.stop)
			{
				Utils.warning("Error parsing expression start("+part.start+") >= stop("+part.stop+") - str="+str);
				throw new Exception("Error parsing expression start("+part.start+") >= stop("+part.stop+") - str="+str);
			}
			else if (part.start < 0 || part.start > str.length() - 1)
			{
				Utils.warning("Error parsing expression - start is out of bounds: "+part.start+" not in [0, "+str.length()+"]");
				throw new Exception("Error parsing expression - start is out of bounds: "+part.start+" not in [0, "+str.length()+"]");
			}
			else if (part.stop < 2 || part.stop > str.length() - 1)
			{
				Utils.warning("Error parsing expression - stop is out of bounds: "+part.stop+" not in [0, "+str.length()+"]");
				throw new Exception("Error parsing expression - stop is out of bounds: "+part.stop+" not in [0, "+str.length()+"]");
			}
			else if (str.charAt(part.start) != '[')
			{
				Utils.warning("Error parsing expression - does not start with [ - it is " + str.charAt(part.start)+" str="+str);
				throw new Exception("Error parsing expression - does not start with [ - it is " + str.charAt(part.start)+" str="+str);
			}
			else if (str.charAt(part.stop) != ']')
			{
				Utils.warning("Error parsing expression - does not end with ] - it is " + str.charAt(part.stop));
				throw new Exception("Error parsing expression - does not end with ] - it is " + str.charAt(part.stop));
			}
			else if (str.charAt(part.start + 1) == ']') // empty node
			{
				// For "[]", both characters are skipped so the caller's cursor moves on to the
				// next node.
				part.start += 2;
				node = null;
			}
			else
			{
				part.start++; // skip [
				// After skipping '[', if at most one character remains before stop, the operand is
				// treated as empty and the cursor is left in place.
				if (part.start == part.stop - 1 || 
					part.start == part.stop)
				{
					// Empty operand
					node = null;
				}
				else
				{
					// The id is read up to '|' and the type number up to ':'. Integer.parseInt
					// throws NumberFormatException if the type text is not numeric.
					String id = ReadAndAdvance(str, part, '|');
					String tmp = ReadAndAdvance(str, part, ':');
					int val = Integer.parseInt(tmp);
					NodeType nodeType = NodeType.parseInt(val);
					if (nodeType == NodeType.var)
					{
						// Reading up to ']' also consumes the closing bracket, so leaf branches
						// need no extra skip.
						String name = ReadAndAdvance(str, part, ']');
						node = new Var(name, id);
					}
					else if (nodeType == NodeType.E)
					{
						// The stored flat text is read and thrown away; only the id is kept.
						ReadAndAdvance(str, part, ']');
						node = new E(id);
					}
					else if (nodeType == NodeType.I)
					{
						ReadAndAdvance(str, part, ']');
						node = new I(id);
					}
					else if (nodeType == NodeType.Pi)
					{
						ReadAndAdvance(str, part, ']');
						node = new common.MathNodes.Pi(id);
					}
					else if (nodeType == NodeType.num)
					{
						// The fields are read in writer order. With the middle part "3 1/2",
						// splitting "3 1" on the space gives IntVal 3 and Mone 1, and Mechane 2 is
						// then read up to the next ','.
						double value = Double.parseDouble(ReadAndAdvance(str, part, ','));
						String s = ReadAndAdvance(str, part, '/');
                                                String []sarray=common.Utilities.Utils.split(s, " ");
                                                int mone, intVal=0;
                                                if(sarray.length == 1)
                                                {
                                                    mone = Integer.parseInt(s);
                                                }
                                                else
                                                {
                                                    intVal = Integer.parseInt(sarray[0]);
                                                    mone = Integer.parseInt(sarray[1]);
                                                }
						int mechane = Integer.parseInt(ReadAndAdvance(str, part, ','));
                                                enumRepMethod method = enumRepMethod.Parse(ReadAndAdvance(str, part, ']'));
                                                // An unrecognised representation string falls back
                                                // to Double instead of failing.
                                                if(method == null)
                                                    method = enumRepMethod.Double;
						Num num = new Num(id, new NumType(value, intVal, mone, mechane, method));
						node = num;
					}
                                        else if(nodeType == NodeType.PlusMinusChain)
                                        {
                                            PlusMinusChain chain = new PlusMinusChain(id);
                                            node = chain;
                                            // Reads the son count, then for each son one operator
                                            // character followed by its bracketed node. A
                                            // character other than '+' or '-' leaves op null but
                                            // still advances the cursor by one.
                                            int count = Integer.parseInt(ReadAndAdvance(str, part, ':'));
                                            for(int i=0; i<count; i++)
                                            {
                                                Op op = null;
                                                if(str.charAt(part.start) == '+')
                                                    op = Op.Plus;
                                                else if(str.charAt(part.start) == '-')
                                                    op = Op.Minus;
                                                part.start ++;
                                                INode node1 = NodeFromString(str, part);
                                                NodeOp nop = new NodeOp(node1, op);
                                                chain.addSon(nop);
                                            }
                                            // Skips the chain's own closing ']' after its last
                                            // son.
                                            part.start ++;
                                        }
                                        else if(nodeType == NodeType.TimesFracChain)
                                        {
                                            TimesFracChain chain = new TimesFracChain(id);
                                            node = chain;
                                            // The coupled flag is the first character of the
                                            // payload and is consumed before the count.
                                            chain.coupled = str.charAt(part.start ++) == 'C';
                                            int count = Integer.parseInt(ReadAndAdvance(str, part, ':'));
                                            for(int i=0; i<count; i++)
                                            {
                                                Op op = null;
                                                // '*', the first character of the Times operator
                                                // string, or '×' all map to Times, and '/' maps to
                                                // Frac. Only one character is skipped in every case
                                                // before the son's bracket.
                                                if(str.charAt(part.start) == '*' || str.startsWith(Times.getOpString(), part.start))
                                                    op = Op.Times;
                                                else if(str.startsWith("×", part.start))
                                                    op = Op.Times;
                                                else if(str.charAt(part.start) == '/')
                                                    op = Op.Frac;
                                                part.start ++;
                                                INode node1 = NodeFromString(str, part);
                                                NodeOp nop = new NodeOp(node1, op);
                                                chain.addSon(nop);
                                            }
                                            part.start ++;
                                        }
					else if (nodeType == NodeType.Derive)
					{
						// Binary pattern shared by the branches that follow: read left, read
						// right, then skip this node's ']'.
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Derive(id, left, right);
					}
					else if (nodeType == NodeType.plus)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Plus(id, left, right);
					}
					else if (nodeType == NodeType.PlusOrMinus)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new PlusOrMinus(id, left, right);
					}
					else if (nodeType == NodeType.minus)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Minus(id, left, right);
					}
					else if (nodeType == NodeType.Vec2D)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Vec2D(id, left, right);
					}
					else if (nodeType == NodeType.exp)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Exp(id, left, right);
					}
					else if (nodeType == NodeType.frac)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Frac(id, left, right);
					}
					else if (nodeType == NodeType.divide)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Divide(id, left, right);
					}
					else if (nodeType == NodeType.log)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Log(id, left, right);
					}
					else if (nodeType == NodeType.equal)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Eq(id, left, right);
					}
					else if (nodeType == NodeType.lt)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Lt(id, left, right);
					}
					else if (nodeType == NodeType.gt)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Gt(id, left, right);
					}
					else if (nodeType == NodeType.le)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Le(id, left, right);
					}
					else if (nodeType == NodeType.ge)
					{
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
						part.start ++;
						node = new Ge(id, left, right);
					}
					else if (nodeType == NodeType.times)
					{
						// The 'C' or 'U' flag comes before the operands, matching the writer's
						// order.
						boolean z = str.charAt(part.start ++) == 'C';
						INode left = NodeFromString(str, part);
						INode right = NodeFromString(str, part);
                                                part.start ++;
						node = new Times(id, left, right, z);
					}
					else if (nodeType == NodeType.ln)
					{
						// Unary pattern for the branches that follow: read one child, then skip
						// this node's ']'.
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Ln(id, left);
					}
					else if (nodeType == NodeType.Percent)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Percent(id, left);
					}
					else if (nodeType == NodeType.Abs)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new AbsVal(id, left);
					}
					else if (nodeType == NodeType.sin)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Sin(id, left);
					}
					else if (nodeType == NodeType.asin)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new ArcSin(id, left);
					}
					else if (nodeType == NodeType.cos)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Cos(id, left);
					}
					else if (nodeType == NodeType.acos)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new ArcCos(id, left);
					}
					else if (nodeType == NodeType.tan)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Tan(id, left);
					}
					else if (nodeType == NodeType.atan)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new ArcTan(id, left);
					}
					else if (nodeType == NodeType.sqrt)
					{
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Sqrt(id, left);
					}
					else if (nodeType == NodeType.func)
					{
						// The name is read up to ',' before the single argument, mirroring the
						// writer.
						String funcName = ReadAndAdvance(str, part, ',');
						INode left = NodeFromString(str, part);
						part.start ++;
						node = new Func(id, funcName, left);
					}
					else
					{
						// For an unknown type, the cursor is left just after the header. The null
						// result stops the top-level loop, but a null returned inside an operator
						// becomes a missing child.
						node = null;
					}
				}
			}
		}
		return node;
	}
	
	/**
	 * Returns the text from part.start up to the first stopper and moves the cursor past the
	 * stopper. For example, with "ab|cd", start 0 and '|', it returns "ab" and start becomes 3. If
	 * the stopper is absent, it returns the rest of the string and sets start to its length, which
	 * ends the top-level loop.
	 */
	private static String ReadAndAdvance(String str, StringPart part, char stopper)
	{
		String res;
		int ind =  str.indexOf(stopper, part.start);
		if (ind < 0)
		{
			res = str.substring(part.start);
			part.start = str.length();
		}
		else
		{
			res = str.substring(part.start, ind);
			part.start = ind + 1;
		}
		return res;
	}

}
