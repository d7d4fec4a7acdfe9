/*
 * Shared colours as 0xRRGGBB ints for buttons, animation background, progress bars and the Bricks
 * screens. The file also holds a shadow colour and ShadowSize, which is a pixel size rather than a
 * colour.
 */
package common.Controls;

public class Palette {
	public static final int ButtonFrame = 0x3f3f3f;
	public static final int ButtonPressed= 0x5F5F5F;
	public static final int ButtonBG = 0x1F1F1F;
	public static final int ButtonBGPressed = 0x2F2F2F;
	public static final int ButtonText = 0xffffff;
	public static final int ButtonTextSelected = 0xbbf766;
	public static final int AnimationBG = 0x060606;
	public static final int ProgressBarFrame = 0x5F5F5F;
	public static final int ProgressBarEmpty = 0x4F4F4F;
	public static final int ProgressBarFull = 0xbbf766;
	public static final int BricksToolbar = 0xD84352;	
	public static final int BricksTopBar = 0xD84352;	
	public static final int BricksMissionComplete = 0x5256DD;	
	public static final int ShadowColor = 0x000000;
	public static final int ShadowSize = 10;
}
