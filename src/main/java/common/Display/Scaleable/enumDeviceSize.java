/*
 * Defines the device size classes as a fixed set of singletons and picks the current one from the
 * display's shorter and longer sides, caching it on the first call. Each class maps to an image
 * scale factor, line widths, margins, star sizes and fonts. The static getters all ask
 * getInstance, so they follow whatever class was chosen or set through setInstance. Most fonts are
 * rebuilt on each call, but the math package font is cached after its first build. The declaration
 * order of the constants sets the steps used by getOneSmaller and getOneLarger.
 */
package common.Display.Scaleable;

import common.Database.PadLogger;
import common.Display.Language;
import common.Display.MathFontManager;
import common.MathDisplay.AbsGraphics.DisplayHolder;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.Utilities.Utils;

import java.io.IOException;
import java.util.Vector;

/// Screen size classes used to pick fonts, line widths and image scale.
public class enumDeviceSize
{

    /**
     * Set once by getInstance and kept after that, so later changes in display size are not picked
     * up unless setInstance is called.
     */
    private static enumDeviceSize instance = null;
    /**
     * Must be declared before the constants, because each constructor adds itself here during
     * static initialisation. The order of this list, mini through x4K, is the order that
     * getOneSmaller and getOneLarger step through.
     */
    private static Vector<enumDeviceSize> values = new Vector<>();

    /**
     * Overwritten on every getQuestionTextFont call rather than reused.
     */
    private static FontHolder questionTextFont = null;
    private static FontHolder mathPackageFont = null;

    public static final enumDeviceSize mini = new enumDeviceSize(0, "mini");
    public static final enumDeviceSize small = new enumDeviceSize(1, "small");
    public static final enumDeviceSize med_small = new enumDeviceSize(2, "med_small");

    public static final enumDeviceSize medium = new enumDeviceSize(3, "medium");
    public static final enumDeviceSize large = new enumDeviceSize(4, "large");
    public static final enumDeviceSize HD = new enumDeviceSize(5, "HD");
    public static final enumDeviceSize FullHD = new enumDeviceSize(6, "FullHD");

    public static final enumDeviceSize x2K = new enumDeviceSize(7, "2K");

    public static final enumDeviceSize x4K = new enumDeviceSize(8, "4K");

    private int val = 0;
    private String name;

    private enumDeviceSize(int val,String name)
    {
        this.val=val;
        this.name = name;
        values.add(this);
    }


    /**
     * Classifies by the shorter side m first, then by the longer side M for large screens. For
     * example, 720x1280 gives m=720 < 800, so medium. 1080x1920 fails the x4K and x2K tests and
     * passes m<=1100 with 1500<M<2000, so FullHD. 1440x2560 gives m<2000 and M>2200, so x2K. A
     * screen with m over 1000 that matches none of these becomes HD. The display is read on every
     * call but used only when nothing is cached.
     */
    public static enumDeviceSize getInstance()
    {
        int h = DisplayHolder.getDisplayHeight();
        int w = DisplayHolder.getDisplayWidth();

        int M = Math.max(h,w);
        int m  = Math.min(h,w);

        // base size
        if (instance == null)
        {
            if (m <= 240) instance = enumDeviceSize.mini;
            else if (m <= 320) instance = enumDeviceSize.small;
            else if (m <= 480) instance = enumDeviceSize.med_small;
            else if (m < 800) instance = enumDeviceSize.medium;
            else if (m <= 1000) instance = enumDeviceSize.large;
            else if (M > 3000) instance = enumDeviceSize.x4K;
            else if (m< 2000 && M > 2200) instance = enumDeviceSize.x2K;
            else if (m<=1100 && M > 1500 && M < 2000) instance = enumDeviceSize.FullHD;
            else instance = enumDeviceSize.HD;
        }

        return  instance;
    }

    /**
     * Replaces the cached class, including with null, which makes the next getInstance classify
     * again.
     */
    public static void setInstance(enumDeviceSize deviceSize)
    {
        instance = deviceSize;
    }

    // image division factor of the current device
    public static float getGlobalImageFactor()
    {
        enumDeviceSize deviceSize = getInstance();
        return deviceSize.getDeviceImageFactor();
    }

    /**
     * Divisor for pixel sizes. It is 48 over the artwork pixel unit: large 1.6, medium 2,
     * med_small 3, small 4, mini 6, HD and x2K 1, FullHD 1.25, x4K 0.667.
     */
    public float getDeviceImageFactor()
    {
        enumDeviceSize deviceSize = this;
        float f = 1;

        if (deviceSize == enumDeviceSize.x4K) f=1f * 32/ 48;
        else if (deviceSize == enumDeviceSize.x2K) f=1f;
        else if (deviceSize == enumDeviceSize.FullHD) f = 1f * 60/ 48;
        else if (deviceSize == enumDeviceSize.HD) f=1f;
        else f = (deviceSize == enumDeviceSize.large) ? 48f / 30 : (deviceSize == enumDeviceSize.medium) ? 48f / 24: (deviceSize == enumDeviceSize.med_small) ? 48f / 16 : (deviceSize == enumDeviceSize.small) ? 48f / 12 : 48f / 8;

        return f;
    }

    /**
     * True only for med_small and mini. ScaledImage uses a mismatch between device and artwork
     * here to choose the _3 files.
     */
    public boolean isBase3()
    {
        boolean z = false;
        if (this == enumDeviceSize.x4K) z=false;
        else if (this == enumDeviceSize.x2K) z=false;
        else if (this == enumDeviceSize.FullHD) z = false;
        else if (this == enumDeviceSize.HD) z=false;
        else if (this == enumDeviceSize.large) z=false;
        else if (this == enumDeviceSize.medium) z=false;
        else if (this == enumDeviceSize.med_small) z=true;
        else if (this == enumDeviceSize.small) z=false;
        else if (this == enumDeviceSize.mini) z=true;

        return  z;
    }

    // line width in pixels
    public int getLineWidth()
    {
        // Depends on this class, whereas getTzimtzumLineWidth uses the current device class.
        if (this == enumDeviceSize.x4K) return 4;
        else if (this == enumDeviceSize.x2K) return 4;
        else if (this == enumDeviceSize.FullHD) return 2;
        else if (this == enumDeviceSize.HD) return 3;
        else if (this == enumDeviceSize.large) return 2;
        else if (this == enumDeviceSize.medium) return 1;
        else if (this == enumDeviceSize.med_small) return 1;
        else if (this == enumDeviceSize.small) return 1;
        else if (this == enumDeviceSize.mini) return 1;
        else return 1;

    }

    /**
     * Index passed to MathFontManager.getFont, from 10 for x4K down to 3 for small and mini.
     */
    public static int getMathFontNum(){
        int i;
        if (getInstance() == enumDeviceSize.x4K) i=10;
        else if (getInstance() == enumDeviceSize.x2K) i=9;
        else if (getInstance() == enumDeviceSize.HD) i=8;
        else if (getInstance() == enumDeviceSize.FullHD) i=7;
        else if (getInstance() == large || getInstance() == medium) i=6;
        else if (getInstance() == med_small) i=5;
        else if (getInstance() == small) i=3;
        else i= 3;
        return i;
    }

    public static FontHolder getTipFont()
    {
        // Checks run from the largest class down, and anything not listed gets font 2.
        return getInstance() == x4K ? MathFontManager.getFont(5) : (getInstance() == HD || getInstance() == FullHD || getInstance() == x2K)? MathFontManager.getFont(4):
                getInstance() == large ? MathFontManager.getFont(3) : getInstance() == medium ? MathFontManager.getFont(3) :
                        (getInstance() == med_small) ? MathFontManager.getFont(2) :
                                (getInstance() == small) ? MathFontManager.getFont(2) : MathFontManager.getFont(2);
    }

    /**
     * If the bundled TrueType font cannot be created, it falls back to the math font one index
     * below the device's number. Either way the font is then resized per class, from 100 for x4K
     * to 12 for mini, always bold.
     */
    public static FontHolder getCreditsFont()
    {
        FontHolder ttf;
        try {
            ttf = FontHolder.createTrueTypeFont("Open Sans", "OpenSans-Bold.ttf");
            ttf = ttf.derive(FontHolder.getDefaultHeight(), true);
        } catch (Exception ex) {
            ttf = MathFontManager.getFont(getMathFontNum() - 1);
        }

        return getInstance() == x4K ? ttf.derive(100, true) : (getInstance() == x2K ) ? ttf.derive(60,true) : getInstance() == HD ? ttf.derive(40,true) :
                getInstance() == FullHD ? ttf.derive(35,true) :
                getInstance() == large ? ttf.derive(35, true) : getInstance() == medium ? ttf.derive(30, true) : (getInstance() == med_small) ? ttf.derive(20, true) :(getInstance() == small) ? ttf.derive(15, true) : ttf.derive(12, true);
    }

    public static FontHolder getRobotoFont()
    {
        FontHolder ttf;
        // On a real iOS device the system font is used by name without a fallback. The simulator
        // takes the bundled Roboto path.
        if (Utils.isIOS() && !Utils.isInSimulator())
        {
            ttf = FontHolder.createTrueTypeFont("HelveticaNeue", null);
        } else
        {
            try
            {
                ttf = FontHolder.createTrueTypeFont("Roboto Regular", "Roboto-Regular.ttf");
                ttf = ttf.derive(FontHolder.getDefaultHeight(),true);
            } catch (Exception ex)
            {
                ttf = MathFontManager.getFont(getMathFontNum());
            }
        }

        return getInstance() == x4K ? ttf.derive(100, true) : (getInstance() == x2K ) ? ttf.derive(60,true) : getInstance() == HD ? ttf.derive(40,true) :
                getInstance() == FullHD ? ttf.derive(35,true) :
                getInstance() == large ? ttf.derive(35, true) : getInstance() == medium ? ttf.derive(30, true) : (getInstance() == med_small) ? ttf.derive(20, true) :(getInstance() == small) ? ttf.derive(15, true) : ttf.derive(12, true);
    }

    public static FontHolder getTutorialFont()
    {
        // Same size steps as the credits font, each scaled by 1.7 and truncated: medium gets
        // (int)(30*1.7) = 51. There is no fallback if the font file fails to load.
        float factor = 1.7f;
        FontHolder ttf;
        boolean isBold = true;

        ttf = FontHolder.createTrueTypeFont("Shadows Into Light Two", "ShadowsIntoLightTwo-Regular.ttf");
        ttf = ttf.derive(FontHolder.getDefaultHeight(),isBold);

        return getInstance() == x4K ? ttf.derive((int) (100*factor), isBold) : (getInstance() == x2K ) ? ttf.derive((int) (60*factor),isBold) : getInstance() == HD ? ttf.derive((int) (40*factor),isBold) :
                getInstance() == FullHD ? ttf.derive((int) (35*factor),isBold) :
                getInstance() == large ? ttf.derive((int) (35*factor), isBold) : getInstance() == medium ? ttf.derive((int) (30*factor), isBold) : (getInstance() == med_small) ? ttf.derive((int) (20*factor), isBold) :(getInstance() == small) ? ttf.derive((int) (15*factor), isBold) : ttf.derive((int) (12 * factor), isBold);
    }


    public static FontHolder getQuestionTextFont()
    {
        try
        {
            // Hebrew gets a bundled handwriting font sized per class. Other languages take a theme
            // font. Only an IOException falls back to the default font.
            if (Language.getCurrent() == Language.Hebrew)
             {
                 FontHolder ttf;
                ttf = FontHolder.createTrueTypeFont("Guttman Yad-Brush", "GuttmanYadBrush.ttf");
                ttf = ttf.derive(FontHolder.getDefaultHeight(),false);

                if (getInstance() == x4K) questionTextFont = ttf.derive(100, true);
                else if (getInstance() == x2K) questionTextFont = ttf.derive(60, true);
                else if (getInstance() == HD) questionTextFont = ttf.derive(40, true);
                else if (getInstance() == FullHD) questionTextFont = ttf.derive(35, true);
                else if (getInstance() == large) questionTextFont = ttf.derive(35, true);
                else if (getInstance() == medium) questionTextFont = ttf.derive(30, true);
                else if (getInstance() == med_small) questionTextFont = ttf.derive(20, true);
                else if (getInstance() == small) questionTextFont = ttf.derive(15, true);
                else questionTextFont = ttf.derive(12, true);
            }
            else
            {
                questionTextFont = FontHolder.createThemeFont("QuestionTextFont");
            }
        } catch (IOException ex)
        {
            PadLogger.warning(ex);
            questionTextFont = FontHolder.getDefaultFont();
        }

        return questionTextFont;
    }

    public static FontHolder getMathPackageFont()
    {
        // Cached after the first call, so a later change of language or device class does not
        // refresh it.
        if (mathPackageFont != null) return mathPackageFont;
        if (!Utils.useStyle) {
            if (Language.getCurrent() == Language.Hebrew) {
                FontHolder ttf;
                ttf = FontHolder.createTrueTypeFont("Guttman Yad-Brush", "GuttmanYadBrush.ttf");
                ttf = ttf.derive(FontHolder.getDefaultHeight(),true);

                if (getInstance() == x4K) mathPackageFont = ttf.derive(90, false);
                else if (getInstance() == x2K) mathPackageFont = ttf.derive(50, false);
                else if (getInstance() == HD) mathPackageFont = ttf.derive(35,false);
                else if (getInstance() == FullHD) mathPackageFont = ttf.derive(30,false);
                else if (getInstance() == large) mathPackageFont = ttf.derive(30,false);
                else if (getInstance() == medium) mathPackageFont = ttf.derive(25, false);
                else if (getInstance() == med_small) mathPackageFont = ttf.derive(17,false);
                else if (getInstance() == small) mathPackageFont = ttf.derive(12, false);
                else mathPackageFont = ttf.derive(9, false);
            } else {
                // Two font indices below the device's math font, keeping its height but made bold.
                mathPackageFont = MathFontManager.getFont(getMathFontNum() - 2);
                mathPackageFont = mathPackageFont.derive(mathPackageFont.getHeight(),true);
            }
        } else {
            // With Utils.useStyle set, the Roboto font and its sizes are used instead.
            mathPackageFont = getRobotoFont();
        }
        return mathPackageFont;
    }

    public static int getEquationMargines()
    {
        return getInstance() == x4K ? 25 : (getInstance() == x2K ) ? 15 : getInstance() == HD ? 14 : getInstance() == FullHD ? 12 :
                getInstance() ==  large ? 11 : getInstance() == medium ? 10 :
                        (getInstance() == med_small) ? 8 : (getInstance() == small) ? 6 : 5 ;
    }

    public static int getTzimtzumLineWidth()
    {
        // Steps are 4 for x4K, 3 for HD and x2K, 2 for FullHD through med_small, and 1 otherwise.
        return getInstance() == x4K ? 4 : (getInstance() == HD || getInstance() == x2K) ? 3 : (getInstance() == FullHD || getInstance() == large || getInstance() == medium || getInstance() == med_small) ? 2 : (getInstance() == small) ? 1 : 1 ;
    }


    public static FontHolder getLabelFont()
    {
        return getInstance() == x4K ? MathFontManager.getFont(6) : (getInstance() == HD || getInstance() == x2K) ? MathFontManager.getFont(6) :
                getInstance() == FullHD ? MathFontManager.getFont(5) :
                getInstance() == large ? MathFontManager.getFont(5) : getInstance() == medium ? MathFontManager.getFont(4) :
                        (getInstance() == med_small) ? MathFontManager.getFont(4) : (getInstance() == small) ? MathFontManager.getFont(3) : MathFontManager.getFont(3) ;
    }

    @Override
    public String toString() {
        return name;
    }



/**
 * Return the size of the stars. it depend on the screen size
 * @return star size
 */
    public  int getStarSize() {
        // Reads the current device class, not this instance, so any constant returns the same
        // size.
        return getInstance() == x4K ? 256 : (getInstance() == x2K || getInstance() == HD) ? 128 : (getInstance() == FullHD) ? 64 :
                        (getInstance() ==  large) ? 64 : (getInstance() == medium) ? 64 :
                                (getInstance() == med_small) ? 32 : (getInstance() == small) ? 32 : 24 ;
    }

    ///  converts a pixel count at image scale to the current device scale
    public static int pixelsOnDevice(int pixels)
    {
        // Divides by the current device's image factor: 100 pixels on a medium device (factor 2)
        // gives 50, and on FullHD (1.25) gives 80.
        return (int) (pixels / enumDeviceSize.getGlobalImageFactor());
    }


    //region propotion functions

    public enumDeviceSize getOneSmaller()
    {
        // Finds this constant's position in values, then steps one place down. mini returns itself
        // because the index is clamped at 0.
        int ind = 0;
        for (int i=0;  i < values.size(); i++)
        {
            if (values.get(i) == this)
            {
                ind=i;
                break;
            }
        }

        if (ind > 0) ind--;

        return values.get(ind);
    }

    public enumDeviceSize getOneLarger()
    {
        int ind = 0;
        for (int i=0;  i < values.size(); i++)
        {
            if (values.get(i) == this)
            {
                ind=i;
                break;
            }
        }

        // Clamped at the last entry, so x4K.getOneLarger() returns x4K.
        if (ind < values.size()-1) ind++;

        return values.get(ind);
    }

    //endregion
}
