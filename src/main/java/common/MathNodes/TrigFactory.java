/*
 * Maps either a node type or a parser terminal sign to a new trig or inverse-trig node wrapping
 * the given operand. The two create methods cover the same six functions and return null for
 * anything else.
 */
package common.MathNodes;

import common.Parser.enumTerminalSign;

public class TrigFactory {

    /**
     * Checks types in a fixed order; for example, NodeType.atan builds an ArcTan around left.
     */
    public static INode create(NodeType nodeType, INode left) {


        if (nodeType == NodeType.sin)
            return new Sin(left);

        else if (nodeType == NodeType.cos)
            return new Cos(left);

        else if (nodeType == NodeType.tan)
            return new Tan(left);

        else if (nodeType == NodeType.asin)
            return new ArcSin(left);

        else if (nodeType == NodeType.acos)
            return new ArcCos(left);

        else if (nodeType == NodeType.atan)
            return new ArcTan(left);

        // Any other type, such as sqrt, falls through to null, so callers must check the result.
        return null;
    }

    /**
     * This parallel mapping is keyed by the parser sign, so no NodeType lookup is needed.
     */
    public static INode create(enumTerminalSign terminalSign, INode left) {


        if (terminalSign == enumTerminalSign.Sin)
            return new Sin(left);

        else if (terminalSign == enumTerminalSign.Cos)
            return new Cos(left);

        else if (terminalSign == enumTerminalSign.Tan)
            return new Tan(left);

        else if (terminalSign == enumTerminalSign.ArcSin)
            return new ArcSin(left);

        else if (terminalSign == enumTerminalSign.ArcCos)
            return new ArcCos(left);

        else if (terminalSign == enumTerminalSign.ArcTan)
            return new ArcTan(left);

        return null;
    }
}
