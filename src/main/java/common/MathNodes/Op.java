/*
 * Four shared operator objects, compared by identity throughout. Parse maps text, including × and
 * ÷, onto them, and the rest derive signs, inverses and combined signs.
 */
package common.MathNodes;

import java.util.Vector;

///////////////////////////////////////////////
public class Op
///////////////////////////////////////////////
{
 public static Op Plus = new Op("+");
 public static Op Minus = new Op("-");
 public static Op Times = new Op("×");
 public static Op Frac = new Op("/");
 private String OpString;
 public String getOpString(){return OpString;}
 public String toString() {return OpString;}

 /**
  * Private, so these four are the only instances and == comparisons hold.
  */
 private Op(String opstr){OpString = opstr;}
 /**
  * Null or unrecognised text yields null.
  */
 public static Op Parse(String str)
 {
  Op op = null;
  if(str!=null)
  {
   if(str.equalsIgnoreCase("+"))             op = Plus;
   else if(str.equalsIgnoreCase("-"))        op = Minus;
   else if(str.equalsIgnoreCase("*") ||
           str.equalsIgnoreCase("×"))        op = Times;
   else if(str.equalsIgnoreCase("/") ||
           str.equalsIgnoreCase("÷"))        op = Frac;
  }
  return op;
 }
 public Op getFlippedOp(){return (this == Plus) ? Minus : (this == Minus) ? Plus : (this == Times) ? Frac : (this == Frac) ? Times : null;}
 public static Op[] toOpArray(Vector v){Op[] res = new Op[v.size()]; v.copyInto(res); return res;}
 /**
  * Plus and Times give 1, Minus and Frac give -1.
  */
 public int sign(){return (this == Plus) ? 1 : ((this == Minus) ? -1 : ((this == Times) ? 1 : ((this == Frac) ? -1 : 0)));}
 public boolean isPlusOrMinus(){return (this == Plus || this == Minus);}
 /**
  * Plus keeps op and Minus flips it, so Minus with Minus gives Plus; null if either is Times or
  * Frac.
  */
 public Op combine(Op op)
 {
  Op res = null;
  if(isPlusOrMinus())
  {
   if(op.isPlusOrMinus())
   {
    if(this == Plus) res = op;
    else if(this == Minus) res = op.getFlippedOp();
   }
  }
  return res;
 }
}
