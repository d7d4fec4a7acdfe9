/*
 * Points the Android push service at MathSolverAppStub for its running flag, activity class and
 * app instance.
 */
package com.codename1.impl.android;

import com.EvraLio.MathSolver.MathSolverAppStub;


public class StubUtil {
    static  boolean appIsRunning(){
        return MathSolverAppStub.isRunning();
    }
    
    static  Class getAppStubClass(){
        return MathSolverAppStub.class;
    }
    
    static  Object getMain(){
        return MathSolverAppStub.getAppInstance();
    }
}
