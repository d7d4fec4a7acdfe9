/*
 * Produces an integer that stays at sourceValue for delay milliseconds after start, then moves
 * linearly to destValue over duration milliseconds and holds there.
 */
package common.MathMagics.Controls;

public class LinearMotionWithDelay {

    long startTime;
    int sourceValue;
    int destValue;
    int duration;
    int delay;

    public LinearMotionWithDelay(int sourceValue, int destValue, int duration, int delay) {
        this.sourceValue = sourceValue;
        this.destValue = destValue;
        this.duration = duration;
        this.delay = delay;
    }

    /**
     * start must run before getValue; with startTime still 0 the elapsed time is huge and getValue
     * returns destValue.
     */
    public void start() {
        startTime = System.currentTimeMillis();
    }

    public int getValue() {
        long elapsed = System.currentTimeMillis()-startTime;
        // For 0 to 100 with delay 50 and duration 200, 150 ms after start gives 100*100/200 = 50;
        // the integer division truncates.
        return elapsed <delay?sourceValue:elapsed > delay+duration?destValue:sourceValue + (int) (elapsed-delay)*(destValue-sourceValue)/duration;
        
    }

    public boolean isFinished() {
        return (System.currentTimeMillis()-startTime) > delay+duration;            
    }
    
    

}
