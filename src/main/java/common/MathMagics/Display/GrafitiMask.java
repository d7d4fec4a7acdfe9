/*
 * Builds an alpha mask that reveals an image in diagonal stripes over time. Each stripe is
 * brushWidth*sqrt2 wide, indexed by (x+y). The constructor computes when each stripe finishes, and
 * updateToTime then sets the alpha of every pixel for a given elapsed time.
 */
package common.MathMagics.Display;

import com.codename1.ui.Image;
import com.codename1.ui.RGBImage;

class GrafitiMask {
    long[] stripeTimes;
    int brushWidth;
    long speed;
    RGBImage maskImage;
    int[] maskArr;

    public GrafitiMask(Image image, int brushWidth, long speed) {
        this.brushWidth = brushWidth;
        this.speed = speed;
        maskImage = new RGBImage(new int[image.getWidth() * image.getHeight()], image.getWidth(), image.getHeight());
        maskArr = maskImage.getRGB();
        setupStripTimes();
    }

    private void setupStripTimes() {
        int width = maskImage.getWidth();
        int height = maskImage.getHeight();
        double sqrt2 = Math.sqrt(2.0);
        int brushWidthSqrt2 = (int) (brushWidth * sqrt2);
        // A pixel belongs to stripe (x+y)/brushWidthSqrt2, so this counts the whole stripes. For
        // example, a 100x50 image with brush 10 gives 150/14 = 10.
        int numWholeStripes = (width + height) / brushWidthSqrt2;
        stripeTimes = new long[numWholeStripes];

        //work in milli sec
        long timePerBW = brushWidth * 1000 / speed; //time in milli sec to paint one stripe
        int growingInd = Math.min(width, height) / brushWidth;
        int shrinkingInd = Math.max(width, height) / brushWidth;
        int i;
        //time until a stripe is painted:
        for (i = 0; i < growingInd; i++)
        {
            // The first stripes take longer as they grow: 1, 2, 3 times timePerBW.
            stripeTimes[i] = (i + 1) * timePerBW;
        }
        for (i = growingInd; i < shrinkingInd && i < numWholeStripes; i++)
        {
            stripeTimes[i] = growingInd * timePerBW;
        }
        for (i = shrinkingInd; i < numWholeStripes; i++)
        {
            stripeTimes[i] = numWholeStripes - i;
        }
        //comulative sum:
        long cumsum = 0;
        // After the running sum, each entry is the elapsed time at which that stripe is finished.
        for (i = 0; i < stripeTimes.length; i++)
        {
            cumsum += stripeTimes[i];
            stripeTimes[i] = cumsum;
        }
    }

    //paints on mask depending on the elapsed time
    public void updateToTime(long time) {
        int width = maskImage.getWidth();
        int height = maskImage.getHeight();
        double sqrt2 = Math.sqrt(2.0);
        int brushWidthSqrt2 = (int) (brushWidth * sqrt2);
        //find stripe based on time:
        int stripeInd = 0;
        for (int i = 0; i < stripeTimes.length; i++)
        {
            // The last stripe whose finish time has passed becomes current, and it stays 0 when
            // none has.
            if (time > stripeTimes[i])
            {
                stripeInd = i;
            }
        }
        int pos = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int stripe = (x + y) / brushWidthSqrt2;
                if (stripe < stripeInd){
                    // Stripes before the current one are set fully opaque while their RGB bits are
                    // kept, later stripes have alpha cleared, and the current stripe is left
                    // unchanged.
                    maskArr[pos] = maskArr[pos] | 0xFF000000;
                } else if (stripe == stripeInd) {
                    
                } else {
                    maskArr[pos] = maskArr[pos] & 0x00FFFFFF;
                }
                pos++;
            }
        }
        
    }
}
