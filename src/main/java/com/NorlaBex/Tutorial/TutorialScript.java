/*
 * Fixed catalogue of tutorial scripts, each a static instance holding an ID, a display name, an
 * ord number and an ordered array of TutorialSteps. Every script opens with a page_ entry, then
 * lists keys to press, and ends on a step whose stop flag is true. Only this class can call the
 * private constructor, which appends each instance to a static Vector in declaration order.
 * ScriptButton uses the ID as the key of the stored shown flag and the name as the localization
 * key.
 */
package com.NorlaBex.Tutorial;

import java.util.Vector;

public class TutorialScript {
    
    
    /**
     * Declared before the instances because static fields are initialised in textual order. Each
     * constructor call adds to this Vector, which would still be null if it were declared below
     * them.
     */
    private static Vector<TutorialScript> values = new Vector<TutorialScript>();
    
    
    /**
     * Enters 748 and presses Solve. Steps built with one argument have no text and a false stop
     * flag, while the closing Solve step uses the three-argument form with null text and stop
     * true. Ord 0 is shared with fractions, so ord values are not unique.
     */
    public static TutorialScript factorize = new TutorialScript("FactorizeTutorial",
                                                                "Factorize",
                                                                0,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("7"),
                                 new TutorialStep("4"),
                                 new TutorialStep("8"),
                                 new TutorialStep("Solve", null, true)});
    
    /**
     * Enters 1/3+1/2 key by key, then presses Solve; only the last step has stop set.
     */
    public static TutorialScript fractions = new TutorialScript("FractionsTutorial",
                                                                "Fractions",
                                                                0,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("1"),
                                 new TutorialStep("/"),
                                 new TutorialStep("3"),
                                 new TutorialStep("+"),
                                 new TutorialStep("1"),
                                 new TutorialStep("/"),
                                 new TutorialStep("2"),
                                 new TutorialStep("Solve", null, true)});
    
    /**
     * Enters 2*x+5=9, including the explicit "*" key, then presses Solve.
     */
    public static TutorialScript beginner = new TutorialScript("BeginnersTutorial",
                                                                "Beginner",
                                                                1,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("2"),
                                 new TutorialStep("*"),
                                 new TutorialStep("x"),
                                 new TutorialStep("+"),
                                 new TutorialStep("5"),
                                 new TutorialStep("="),
                                 new TutorialStep("9"), 
                                 new TutorialStep("Solve", null, true)});
    

    /**
     * Enters x+2y=5, presses the Enter key, enters x-y=2, and only then presses Solve, so both
     * equations belong to one script.
     */
    public static TutorialScript twoEquations = new TutorialScript("2EquationsTutorial",
                                                                "Two Equations Set",
                                                                2,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("x"),
                                 new TutorialStep("+"),
                                 new TutorialStep("2"),
                                 new TutorialStep("y"),
                                 new TutorialStep("="),
                                 new TutorialStep("5"),
                                 new TutorialStep("Enter"),
                                 new TutorialStep("x"), 
                                 new TutorialStep("-"), 
                                 new TutorialStep("y"),
                                 new TutorialStep("="),
                                 new TutorialStep("2"),
                                 new TutorialStep("Solve", null, true)}
                                                                  );
    
    
    /**
     * Enters x+2<5, the "and" key, then x-1>1. Every step from the x after "and" through Solve is
     * built with stop set, not only the last one.
     */
    public static TutorialScript inequality = new TutorialScript("InequalitiesTutorial",
                                                                "Inequality",
                                                                3,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("x"),
                                 new TutorialStep("+"),
                                 new TutorialStep("2"),
                                 new TutorialStep("<"),
                                 new TutorialStep("5"),
                                 new TutorialStep("and"),
                                 new TutorialStep("x", null, true),
                                 new TutorialStep("-", null, true),
                                 new TutorialStep("1", null, true),
                                 new TutorialStep(">", null, true),
                                 new TutorialStep("1", null, true),
                                 new TutorialStep("Solve", null, true)}
                                                                  );
    
    /**
     * Enters x^2+6x+9=0 using the single "x^2" key, then presses Solve.
     */
    public static TutorialScript quadratic = new TutorialScript("QuadraticTutorial",
                                                                "Quadratic",
                                                                4,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("x^2"),
                                 new TutorialStep("+"),
                                 new TutorialStep("6"),
                                 new TutorialStep("x"),
                                 new TutorialStep("+"),
                                 new TutorialStep("9"),
                                 new TutorialStep("="),
                                 new TutorialStep("0"),
                                 new TutorialStep("Solve", null, true)}
                                                                  );
                                                                 

/**
 * Enters y=x+3 and presses Solve.
 */
public static TutorialScript graph = new TutorialScript("GraphsTutorial",
                                                                "Graph",
                                                                5,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("y"),
                                 new TutorialStep("="),
                                 new TutorialStep("x"),
                                 new TutorialStep("+"),
                                 new TutorialStep("3"),
                                 new TutorialStep("Solve", null, true)}
                                                                  );

    /**
     * Presses frac, 1, fwd, 2, fwd, then "+" and a second frac, 1, fwd, 3 sequence. Every step
     * from "+" on has stop set, and the script ends on "=" rather than Solve.
     */
    public static TutorialScript basic_fractions_add = new TutorialScript("BasicFractionsAddTutorial",
                                                                "Fractions Addition",
                                                                10,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("frac"),
                                 new TutorialStep("1"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("2"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("+", null, true),
                                 new TutorialStep("frac", null, true),
                                 new TutorialStep("1", null, true),
                                 new TutorialStep("fwd", null, true),
                                 new TutorialStep("3", null, true),
                                 new TutorialStep("=", null, true)} 
                                  );

    /**
     * Same shape as basic_fractions_add, with 2 and 3, then "*", then 4 and 7. Steps from "*" on
     * have stop set, and the script ends on "=".
     */
    public static TutorialScript basic_fractions_mult = new TutorialScript("BasicFractionsMultTutorial",
                                                                "Fractions Multiply",
                                                                11,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("frac"),
                                 new TutorialStep("2"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("3"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("*", null, true),
                                 new TutorialStep("frac", null, true),
                                 new TutorialStep("4", null, true),
                                 new TutorialStep("fwd", null, true),
                                 new TutorialStep("7", null, true),
                                 new TutorialStep("=", null, true)} 
                                  );  
    
    
    
    public static TutorialScript basic_powers = new TutorialScript("BasicPowersTutorial",
                                                                "Powers",
                                                                12,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("frac"),
                                 new TutorialStep("2"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("3"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("*", null, true),
                                 new TutorialStep("frac", null, true),
                                 new TutorialStep("4", null, true),
                                 new TutorialStep("fwd", null, true),
                                 new TutorialStep("7", null, true),
                                 new TutorialStep("=", null, true)} 
                                  );  
    
    /**
     * Opens page_GCD, presses the ID_first entry and types 256, then the ID_second entry and 24,
     * and presses Solve.
     */
    public static TutorialScript gcd = new TutorialScript("BasicGCDTutorial",
                                                                "GCD",
                                                                13,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_GCD"),
                                 new TutorialStep("ID_first"),
                                 new TutorialStep("2"),
                                 new TutorialStep("5"),
                                 new TutorialStep("6"),
                                 new TutorialStep("ID_second"),
                                 new TutorialStep("2"),
                                 new TutorialStep("4"),
                                 new TutorialStep("Solve", null, true)} 
                                  );  
    
    
    /**
     * Opens page_Percents, types 20 after ID_percents and 300 after ID_of, then presses Solve.
     */
    public static TutorialScript percents = new TutorialScript("BasicPercentTutorial",
                                                                "Percents Conversion",
                                                                14,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Percents"),
                                 new TutorialStep("ID_percents"),
                                 new TutorialStep("2"),
                                 new TutorialStep("0"),
                                 new TutorialStep("ID_of"),
                                 new TutorialStep("3"),
                                 new TutorialStep("0"),
                                 new TutorialStep("0"),
                                 new TutorialStep("Solve", null, true)} 
                                  );  
    
    
    /**
     * Presses sqrt, 2, 0 and fwd, then Solve.
     */
    public static TutorialScript radicals = new TutorialScript("BasicRadicalsTutorial",
                                                                "Radicals",
                                                                15,
                                                                new TutorialStep[] { 
                                 new TutorialStep("page_Default"),
                                 new TutorialStep("sqrt"),
                                 new TutorialStep("2"),
                                 new TutorialStep("0"),
                                 new TutorialStep("fwd"),
                                 new TutorialStep("Solve", null, true)} 
                                  );  
                                 
    
    
    
    
    /**
     * Key under which SolverDB stores whether the script has been shown, as read by ScriptButton.
     */
    public String ID = null;
    /**
     * Passed to localize with itself as the fallback, so it is shown as is when no translation
     * exists.
     */
    public String name = null;
    public int ord = -1;
    /**
     * Steps in the order they run. The constructor stores the array passed in, not a copy.
     */
    public TutorialStep[] steps = null; 
    private TutorialScript(String ID, String name, int ord, TutorialStep[] steps) {
        this.ID = ID;
        this.name = name;
        this.ord = ord;
        this.steps = steps;
        values.add(this);
    }
    
    
    
    
    
}
