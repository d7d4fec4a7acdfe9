/*
 * Lists the outcomes of one solver step as constants with a number and a name; the private
 * constructor lets status checks compare by identity, and toString returns the name.
 */
package common.Engine.Solver;

public class enumSolveEqStatus {

public static final enumSolveEqStatus Error=new enumSolveEqStatus(0,"Error");
public static final enumSolveEqStatus OK=new enumSolveEqStatus(1,"OK");
public static final enumSolveEqStatus Failed=new enumSolveEqStatus(2,"Failed");
public static final enumSolveEqStatus NoSolution=new enumSolveEqStatus(3,"NoSolution");
public static final enumSolveEqStatus AnySolution=new enumSolveEqStatus(4,"AnySolution");

private int val;
private String name;
private enumSolveEqStatus(int val,String name){
this.val=val;
this.name=name;
}
public int getValue(){
return val;
}
@Override
public String toString(){
return name;
}
}
