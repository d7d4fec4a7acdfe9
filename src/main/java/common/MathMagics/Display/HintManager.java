/*
 * Picks hint text from the equation type and how far solving has gone, and reacts to hint events.
 * Side-change events play a sound and call showFloatingHint, but only at hint level 5 or above
 * with rhymes on. The timeout callback plays a hiss when hissing hints are on, the work screen is
 * showing and a hint exists.
 */
package common.MathMagics.Display;

import common.Display.Sound;
import common.Engine.Equation;
import common.Engine.MathEngine;
import common.Engine.enumEquationType;
import common.MathNodes.INode;

import java.util.Vector;

public class HintManager{

    /**
     * Rhyme hints need this to be at least 5, which is also its starting value.
     */
    public static int hintLevel = 5;
        
    public static void showHint(Equation equation){
        // Hint work runs only while at least one root is still unsolved.
        if (!MathEngine.allSolved(equation.currentStage.getRoots(), equation, MathSession.context)) {
            drawHint(equation.currentStage.getRoots(), equation);
        }
    }
    

    
    public static String getHintText(INode[] roots, Equation equation){        
        String txt = null; 
        
        enumEquationType equationType = MathEngine.getEquationType(roots);
                
        if (equationType == enumEquationType.BasicLinear) {            
           txt = "Drag the numbers to one side<br/>and the variables to the other side.";
        } else if (equationType == enumEquationType.MultipleLinear) {            
            
            txt = "Isolate a variable in one equation,<br />then assign it to the other equations.";

            // Each equation's variables are scanned. An unsolved equation with one variable
            // replaces the text, and a later one overwrites an earlier one. For example, an
            // unsolved equation 2 that has braces gives "Try openning the braces ... equation 2."
            for (int i=0; i < roots.length; i++)
            {
                Vector<String> vars = new Vector<String>();
                MathEngine.getVarsList(roots[i], vars);
                if (vars != null && !vars.isEmpty())
                {
                    if (vars.size() == 1 && !MathEngine.isSolved(roots[i], equation, MathSession.context))
                    {
                        if (MathEngine.hasBraces(roots[i]))
                        {
                            txt = "Try openning the braces <br/>and simplify equation " + (i + 1) + ".";
                        }
                        else
                        {
                            txt = "Equation "+(i+1)+" is not solved yet!";
                        }
                    } else
                    if (vars.size() == 1)
                    {
					    //equation i has a single variable, assign it to the other equations:
					    for (int j=0; j < roots.length; j++)
					    {
					        if (i != j && MathEngine.dependsOn(roots[j], vars.get(0))){
					            txt = "To assign "+ vars.get(0)+" from equation "+(i+1)+"<br/>to the other equations, click it!";
					            return txt;
					        }
					    }
					}
					
                }
            }             
        } else if(equationType == enumEquationType.Trigo){
        	txt = "Use the formulas to simplify both sides until they are equal";
        }     
                       
                                 
        // The text is cleared when every root of the current stage is solved, and this check uses
        // the stage's roots, not the roots argument.
        if (MathEngine.allSolved(equation.currentStage.getRoots(), equation, MathSession.context)) {
            txt = null;
        }                

        return txt;  
    }
    
    public static void drawHint(INode[] roots, Equation equation){  
        getHintText(roots, equation);
    }                  
    
    public static void showFloatingHint(String text){
    }
        
    
    public static void hintEvent(String eventID, String nodeID){
        
        // StartNewQuestion and click events produce no hint.
        if (eventID.equalsIgnoreCase("StartNewQuestion")){
        } else
        if ( "SideToSidePlusMinus".equals(eventID)){            
            if (hintLevel >= 5 && ApplicationFlowManager.showRhymes) {
                String msg = "When changing sides,<br />we change the sign!";
                Sound.changingSides();
                showFloatingHint(msg);
            }
        } else 
        if ( "SideToSideTimesToFrac".equals(eventID)){            
            if (hintLevel >= 5 && ApplicationFlowManager.showRhymes) {
                Sound.divideBothSides();
                showFloatingHint("Divide both sides");
            }
        } else         
        if ( "SideToSideFracToTimes".equals(eventID)){            
            if (hintLevel >= 5 && ApplicationFlowManager.showRhymes) {
                String msg = "Move across,<br />and rise to the top!";
                Sound.moveAcross();
                showFloatingHint(msg);
            }
        } else 
        if ( "click".equals(eventID)){            
            
        }
    }
    
    public static void hintTimeoutCallback(Equation equation) {
        if (ApplicationFlowManager.showHissingHints && 
        	ApplicationFlowManager.currScreen == enumScreen.WorkScreen) 
        {
            // The hiss plays only when getHintText returns text, that is, while something is
            // unsolved and a hint applies.
            String txt = getHintText(equation.currentStage.getRoots(), equation);
                                    
            if(txt!=null){
                Sound.hiss(0.2);
            }
        }
    }
}
