/*
 * A number that keeps a double Value alongside an optional exact form: a whole part IntVal plus
 * the fraction Mone/Mechane, with repMethod telling whether it reads as a double, a plain fraction
 * or a mixed number. Constructors fill these fields and usually move a negative denominator's sign
 * onto the numerator. Static add, subtract, Mult, Divide, Pow and sqrt compute Value and the exact
 * parts side by side, then tidy results through balance and tzimtzum. A Mechane of 0 marks a value
 * with no exact fraction, and several methods then fall back to Value. A result becomes Double
 * whenever either operand is Double.
 */
package common.MathNodes;

import common.Utilities.StrictMathLocal;
import common.Utilities.Utils;

import java.util.Vector;

/////////////////////////////////////////
public class NumType
/////////////////////////////////////////
{
 /**
  * Kept by every operation; the exact fields may stay zero when no small fraction was found.
  */
 public  double Value = 0;
 public  int IntVal      = 0; // integer value
 public  int Mone        = 0; // numerator
 public  int Mechane     = 0; // denominator
 public  enumRepMethod repMethod = enumRepMethod.Double;

 /**
  * One builds a fresh object on each call, while Zero, MinusOne, E and Pi are shared, so mutators
  * such as balance or setRepMethod called on them change them for every user.
  */
 public static NumType One(){return new NumType(1.0, 1, 1, enumRepMethod.Rational);}
 public static final NumType Zero = new NumType(0.0, 0, 1, enumRepMethod.Rational);
 public static final NumType MinusOne = new NumType(-1.0, -1, 1, enumRepMethod.Rational);
 /**
  * E and Pi match no denominator from 1 to 4 in the double constructor, so they are stored as
  * Double.
  */
 public static final NumType E = new NumType(Math.E);
 public static final NumType Pi = new NumType(Math.PI);

 /**
  * A non-negative input comes back as the same instance; a negative one is multiplied by MinusOne,
  * so an exact fraction stays exact.
  */
 static public NumType abs(NumType v) {return (v.Value<0)?Mult(MinusOne, v):v;}


 /**
  * Tries denominators 1, 2, 3 and 4 in order and keeps the first for which val times it lies
  * within 1e-8 of an integer; 0.75 gives 3/4 and 2.5 gives 5/2. IntVal stays 0, so the whole value
  * sits in Mone; with no match Mechane is 0 and repMethod Double.
  */
 public NumType(double val)
 {
  Value = val; double epsilon = 0.00000001;
  if(Math.abs(val - (int)Math.round(val))<epsilon) { Mone = (int) Math.round(val); Mechane = 1; repMethod = enumRepMethod.Rational; }
  else if(Math.abs(val*2 - (int)Math.round(val*2))< epsilon) { Mone = (int)Math.round(val*2); Mechane = 2; repMethod = enumRepMethod.Rational; }
  else if(Math.abs(val*3 - (int)Math.round(val*3))< epsilon) { Mone = (int)Math.round(val*3); Mechane = 3; repMethod = enumRepMethod.Rational; }
  else if(Math.abs(val*4 - (int)Math.round(val*4))< epsilon) { Mone = (int)Math.round(val*4); Mechane = 4; repMethod = enumRepMethod.Rational; }
  else { Mone=0; Mechane = 0; repMethod = enumRepMethod.Double; }
 }
 public NumType(double val, int intVal, int mone, int mechane, enumRepMethod repMethod)
 { Value = val; IntVal = intVal; Mone = mone; Mechane = mechane; this.repMethod = repMethod;
   // With the next check this leaves Mechane non-negative and the sign on Mone; IntVal is not
   // touched.
   if (Mone < 0 && Mechane < 0){Mone=-Mone; Mechane = -Mechane;}
   if (Mechane < 0) {Mone=-Mone; Mechane = -Mechane;}
 }
 public NumType(double val, int mone, int mechane, enumRepMethod repMethod)
 { Value = val; Mone = mone; Mechane = mechane; this.repMethod = repMethod;
   if (Mone < 0 && Mechane < 0){Mone=-Mone; Mechane = -Mechane;}
   if (Mechane < 0) {Mone=-Mone; Mechane = -Mechane;}
 }
 /**
  * Value is computed before any sign change; only a pair of negatives is flipped, so a negative
  * denominator with a positive numerator is kept as given.
  */
 public NumType(int mone, int mechane)
 { Mone = mone; Mechane = mechane; Value=((double)Mone)/Mechane;
   if (Mone < 0 && Mechane < 0) {Mone=-Mone; Mechane = -Mechane;}
   this.repMethod = enumRepMethod.Rational;
   if (Mone < 0 && Mechane < 0) {Mone=-Mone; Mechane = -Mechane;}
 }
 /**
  * Mixed number: (2, 1, 3) has Value 2.333... and is tagged IntFrac; a zero whole part is tagged
  * Rational instead. No sign change is made here.
  */
 public NumType(int intVal, int mone, int mechane)
 { IntVal = intVal; Mone = mone; Mechane = mechane;
   Value=IntVal+ (((double)Mone)/Mechane);
   if (IntVal==0) this.repMethod = enumRepMethod.Rational;
   else this.repMethod = enumRepMethod.IntFrac;
 }
 public NumType(NumType n){IntVal = n.IntVal; Value = n.Value; Mone= n.Mone; Mechane = n.Mechane;
                           if (Mone < 0 && Mechane < 0) {Mone=-Mone; Mechane = -Mechane;}
                           this.repMethod = n.repMethod;}

 /**
  * Looks only at Mechane, so a value built with Mechane 0 counts as non-integer whatever its
  * Value.
  */
 public boolean isInt(){return Mechane==1;}
 public boolean isOne(){return Value==1;}
 public boolean isMinusOne(){return Value==-1;}
 public boolean isOneOrMinusOne(){return isOne() || isMinusOne(); }
 public boolean isFrac(){return (Mechane!=0)&&(Mechane!=1) && repMethod != enumRepMethod.Double; }
 /**
  * Negates Value, IntVal and Mone together and keeps the denominator.
  */
 public NumType negative(){return (IntVal!=0)?(new NumType(-Value, -IntVal, -Mone, Mechane, repMethod)):new NumType(-Value, -Mone, Mechane, repMethod);}
 public NumType abs() {return (IntVal!=0)?(new NumType(Math.abs(Value), Math.abs(IntVal), Math.abs(Mone), Math.abs(Mechane), repMethod)):new NumType(Math.abs(Value), Math.abs(Mone), Math.abs(Mechane), repMethod);}
 public int sign(){return (Value > 0)? 1 : ((Value < 0) ? -1 : 0);}

 /**
  * Changes this object and returns it. Borrows whole units until IntVal and Mone share a sign:
  * IntVal 2, Mone -1, Mechane 3 (2 - 1/3) becomes IntVal 1, Mone 2, that is 1 2/3.
  */
 public NumType balance()
 {
  if(Mechane<0) { Mone=-Mone; Mechane=-Mechane; }

  while(IntVal>0 && Mone<0) { IntVal--; Mone=Mone+Mechane; }
  while(IntVal<0 && Mone>0) { IntVal++; Mone=Mone-Mechane; }
  return this;
 }
 /**
  * Returns a new object, but first moves whole units out of Mone into this object's own IntVal, so
  * the receiver changes too. 7/3 becomes IntVal 2, Mone 1, then divides by gcd(1, 3) = 1, giving 2
  * 1/3; Mechane 0 rebuilds from Value.
  */
 public NumType tzimtzum()
 {
  NumType type;
  if(Mechane==0)type = new NumType(Value);
  else
  {
   // Java's / and % truncate toward zero, so -7/3 gives IntVal -2 and Mone -1.
   if(Math.abs(Mone)>Mechane) { IntVal+=Mone/Mechane; Mone=Mone%Mechane; }
   type = (IntVal!=0) ? (new NumType(Value, IntVal, Mone/gcd(Mone, Mechane), Mechane/gcd(Mone, Mechane), repMethod)) :
        new NumType(Value, Mone/gcd(Mone, Mechane), Mechane/gcd(Mone, Mechane), repMethod);
  }
  return type;
 }

 /**
  * With exact parts on both sides it cross-multiplies improper numerators: 1/2 against 2/4 tests
  * 1*4 == 2*2. Otherwise a zero Value needs an exact zero on the other side, and anything else
  * passes if its difference is below 1e-6 times this Value.
  */
 public boolean isEqual(NumType num)
 {
  // The first else belongs to the inner if (Value == 0), the second to the outer test of Mechane.
  if(Mechane==0 || num.Mechane==0) if(Value==0) return (num.Value==0);
                                    else
                                    {
                                     double d = Math.abs(Value - num.Value);
                                     return d < Math.abs(Value) * 0.000001;
                                    }
  else
   return ((IntVal * Mechane + Mone) * num.Mechane) == ((num.IntVal * num.Mechane + num.Mone) * Mechane);
 }
 /**
  * Whole numbers print IntVal + Mone, since either field may hold the whole amount; IntVal 1, Mone
  * 2, Mechane 3 prints "1 2/3".
  */
 public String toString()
 {
  if((repMethod==enumRepMethod.Double) || (Mechane==0)) return Double.toString(Value);
  else if(Mechane==1)    return Integer.toString(IntVal+Mone);
  else if(IntVal!=0) return (IntVal+" "+Mone+"/"+Mechane);
  else return (Mone+"/"+Mechane);
 }
 /**
  * Prime factors of an integer value, with -1 first for negatives, or null otherwise. For 12: i =
  * 2 takes 2 twice leaving 3, the outer loop ends as 3 < 3 fails, and the leftover 3 is appended,
  * giving 2, 2, 3. The n > i test keeps the last factor for that final append; 0 and 1 come back
  * as themselves.
  */
 public NumType[] gormim()
 {
  Vector<NumType> primes = null;
  NumType[] res = null;
  if(isInt())
  {
   primes = new Vector<NumType>();
   int n = (int)Value;
   if(n<0) { primes.addElement(new NumType(-(1.0), -1, 1, enumRepMethod.Rational)); n=-n; }
   double s = Math.sqrt(n);
   for(int i = 2; i<n; i++){ for(; n>i&&n%i==0; n/=i){ primes.addElement(new NumType(i, i, 1, enumRepMethod.Rational)); } }
   primes.addElement(new NumType(n, n, 1, enumRepMethod.Rational));
   res = new NumType[primes.size()];
   primes.copyInto(res);
  }
  return res;
 }
 /**
  * Integers give their factors; a fraction gives its reduced form only if Mone and Mechane match
  * this object's own after tzimtzum has updated it, else null.
  */
 public NumType[] options()
 {
  NumType[] res = gormim();
  if(res==null){  if(this.Mechane != 0)
                  {
                   NumType after = tzimtzum();
                   if((after.Mone == Mone) && (after.Mechane == Mechane)) res = new NumType[] {after};
                   else res = null;
                  }
                  else res = null;
               }
  return res;
 }
 public NumType setRepMethod(enumRepMethod rep){repMethod = rep; return this;}
 /**
  * False when the pair shares only a trivial factor: integers 4 and 9 have gcd 1; inexact values
  * pass if either divides the other; 1/2 and 3/4 compare gcd(1*4, 2*3) = 2, so true.
  */
 public static boolean canTzimtzum(NumType me, NumType n)
 {
  boolean res = true;
  if(me.Mechane==1 && n.Mechane==1)
  {
   NumType t = gcd(me, n);
   if(t.isOneOrMinusOne()) res = false;
  }
  else if(me.Mechane==0 || n.Mechane==0)
  {
   if((Utils.isInt(me.Value/n.Value)) || (Utils.isInt(n.Value/me.Value))) res = true;
   else res = false;
  }
  else
  {
   if(gcd((me.GetMoneAsFrac() * n.Mechane), (me.Mechane * n.GetMoneAsFrac()))==1) res = false;
  }
  return res;
 }
 /**
  * A whole side folds its Mone into the whole part and keeps the other fraction: 2 + 1/3 gives
  * IntVal 2, Mone 1, Mechane 3. Equal denominators add numerators; otherwise 1/2 + 1/3 becomes (3
  * + 2)/6 = 5/6.
  */
 public static NumType add(NumType me, NumType n)
 {
  NumType type;
  enumRepMethod resRep = me.repMethod;
  if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
  if(me.Mechane==1)type = new NumType((me.Value + n.Value), (me.IntVal + n.IntVal + me.Mone), n.Mone, n.Mechane, resRep).balance();
  else if(n.Mechane==1)type = new NumType((me.Value + n.Value), (me.IntVal + n.IntVal + n.Mone), me.Mone, me.Mechane, resRep).balance();
  else if((me.Mechane==n.Mechane) && (n.Mechane!=0)) type = new NumType((me.Value + n.Value),(me.IntVal + n.IntVal), (me.Mone + n.Mone), me.Mechane, resRep).balance().tzimtzum();
  else type = new NumType((me.Value + n.Value),(me.IntVal + n.IntVal), (me.Mone * n.Mechane + n.Mone * me.Mechane), (me.Mechane * n.Mechane), resRep).tzimtzum();
  return type;
 }
 /**
  * Both operands null give null, a null left gives the negated right, and a null right gives a
  * copy of the left.
  */
 public static NumType subtract(NumType me, NumType n)
 {
  NumType type;
  if(me == null){ if(n==null) type = null; else type = n.negative(); }
  else if (n == null)type = new NumType(me);
  else
  {
   enumRepMethod resRep = me.repMethod;
   if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
   // The right fraction enters as -n.Mone and balance borrows from the whole part: 2 - 1/3 gives 2
   // and -1/3, then 1 2/3.
   if(me.Mechane==1)type = new NumType((me.Value - n.Value),(me.IntVal - n.IntVal + me.Mone), -n.Mone, n.Mechane, resRep).balance();
   else if(n.Mechane==1)type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal - n.Mone), me.Mone, me.Mechane, resRep).balance();
   else if((me.Mechane==n.Mechane) && (n.Mechane!=0))type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal), (me.Mone - n.Mone), me.Mechane, resRep).balance().tzimtzum();
   else type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal), (me.Mone * n.Mechane - n.Mone * me.Mechane), (me.Mechane * n.Mechane), resRep).balance().tzimtzum();
  }
  return type;
 }
 /**
  * Like add but unreduced; unequal denominators meet at their lcm: 1/4 + 1/6 becomes 3/12 + 2/12 =
  * 5/12. A Double result keeps only Value, with Mone -1 and Mechane 0.
  */
 public static NumType addNoTzimtzum(NumType me, NumType n)
 {
  NumType type;
  enumRepMethod resRep = me.repMethod;

  if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
  if((me.Mechane==n.Mechane) && (n.Mechane!=0)) type = new NumType((me.Value + n.Value),(me.IntVal + n.IntVal), (me.Mone + n.Mone), me.Mechane, resRep).balance();
  else
  {
   if(resRep == enumRepMethod.Double)type = new NumType((me.Value + n.Value), -1, 0, resRep);
   else if(me.Mechane==1)type = new NumType((me.Value + n.Value), (me.IntVal + n.IntVal + me.Mone), n.Mone, n.Mechane, resRep).balance();
   else if(n.Mechane==1)type = new NumType((me.Value + n.Value), (me.IntVal + n.IntVal + n.Mone), me.Mone, me.Mechane, resRep).balance();
   else
   {
    int LCM = lcm(me.Mechane, n.Mechane);
    type = new NumType((me.Value + n.Value),(me.IntVal + n.IntVal), (((me.Mone * LCM)/me.Mechane) + ((n.Mone * LCM)/n.Mechane)), LCM, resRep).balance();
   }
  }
  return type;
 }
 /**
  * Same scheme for subtraction: 1/4 - 1/6 becomes 3/12 - 2/12 = 1/12.
  */
 public static NumType subtractNoTzimtzum(NumType me, NumType n)
 {
  NumType type;
  enumRepMethod resRep = me.repMethod;
  if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
  if(me.Mechane==1)type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal + me.Mone), -n.Mone, n.Mechane, resRep).balance();
  else if(n.Mechane==1)type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal - n.Mone), me.Mone, me.Mechane, resRep).balance();
  else if((me.Mechane==n.Mechane) && (n.Mechane!=0)) type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal), (me.Mone - n.Mone), me.Mechane, resRep).balance();
  else if(resRep == enumRepMethod.Double) type = new NumType((me.Value - n.Value), -1, 0, resRep);
  else
  {
   int LCM = lcm(me.Mechane, n.Mechane);
   type = new NumType((me.Value - n.Value), (me.IntVal - n.IntVal), (((me.Mone * LCM)/me.Mechane) - ((n.Mone * LCM)/n.Mechane)), LCM, resRep).balance();
  }
  return type;
 }
 /**
  * Multiplies improper numerators and denominators, then reduces: 1 1/2 × 2/3 gives 3*2 over 2*3,
  * 6/6, reduced to 1/1.
  */
 public static NumType Mult(NumType me, NumType n)
 {
  enumRepMethod resRep = me.repMethod;
  if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
  return new NumType((me.Value * n.Value),((me.IntVal * me.Mechane + me.Mone) * (n.IntVal * n.Mechane + n.Mone)),me.Mechane * n.Mechane, resRep).tzimtzum();
 }
 /**
  * Swaps the improper numerator and denominator, 2/3 becoming 3/2; a Double zero gives null.
  */
 public NumType getInverse()
 {
  NumType type;
  if(this.repMethod==enumRepMethod.Double){ if(Value == 0) type = null; else type = new NumType((1.0/Value), Mechane, IntVal * Mechane + Mone, enumRepMethod.Double); }
  else type = new NumType((1.0/Value), Mechane, IntVal * Mechane + Mone, this.repMethod);
  return type;
 }
 /**
  * A whole quotient such as 6/3 becomes a Rational 2 whatever the operands' tags; an operand with
  * no fraction yields Double; otherwise (1/2)/(3/4) cross-multiplies to 4/6, reduced to 2/3.
  */
 public static NumType Divide(NumType me, NumType n)
 {
  NumType type;
  enumRepMethod resRep = me.repMethod;
  if((me.repMethod==enumRepMethod.Double)||(n.repMethod==enumRepMethod.Double)) resRep = enumRepMethod.Double;
  if((me.Value/n.Value) == Math.floor(me.Value/n.Value))
   type = new NumType((me.Value/n.Value), (int)(me.Value/n.Value), 1, enumRepMethod.Rational);
  else if (me.Mechane==0 || n.Mechane==0) type = new NumType((me.Value/n.Value), 1, 0, enumRepMethod.Double);
  else
   type = new NumType((me.Value/n.Value),(me.IntVal * me.Mechane + me.Mone) * n.Mechane,(n.IntVal * n.Mechane + n.Mone) * me.Mechane,
                                                                              resRep).tzimtzum();
  return type;
 }

/////////////////////////////////////////
 static public NumType avg(NumType n1, NumType n2){return Divide(add(n1, n2),new NumType(2));} // average of two numbers
 /**
  * A null exponent returns me. A negative base raised to 1/k gives the negative real root for odd
  * k, (-8)^(1/3) = -2, and null for even k. Whole exponents multiply repeatedly, staying exact,
  * and a negative one divides 1 by the result: (2/3)^-2 is 1 / (4/9) = 9/4, shown as 2 1/4. Other
  * exponents use StrictMathLocal.pow on Value.
  */
 static public NumType Pow(NumType me, NumType n)
 {
  NumType type = me;
  if(n==null) return type;
  if((me.Value<0)&&(n.Mechane>0)&&(n.Mone==1)&&(n.IntVal==0)){if(n.Mechane%2==1)type = new NumType(-(StrictMathLocal.pow(Math.abs(me.Value), n.Value)));else return null;}
  else if(n.isInt())
  {
   NumType res = new NumType(1.0);
   int nVal = Math.abs((int) n.Value);
   for(int i = 0; i<nVal; i++) { res = Mult(res, me); }
   type = (n.Value<0) ? Divide(new NumType(1.0), res) : res;
  }
  else type = new NumType(StrictMathLocal.pow(me.Value, n.Value));
  return type;
 }
 /**
  * A perfect-square Value gives an exact whole root with the input's repMethod; a fraction whose
  * improper numerator and denominator are both squares gives, for 4/9, 2/3; otherwise the double
  * constructor may still find a small fraction.
  */
 public static NumType sqrt(NumType root)
 {
  NumType type;
  double sVal = Math.sqrt(root.Value);
  if(sVal == (int)sVal) type = new NumType(sVal, (int)sVal, 1, root.repMethod);
  else
  {
   if((root.Mechane!=0)&&(root.repMethod == enumRepMethod.IntFrac || root.repMethod == enumRepMethod.Rational))
   {
    double moneRoot = Math.sqrt(root.IntVal*root.Mechane + root.Mone);
    double mechaneRoot = Math.sqrt(root.Mechane);
    if(moneRoot == (int)moneRoot && mechaneRoot == (int)mechaneRoot)return new NumType((int)moneRoot, (int)mechaneRoot);
   }
   type = new NumType(Math.sqrt(root.Value));
  }
  return type;
 }

 /**
  * Compares only Value and returns one of the arguments, x on ties.
  */
 static public NumType Min(NumType x, NumType y) {return (x.Value<=y.Value)?x:y;}
 static public NumType Max(NumType x, NumType y) {return (x.Value>=y.Value)?x:y;}
 /**
  * Product over gcd, made non-negative; when gcd finds no common factor it divides by 1 over the
  * product of the reduced denominators.
  */
 static public NumType lcm(NumType m1, NumType m2){NumType m = Mult(m1, m2); NumType g = gcd(m1, m2); if(g==null && m1.Mechane!=0 && m2.Mechane!=0) g = new NumType(1, m1.tzimtzum().Mechane*m2.tzimtzum().Mechane).tzimtzum(); return Divide(m, g).abs();}
                /**
                 * A zero argument yields 1; lcm(4, 6) is 24 / 2 = 12.
                 */
                static public int lcm(int a, int b) {if(a==0 || b==0) a=1; else {if(b!=1){if(a==1){a=b;} else{a=Math.abs((a*b)/gcd(a, b));}}} return a;}
                /**
                 * Euclid's algorithm; gcd(0, b) is |b|, gcd(0, 0) is 1 and the result is never
                 * negative.
                 */
                static public int gcd(int a, int b){if(b==0) return (a==0) ? 1 : Math.abs(a); int prevB; for(int r=a%b; r!=0; r=prevB%b){prevB = b; b = r;} return Math.abs(b);}
 /**
  * Null if either input is null. Integers use the int gcd; inexact values give 1 when equal and
  * the smaller when one divides the other. Fractions take the gcd of the cross products over the
  * product of denominators, null when that gcd is 1: 1/2 and 3/4 give 2/8, reduced to 1/4.
  */
 static public NumType gcd(NumType a, NumType b)
 {
  NumType n = null;
  if(a!=null && b!=null)
  {
   if(a.isInt() && b.isInt()){ int n1 = a.IntVal + a.Mone/a.Mechane; int n2 = b.IntVal + b.Mone/b.Mechane; n = new NumType(gcd(n1, n2)); }
   else if(a.Mechane==0 || b.Mechane==0)
   {
    if   (a.Value==b.Value) n = new NumType(1);
    else if(Utils.isInt(a.Value/b.Value)) n = Min(a, b);
    else if(Utils.isInt(b.Value/a.Value)) n = Min(a, b);
   }
   else {  NumType at = a.tzimtzum(); NumType bt = b.tzimtzum();
           int n0 = gcd((at.GetMoneAsFrac()*bt.Mechane), (at.Mechane*bt.GetMoneAsFrac()));
           if(n0!=1) n = new NumType(n0, (at.Mechane*bt.Mechane)).tzimtzum();
        }
  }
  return n;
 }
 public boolean isZero(){return Value == 0;}
 public boolean is2(){return Value == 2;}
 /**
  * Improper numerator: 2 1/3 gives 7.
  */
 public int GetMoneAsFrac(){return (this.IntVal * this.Mechane + this.Mone);}

 public static final int BY_HEART_LIMIT = 60;
}
