/*
 * One action in a tutorial script: the key or page to use, optional text and a stop flag. Both
 * constructors set the step type to Click, and the one-argument form leaves text null and stop
 * false.
 */
package com.NorlaBex.Tutorial;

import common.Tutorial.enumStepType;

public class TutorialStep {
    
    
    public String button = null;
    public String text = null;
    public boolean stop = false;
    public enumStepType stepType = enumStepType.Click;

    public TutorialStep(String button) {
        this.button = button;
        stepType = enumStepType.Click;
    }
    
    public TutorialStep(String button, String text, boolean stop) {
        this.button = button;
        this.text = text;
        this.stop = stop;
        stepType = enumStepType.Click;
    }
}
