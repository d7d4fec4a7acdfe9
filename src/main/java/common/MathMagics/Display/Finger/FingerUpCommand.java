/*
 * Marker finger command for a finger-up step; it holds no data.
 */
package common.MathMagics.Display.Finger;

public class FingerUpCommand implements IFingerCommand {
}
