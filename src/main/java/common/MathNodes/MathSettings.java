package common.MathNodes;

public class MathSettings {
    /**
     * Controls only whether zeros after the decimal point are drawn.
     */
    public static boolean drawZeroDot = true;   // if set to true, then (f.i) 43.00 will be drawn as "43.00", otherwise it will be drawn as "43."
    
}
