package common.Display.Scaleable;

/**
 * A type-safe set of layout modes for painting an image into a rectangle. The private constructor
 * means the five constants are the only instances, so callers compare them by identity. The
 * numeric val is stored, but only the name is exposed, through toString.
 */
public class enumScalableBGType {

	//region Fields
	public static final enumScalableBGType SIZE_BY_BUTTON = new enumScalableBGType(1, "SIZE_BY_BUTTON");
	public static final enumScalableBGType SIZE_BY_IMAGE = new enumScalableBGType(2, "SIZE_BY_IMAGE");
	public static final enumScalableBGType SIZE_BY_BUTTON_IMAGE_CENTERED = new enumScalableBGType(3, "SIZE_BY_BUTTON_IMAGE_CENTERED");
	public static final enumScalableBGType SIZE_FIT_WIDTH = new enumScalableBGType(4, "SIZE_FIT_WIDTH");
	public static final enumScalableBGType SIZE_BY_BUTTON_IMAGE_FILL = new enumScalableBGType(5, "SIZE_BY_BUTTON_IMAGE_FILL");

	private int val = 0;
	private String name;
	//endregion

	private enumScalableBGType(int val,String name)
	{
		this.val = val;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
