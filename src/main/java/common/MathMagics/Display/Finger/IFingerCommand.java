/*
 * Empty marker interface implemented by the down, up and move-to finger commands.
 */
package common.MathMagics.Display.Finger;

public interface IFingerCommand {
}
