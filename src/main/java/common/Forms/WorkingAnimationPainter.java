/*
 * Paints a frame animation whose current image is chosen by the time elapsed since start(). A
 * StoryBoard joins several arrays of image paths into one timeline. setStoryboard picks one of the
 * prebuilt boards, cycling through variants with a counter shared by all painters, and sets the
 * repeat and fade flags. drawFrame scales the current frame to fit the rectangle, applies fade
 * alpha, centres the frame over a dark box and can draw a localized caption below it. storyBoard
 * starts null, so setStoryboard must run before any painting or finish check. start() sets the
 * time origin.
 */
package common.Forms;

import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Painter;
import com.codename1.ui.geom.Rectangle;

import common.Credits.BalanceManager;
import common.Display.Language;
import common.Display.MathFontManager;
import common.Display.Scaleable.enumDeviceSize;
import common.Engine.Solver.Reason;
import common.Engine.Solver.SolverLocalizer;
import common.Management.TargetsManager;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.Utilities.TestGroupsManager;
import common.Utilities.Utils;

public class WorkingAnimationPainter implements Painter
{
        /**
         * Static, so every painter advances the same counter. Each happy or endless-work selection
         * increments it before picking a board.
         */
        static int movie = 0;
        public static int getFrameDelay()
        {
          boolean fast = TargetsManager.getInstance().useFastAnimation();
          // Frame length in ms. With ads shown by default and infinite credits it is 50 or 64,
          // otherwise 80 or 100. At 100 ms, the 500 ms fade spans 5 frames.
          return TestGroupsManager.showAdsByDefault() && BalanceManager.isInifiniteCredits() ? (fast ? 50 : 64) : (fast ? 80 : 100);
        }
        long startTime;
        boolean autoRepeat = false;
        boolean fadeIn = false;
        boolean fadeOut = false;
        /**
         * Used in ms for both fade-in and fade-out.
         */
        final int fadeOutTime = 500;
        boolean showText = true;

        public WorkingAnimationPainter(boolean showText)
        {
            this.showText = showText;
            // The frame arrays are field initializers, which run before the constructor body, so
            // they are already filled here.
            workingEnlessly1 = new StoryBoard(new String[][]{this.writeFrames});
            workingEnlessly2 = new StoryBoard(new String[][]{this.glassesFrames ,this.writeFrames });        
            workingEnlessly3 = new StoryBoard(new String[][]{this.glassesFrames ,this.writeFrames,this.writeFrames });
            happy1 = new StoryBoard(new String[][]{this.glassesFrames ,this.writeFrames,this.happyFrames });
            happy2 = new StoryBoard(new String[][]{this.writeFrames ,this.writeFrames,this.writeFrames,this.happyFrames });
            happy3 = new StoryBoard(new String[][]{this.glassesFrames ,this.writeFrames,this.secondHappyFrames });
            happy4 = new StoryBoard(new String[][]{this.writeFrames ,this.writeFrames,this.writeFrames,this.secondHappyFrames });
            happy5 = new StoryBoard(new String[][]{this.glassesFrames ,this.writeFrames,this.thirdHappyFrames });
            happy6 = new StoryBoard(new String[][]{this.writeFrames ,this.writeFrames,this.writeFrames,this.thirdHappyFrames });
            sad = new StoryBoard(new String[][]{this.writeFrames ,this.writeFrames,this.throwingPaperFrames });
            thumbsUp = new StoryBoard(new String[][]{this.writeFrames ,this.happyFrames });
        }
            
        /**
         * For example, 350 ms after start at 100 ms per frame gives index 3. The delay is read
         * again on every call, so a change in it moves the index.
         */
        private int getAnimationFrameIndex()
        {
            // Decide what image to show according to current time.
            return (int) ((System.currentTimeMillis() - startTime)/getFrameDelay());
        }
        public Image getAnimationFrame()
        {
            
            return storyBoard.getAnimationFrame(getAnimationFrameIndex(), autoRepeat);
        }
        /**
         * A repeating board never finishes. With fade-out, completion waits extra fade frames: the
         * sad board has 4+4+12 = 20 frames, so at 100 ms it finishes at index 25.
         */
        public boolean isAnimationFinished()
        {      
            if(autoRepeat)
                return false;
            int frameInd = getAnimationFrameIndex();
            boolean finished = true;
            if(!fadeOut)
            {
                if(frameInd < storyBoard.getDuration())
                {
                    finished = false;
                }
            }
            else //need to wait fading out to be finished.
            {
                if(frameInd < (storyBoard.getDuration() +  fadeOutTime/getFrameDelay()))
                    finished = false;
            }
            return finished;
        }
        public void paint(Graphics g, Rectangle rect){
           drawFrame(g, rect, true);
       }
        public void drawFrame(Graphics g, Rectangle rect,boolean drawStr){
            // The graphics state is pushed here and popped at the end, so changes made while
            // drawing do not persist.
            GraphicsHolder gh = new GraphicsHolder(g);
            Utils.pushState(gh);
            int frameIndex = getAnimationFrameIndex();
            Image frame = storyBoard.getAnimationFrame(frameIndex,autoRepeat);
            if(frame != null)
            {
                // Draw the image...
                float factor = enumDeviceSize.medium.getDeviceImageFactor()/enumDeviceSize.getGlobalImageFactor();
                int w = (int) (factor*frame.getWidth());
                int h = (int) (factor*frame.getHeight());

                // Shrinks the image and keeps its aspect ratio. For example, a 200x100 frame in a
                // 100x100 rect has a width ratio of 0.5 against a height ratio of 1.0, so the
                // factor halves and the frame draws at 100x50.
                if(rect.getSize().getWidth() < w || rect.getSize().getHeight() <h)
                {
                    // Shrink the animation to match the assigned space.
                    if(((float)rect.getSize().getWidth())/w <  ((float)rect.getSize().getHeight())/h)
                    {                       
                        //width constraint is more restricted.
                        factor = factor * (((float)rect.getSize().getWidth())/w);
                        w = (int) (factor*frame.getWidth());
                        h = (int) (factor*frame.getHeight());
                    }
                    else //height constraint is more restricted.
                    {
                        factor = factor * (((float)rect.getSize().getHeight())/h);
                        w = (int) (factor*frame.getWidth());
                        h = (int) (factor*frame.getHeight());    
                    }
                }
                int orgAlpha = g.getAlpha();
                boolean alphaChanged=false;
                int frameDelay = getFrameDelay();
                
                // Fade-in over the first fadeOutTime/frameDelay frames. At 100 ms that is 5
                // frames, and index 2 gives alpha 255*2/5 = 102.
                if(fadeIn && frameIndex < fadeOutTime/frameDelay)
                {                   
                    int alpha = (255*frameIndex)/(fadeOutTime/frameDelay);
                    if(alpha < 0)
                        alpha = 0;
                    if(alpha >255)
                        alpha = 255;                    
                    g.setAlpha(alpha);
                    alphaChanged = true;
                }
                else if (fadeOut && frameIndex>storyBoard.getDuration())
                {
                    alphaChanged = true;
                    int decayTime = fadeOutTime/frameDelay;
                    int alpha = (255*(decayTime- frameIndex + storyBoard.getDuration()))/decayTime;                    
                    if(alpha < 0)
                        alpha = 0;
                    if(alpha > 255)
                        alpha = 255;
                    g.setAlpha(alpha);
                }
              
                int picX;
                int picY;               
                // A near-black box is drawn at the same spot and size as the image, under it.
                g.setColor(0x060606);
                g.fillRect(rect.getX()+rect.getSize().getWidth()/2 - w/2, 
                           rect.getY()+rect.getSize().getHeight()/2 - h/2,
                           w, h);
                picX = rect.getX()+rect.getSize().getWidth()/2 - w/2;
                picY = rect.getY()+rect.getSize().getHeight()/2 - h/2;
                g.drawImage(frame, picX,picY,w,h);
                if(alphaChanged)
                {
                    // Alpha is restored only when a fade changed it, so later drawing is
                    // unaffected.
                    g.setAlpha(orgAlpha);
                }
            }
            if(showText)
            {
               // The caption uses the math font, or the question-text font when the language is
               // Hebrew.
               Font font = MathFontManager.getFont(enumDeviceSize.getMathFontNum()).font;
                if(Language.getCurrent()==Language.Hebrew)
                {
                  font = enumDeviceSize.getQuestionTextFont().font;        
                }
   
               g.setFont(font);
           int textH = (int) (font.getHeight() * 1.5f); //height of the text box
           // The caption box is 1.5 font heights tall and sits 10 px above the bottom of the rect.
           int textY = rect.getY()  + rect.getSize().getHeight() - textH - 10;
          
           Reason reason = SolverLocalizer.getGeeksAtWork();                                  
                   
           int stringWidth = font.stringWidth(reason.toString());
           g.setColor(0);
           // A black strip as wide as the caption is filled before the green text is drawn at the
           // same left edge and top.
           g.fillRect(rect.getX() + rect.getSize().getWidth()/2 - stringWidth/2,textY,stringWidth,textH);
           g.setColor(0xA2DD4F);
                   g.drawString(reason.toString(), rect.getX() + rect.getSize().getWidth()/2 - stringWidth/2, textY);
            }
            Utils.popState(gh);
        }
        
        StoryBoard storyBoard = null;

        String[] glassesFrames = new String[]{"/glasses1.png",
            "/glasses2.png",
            "/glasses3.png",
            "/glasses4.png",                
            "/glasses5.png",
            "/glasses6.png",                
            "/glasses7.png",                
            "/glasses8.png",                
            "/glasses9.png",                
            "/glasses10.png",                
            "/glasses11.png",                
            "/glasses12.png",
            "/glasses13.png",
            "/glasses14.png"                
        };
                
        String[] writeFrames = new String[]{"/write1.png","/write2.png","/write3.png","/write4.png"};
        String[] throwingPaperFrames = new String[]{"/throwingpaper1.png","/throwingpaper2.png","/throwingpaper3.png","/throwingpaper4.png","/throwingpaper5.png","/throwingpaper6.png","/throwingpaper7.png","/throwingpaper8.png","/throwingpaper9.png","/throwingpaper10.png","/throwingpaper11.png","/throwingpaper12.png"};
        String[] happyFrames = new String[]{"/happy1.png","/happy2.png","/happy3.png","/happy4.png"};
        String[] secondHappyFrames = new String[]{"/secondhappy1.png","/secondhappy2.png","/secondhappy3.png"};
        /**
         * Some paths repeat so that those images stay on screen for extra frames.
         */
        String[] thirdHappyFrames = new String[]{"/thirdhappy1.png","/thirdhappy2.png","/thirdhappy3.png","/thirdhappy4.png",
            "/thirdhappy5.png",
            "/thirdhappy5.png",
            "/thirdhappy4.png",
            "/thirdhappy4.png",
            "/thirdhappy5.png"
        };
        
        StoryBoard workingEnlessly1;
        StoryBoard workingEnlessly2;
        StoryBoard workingEnlessly3;
        StoryBoard happy1;
        StoryBoard happy2;
        StoryBoard happy3;
        StoryBoard happy4;
        StoryBoard happy5;
        StoryBoard happy6;
        StoryBoard sad;
        StoryBoard thumbsUp;

        /**
         * Treats its sequences as one continuous list of frames whose length is the sum of the
         * sequence lengths.
         */
        class StoryBoard
        {
            private int totalFrames = 0;
            private String[][] sequences = null;
            public StoryBoard(String[][] sequences)
            {
                this.sequences = sequences;
                this.totalFrames = 0;
                for(int i=0; i < sequences.length;i++)
                {
                    totalFrames +=sequences[i].length;

                }
            }
            public Image getAnimationFrame(int frameIndex, boolean repeat)
            {
               Image image = null;
    
               // Past the end, a repeating board wraps by modulo and a non-repeating one holds its
               // last image. With totalFrames 4 and repeat on, index 9 maps to 1. An index equal
               // to totalFrames falls through to the loop, which returns the last image.
               if(frameIndex > totalFrames)
               {
                    if(repeat)
                        frameIndex = (int)(frameIndex%totalFrames);
                    else
                        return Utils.loadImage(sequences[sequences.length -1][sequences[sequences.length- 1].length-1]).image;
               }

               int total = 0;
               int s=0;
               boolean finished = false;

               // total counts the frames in the sequences before s. For happy1 (14, 4 and 4
               // frames), index 16 skips the 14 glasses frames and loads write frame 2.
               while(!finished)
               {
                    if(sequences[s].length >  frameIndex - total)
                    {
                        try
                        {
                            // A failed load leaves image null, so drawFrame skips the picture but
                            // can still draw the caption.
                            image =  Utils.loadImage(sequences[s][frameIndex-total]).image;
                        }
                        catch(Exception e)
                        {

                        }

                        finished = true;
                    }
                    else if(s == sequences.length -1 && (sequences[s].length == frameIndex - total|| !repeat)) //Finished showing all content, freeze on the last frame.
                    {
                         return(Utils.loadImage(sequences[s][sequences[s].length-1]).image);
                    }
                    else
                    {
                         total +=sequences[s].length;
                            s++;
                         if(s >= sequences.length && repeat)
                         {
                             s = s%sequences.length;
                         }
                     }
               }
              return image;
            }

            public int getDuration()
            {
                return totalFrames;
            }
        }

        /**
         * Resets fades and repeat. A sad result always uses the sad board. A happy result
         * increments the counter first, so when the counter is at 0 the next pick is happy2.
         */
        public void setStoryboard(boolean isHappy)
        {
            autoRepeat = false;
            fadeIn=fadeOut= false;

            if(!isHappy)
                storyBoard = sad;

            else
            { 
                movie++;
                if(movie%6 == 0)
                {
                  storyBoard = happy1;
                }
                else if(movie%6 == 1)
                {
                  storyBoard = happy2;
                }
                else if(movie%6 == 2)
                {
                  storyBoard = happy3;
                }
                else if(movie%6 == 3)
                {
                    storyBoard = happy4;
                }
                else if(movie%6 == 4)
                {
                    storyBoard = happy5;
                }
                else
                {
                    storyBoard = happy6;
                }
           }
        
        }
        /**
         * For a value not matched below, the previous board stays, but the fade and repeat flags
         * are still replaced.
         */
        public void setStoryboard(enumAnimation animation, boolean fadeIn, boolean fadeOut,int duration)
        {
            this.fadeIn = fadeIn;
            this.fadeOut = fadeOut;
            autoRepeat = false;
            if(animation == enumAnimation.Fail)
            {
                storyBoard = sad;
            }
            else if(animation == enumAnimation.ThumbsUp)
            {
               storyBoard = thumbsUp;
            }
            else if(animation == enumAnimation.EndlessWork)
            {
            
                movie++;
                autoRepeat = true;
              
               // Endless work repeats and rotates among three boards, chosen by the counter modulo
               // 3.
               if(movie%3 == 0)
               {
                 storyBoard = workingEnlessly1;
               }
               if(movie%3 == 1)
               {
                 storyBoard = workingEnlessly2;
               }
               if(movie%3 == 2)
               {
                 storyBoard = workingEnlessly3;
               }
            }    
        }
        /**
         * Call after choosing a board so that playback starts at frame 0 and fades are timed from
         * now.
         */
        public void start()
        {
            startTime = System.currentTimeMillis();
        }
        public long getStartTime()
        {
            return startTime;
        }
}
