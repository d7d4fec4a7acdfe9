/*
 * Collects static helpers used across the app: device identity and platform checks, string
 * escaping, splitting and hex conversion, number formatting and rounding, cursor-position scanning
 * of formula text, image loading with a path-keyed cache, and drawing and component-state helpers
 * for Codename One UI. Most methods stand alone, but some share static state. imageCache is filled
 * by loadImage, read by loadDBImage and emptied by clearImageChache. udidCache holds the device ID
 * once getUDID computes it. gStates is a stack that pushState and popState must use in matched
 * pairs around drawing code. The cursor helpers take cursorPos as the index just past the
 * character of interest, so position p looks at text.charAt(p-1).
 */
package common.Utilities;

import com.codename1.io.FileSystemStorage;
import com.codename1.io.Storage;
import com.codename1.ui.Component;
import com.codename1.ui.Container;
import com.codename1.ui.Display;
import com.codename1.ui.EncodedImage;
import com.codename1.ui.Font;
import com.codename1.ui.Graphics;
import com.codename1.ui.Image;
import com.codename1.ui.Label;
import com.codename1.ui.Stroke;
import com.codename1.ui.TextArea;
import com.codename1.ui.geom.Dimension;
import com.codename1.ui.geom.GeneralPath;
import com.codename1.ui.geom.Rectangle;
import com.codename1.ui.plaf.Style;
import com.codename1.ui.plaf.UIManager;
import com.codename1.ui.util.ImageIO;
import com.codename1.ui.util.Resources;
import com.codename1.util.MathUtil;

import common.Database.PadLogger;
import common.Database.UUID;
import common.Display.AppSkin;
import common.Display.MathFontManager;
import common.Display.Point;
import common.MathDisplay.AbsGraphics.FontHolder;
import common.MathDisplay.AbsGraphics.GraphicsHolder;
import common.MathDisplay.AbsGraphics.ImageHolder;
import common.MathNodes.INode;
import common.MathNodes.MathSettings;
import common.MathNodes.NumType;
import common.XML.MiniXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class Utils {
	public static boolean useStyle=false;
	
	//Prefix prepended to generated device IDs
	public static String udidPrefix="";
	/**
	 * Holds the device ID after the first non-simulator call to getUDID, so later calls return the
	 * same value without querying the platform or storage again.
	 */
	private static String udidCache=null;
    public static boolean isDebug() {
    	return false;
    }
	/**
	 * Resolves a device ID and caches it. In the simulator it returns udidPrefix plus "Simulator"
	 * without caching. On Android it tries the platform UDID, then a previously stored "deviceID",
	 * then the MSISDN, then the "androidId" property, and finally a random UUID. Any value found
	 * past the stored one is written back under "deviceID" so it survives restarts. Other
	 * platforms use the platform UDID with the prefix.
	 */
	public static String getUDID() {
		if(udidCache!=null)
			return udidCache;
		if(isInSimulator())
		{
			return udidPrefix+"Simulator";
		}
		if(Utils.isAndroid())
		{
			String str=Display.getInstance().getUdid();
			// The Android fallback chain starts only when the platform gives no usable UDID.
			if(str==null || str.trim().length()<=0) {
				Object obj=Storage.getInstance().readObject("deviceID");
				str=obj==null?null:obj.toString();
				if(str==null || str.length()==0) {
					str=Display.getInstance().getMsisdn();
					if(str==null || str.trim().length()==0) {
						// A random UUID is passed as the property default, so str is blank here
						// only if the property exists but is empty.
						str=Display.getInstance().getProperty("androidId", UUID.randomUUID().toString());
						if(str==null || str.trim().length()<=0)
							udidCache=udidPrefix+UUID.randomUUID().toString();
						else
							udidCache=udidPrefix+str;
					} else
						udidCache=udidPrefix+str;
					// The stored value already carries udidPrefix, which is why a value read back
					// from storage is used without adding the prefix again.
					Storage.getInstance().writeObject("deviceID", udidCache);
				}
				else
					udidCache=str;
			}
			else
				udidCache=udidPrefix+str;
			return udidCache;
		}
    	udidCache=udidPrefix+Display.getInstance().getUdid();
		return udidCache;
	}
    public static String GetNextID() {
    	return UUID.randomUUID().toString();
	}
    /**
     * Treats any display wider than 1500 pixels as high density; height is not considered.
     */
    public static boolean isHD() {
    	return Display.getInstance().getDisplayWidth()>1500;
    }
    public static boolean isInSimulator() {
    	// getUDID, clearImageChache and loadDBImage all branch on this check.
    	return Display.getInstance().getProperty("OS", null).compareTo("SE")==0;
    }
    
    /**
     * Reverses the string for right-to-left display, then swaps each parenthesis so pairs still
     * face the right way, using '#' as a temporary marker. For example "f(x)" reverses to ")x(f"
     * and comes back as "(x)f".
     */
    public static String toHebString(String str) {
    	StringBuffer sb=new StringBuffer(str).reverse();
    	return replace(replace(replace(sb.toString(),"(","#"),")","("),"#",")");
    }
    
    /**
     * Replaces the three control characters with text tags so the value fits on one line;
     * unsafeString maps the same tags back.
     */
    public static String safeString(String str) {
    	return replace(replace(replace(str,"\n","<newline>"),"\r","<linefeed>"),"\b","<backspace>");
    }
    public static String unsafeString(String str) {
    	return replace(replace(replace(str,"<newline>","\n"),"<linefeed>","\r"),"<backspace>","\b");
    }
    
    /**
     * Vector.copyInto throws if an element is not a Point, so callers must pass a vector holding
     * only Points; an empty vector gives an empty array.
     */
    public static Point[] toPointsArray(Vector v) {
    	Point[] res= new Point[v.size()];
    	v.copyInto(res);
    	return res;
    }
    /**
     * Same contract as toPointsArray, for INode elements.
     */
    public static INode[] toNodeArray(Vector v) {
    	INode[] res= new INode[v.size()];
    	v.copyInto(res);
    	return res;
    }
    
    public static String[] split(String str,String delimiter) {
    	return MiniXmlParser.split(str, delimiter);
    }
    public static String[] split(String str,String[] delimiters) {
    	
    	return MiniXmlParser.split(str, delimiters);
    }
    public static String[] split(String str,char[] delimiters) {
    	return MiniXmlParser.split(str, delimiters);
    }
    /**
     * Joins words with the delimiter. A null array gives null and an empty one gives "". Null
     * entries add no text but still get their delimiters, so {"a", null, "b"} with "," gives
     * "a,,b". A single null word gives "".
     */
    public static String concat(String[] words,String delimiter) {
    	String res=null;
    	
    	PadLogger.debug("inside concat, words="+(words==null?"null":words.length)+" delimiter="+delimiter);
    	if(words==null)
    		res=null;
    	else if(words.length==0)
    		res="";
    	else if(words.length==1)
    	{
    		if(words[0]==null)
    		{
    			res="";
    			PadLogger.debug("returning ''");
    		}
    		else
    		{
    			PadLogger.debug("returning '"+words[0]+"'");
    			res=words[0];
    		}
    	}
    	else {
    		StringBuilder sb=new StringBuilder();
    		for(int i=0;i<words.length;i++) {
    			if(i>0)
    			{
    				sb.append(delimiter);
    			}
    	    	if(words[i]!=null)
    	    	{
    	    		sb.append(words[i]);
    	    	}
    		}
    		res=sb.toString();
    		PadLogger.debug("returning '"+res+"'");
    	}
    	return res;
    }
    public static String replace(String str,String from,String to) {
    	return MiniXmlParser.replace(str, from, to);
    }
    public static String replace(String str,String from,String[] to) {
    	return MiniXmlParser.replace(str, from, to);
    }
    /**
     * Accepts only "True", "true", "T" and "t" as true; anything else, such as "TRUE" or "yes", is
     * false. str must not be null.
     */
    public static boolean parseBoolean(String str) {
    	return str.compareTo("True")==0 || str.compareTo("true")==0 || str.compareTo("T")==0 || str.compareTo("t")==0;
    }
    /**
     * Path-keyed cache of decoded images, shared by loadImage, which fills it, and loadDBImage,
     * which only reads it. clearImageChache replaces it with a new table.
     */
    static Hashtable<String, EncodedImage> imageCache=new Hashtable<String, EncodedImage>();
    
    /**
     * In the simulator, it writes one line per cached image to ImagesCache.txt in the app home
     * while emptying the table: pixel area, key, then width x height. Any error while writing is
     * ignored. On every platform the cache is then replaced by a new empty table.
     */
    public static void clearImageChache() {
    	if(isInSimulator()) {
    		    try {
	                OutputStream os = FileSystemStorage.getInstance().openOutputStream(FileSystemStorage.getInstance().getAppHomePath() + "ImagesCache.txt");
	                PrintStream stream=new PrintStream(os);
	                System.out.println("Image cache dump");
	                Iterator<Map.Entry<String, EncodedImage>> it = imageCache.entrySet().iterator();
	                while (it.hasNext()) {
	                    Map.Entry<String, EncodedImage> pair = it.next();
	                    int width=pair.getValue().getWidth();
	                    // Example: a 64x32 image cached as "/a.png" gives the line
	                    // "2048\t/a.png\t\t(64x32)".
	                    stream.println((pair.getValue().getHeight()*width)+"\t"+pair.getKey()+"\t\t("+pair.getValue().getWidth()+"x"+pair.getValue().getHeight()+")");
	                    it.remove(); // avoids a ConcurrentModificationException
	                }
	                os.flush();
	                os.close();
    		    } catch(Exception ex) {
    		    	
    		    }
    		}
    	
    	imageCache=new Hashtable<String, EncodedImage>();
    }
    public static ImageHolder loadImage(String path) {
    	return loadImage(path, true);
    }
	/**
	 * When path was loaded before, returns a new ImageHolder around the cached EncodedImage, so
	 * holders share one image. Otherwise it creates the image from the resource path, locks it,
	 * and stores it when keepInCache is true. A null path returns null; any exception is logged
	 * and returns null.
	 */
	public static ImageHolder loadImage(String path,boolean keepInCache) {
		if(path==null)
			return null;
	    try {
	    	if(imageCache.containsKey(path))
	    		return new ImageHolder(imageCache.get(path));
	    	EncodedImage image=EncodedImage.create(path);
	        if(image!=null)
	        	image.lock();
	        if(keepInCache!=false)
	        	imageCache.put(path, image);
	        return new ImageHolder(image);
	        
	    } catch (Exception ex) {
	       PadLogger.warning("Error loading image "+path);
	       PadLogger.warning(ex);
	       // A failed path is not kept in the cache, so later calls try it again.
	       imageCache.remove(path);
	       return null;
	    }
	  }
	
	/**
	 * Loads an image file by name from the file system. In the simulator filename is used as the
	 * full path; on devices it is taken relative to the app home. A hit in imageCache is returned,
	 * but images read here are not added to it. Empty or null names and any failure return null.
	 */
	public static Image loadDBImage(String filename) {
		if(filename==null || filename.length()==0)
			return null;
	    try {
			InputStream stream;
	    	
	    	if(imageCache.containsKey(filename))
	    		return imageCache.get(filename);
	    	if(isInSimulator()) {
	    		stream= FileSystemStorage.getInstance().openInputStream(filename);
	    	} else
	    		stream= FileSystemStorage.getInstance().openInputStream(FileSystemStorage.getInstance().getAppHomePath() + "/" + filename);
	    	return loadImage(stream);
	        
	    } catch (Exception ex) {
	       PadLogger.warning("Error loading DB image "+filename);
	       PadLogger.warning(ex);
	       return null;
	    }
	  }
	/**
	 * Wraps EncodedImage.create; any exception is logged and gives null. The stream is not closed
	 * here, so the caller still owns it.
	 */
	public static Image loadImage(InputStream stream)
	{
	    try {
	       EncodedImage image=EncodedImage.create(stream);
	       return image;
	    } catch (Exception ex) {
	       PadLogger.warning(ex);
	       return null;
	    }
	  }
	/**
	 * Rebuilds the image as a PNG-backed EncodedImage. It writes the image to a uniquely named
	 * temporary file in the app home, reads it back, then deletes the file. Returns null, after
	 * logging, when writing or reading fails.
	 */
	public static ImageHolder shrinkInMem(ImageHolder image)
	{
		String filename;
		Image res;
		final String filenameBase;
		// GetNextID gives a fresh UUID, so separate calls never share a temporary file name.
		filenameBase = "img_" + Utils.GetNextID()	+ ".png";
		filename = FileSystemStorage.getInstance().getAppHomePath() + "/" + filenameBase;
		
		try 
		{
			OutputStream os = FileSystemStorage.getInstance().openOutputStream(filename);
			ImageIO.getImageIO().save(image.image, os, ImageIO.FORMAT_PNG, 1);
            os.close();
		} catch (IOException e) {
			PadLogger.warning(e);
			return null;
		}
		try 
		{
            InputStream istream = FileSystemStorage.getInstance().openInputStream(filename);
				res=Utils.loadImage(istream);
				istream.close();
		} catch (IOException e) {
			PadLogger.warning(e);
			return null;
		}
		FileSystemStorage.getInstance().delete(filename);
		return new ImageHolder(res);
	}
	
    public static String saveToDisk(ImageHolder image,String filename) {
    	return saveToDisk(image.image,filename);
    }
    /**
     * Writes image as PNG under the app home and returns the full path written, or null after
     * logging an IOException.
     */
    public static String saveToDisk(Image image,String targetFileName) {
      String filename = FileSystemStorage.getInstance().getAppHomePath() + "/" + targetFileName;
    	
      if(filename.indexOf("null")>=0)
      {
                String path = FileSystemStorage.getInstance().getRoots()[0];
                filename = "file:///Users/sampleuser/" + targetFileName;
      }
      try 
		{
			OutputStream os = FileSystemStorage.getInstance().openOutputStream(filename);
			ImageIO.getImageIO().save(image, os, ImageIO.FORMAT_PNG, 1);
            os.flush();
            os.close();
		} catch (IOException e) {
			PadLogger.warning(e);
			filename=null;
		}
      
      return filename;
}
	/**
	 * Opens the layered "/theme" resource on each call and looks the font up by name. If the theme
	 * can't be opened, it falls back to a medium plain system font.
	 */
	public static Font getFontByName(String fontName)
	{
		try {
	        Resources theme = Resources.openLayered("/theme");
	        return theme.getFont(fontName);
	        
	    } catch (IOException ex) {
	       PadLogger.warning(ex);
	       return Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	    }
		
	}

    /**
     * Truncates toward zero rather than rounding: 1.239 gives 1.23 and -1.239 gives -1.23.
     */
    public static double round2digits(double value)
    {
    	return (int)(value*100)/100.0;
    }
    
    /**
     * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. 0 gives 0 because the sign is
     * applied to a zero magnitude.
     */
    public static int round(float value)
    {
    	return (value>0?1:-1)*( (int)(Math.abs(value)+0.5f) );
    }
    public static int round(double value)
    {
    	return (value>0?1:-1)*( (int)(Math.abs(value)+0.5) );
    }

    /**
     * Describes an elapsed time given in milliseconds. Buckets are checked in order on whole
     * seconds, minutes, hours and days, using integer division. For example, 3,000,000 ms is 3000
     * s, or 50 minutes, which gives "About an hour ago". 90,000,000 ms is 25 hours, giving
     * "Yesterday". From 7 days on, it prints the date that lies msDiff before now.
     */
    public static String formatTimeAgo(long msDiff)
    {
    	String s;
    	long diff=msDiff/1000;
    	if(diff<10)
    	{
    		s="A few seconds ago";
    	}
    	else if(diff<60)
    	{
    		s="Less than a minute ago";
    	}
    	else
    	{
    		long diffM=diff/60;
        	if(diffM<50)
        	{
        		// Here diff is at least 60, so diffM runs from 1 to 49; floor leaves the whole
        		// count unchanged.
        		s=Integer.toString((int)Math.floor(diffM))+" minutes ago";
        	}
        	else if(diffM<70)
        	{
        		s="About an hour ago";
        	}
        	else
        	{
        		if(diffM<120)
        			s="More than an hour ago";
        		else
        		{
        			long diffH=diffM/60;
        			if(diffH<24)
        			{
    	    			s=Integer.toString((int)Math.floor(diffH))+" hours ago";
        			}
        			else
        			{
        				if(diffH<48)
        				{
        	        		s="Yesterday";
        				}
        				else
        				{
        					long diffD;
        					diffD=diffH/24;
		        			if(diffD<7)
		        			{
			    	    		s=Integer.toString((int)Math.floor(diffD))+" days ago";
		        			}
		        			else {
		        				// Subtracting msDiff from the current time recovers the moment
		        				// being described, which Date.toString then formats.
		        				Date date=new Date();
		        				long modifyDate=new Date().getTime()-msDiff;
		        				date.setTime(modifyDate);
			            		s=date.toString();
		        			}

    					}
        			}
        		}
        	}
        	
    	}
    	return s;
    }

    
    /**
     * Draws three stars centered horizontally on xStar, filled by score in half-star steps. A
     * score of 0 gives three empty stars and 6 gives three full ones; odd scores add a half star.
     * Sizes 128, 64 and 32 use matching image sets, and any other size stretches the 64 set. A
     * score outside 0 to 6 draws nothing.
     */
    public static void drawScore3Stars(GraphicsHolder g, int score,int xStar,int yStar, int size) {
    	int imgAndGap;
    	int triStarWidth;
    	int imageSize=size;
    	int gap=8;
    	ImageHolder star,halfStar,emptyStar;
    	// The base layout is for 32-pixel stars: 32+8+32+8+32 = 112 wide, with 40 between star
    	// starts. Sizes 64 and 128 scale these by 2 and 4.
    	imgAndGap=40;
    	triStarWidth=80+32;
		
    	if(size==128) {
        	star=loadImage("/star128.png");
        	halfStar=loadImage("/star_half_left128.png");
        	emptyStar=loadImage("/star_empty128.png");
        	gap*=4;
        	triStarWidth*=4;
        	imgAndGap*=4;
    	}
    	else if(size==64) {
        	star=loadImage("/star64.png");
        	halfStar=loadImage("/star_half_left64.png");
        	emptyStar=loadImage("/star_empty64.png");
        	gap*=2;
        	triStarWidth*=2;
        	imgAndGap*=2;
    	} else {
	    	if(size==32) {
	        	star=loadImage("/star32.png");
	        	halfStar=loadImage("/star_half_left32.png");
	        	emptyStar=loadImage("/star_empty32.png");
	    	
	    	
	    	}
	    	else {
	        	star=loadImage("/star64.png");
	        	halfStar=loadImage("/star_half_left64.png");
	        	emptyStar=loadImage("/star_empty64.png");
	        	
	    		// For other sizes the gap scales with size/32. Example, size 48: factor 1.5, gap
	    		// 12, imgAndGap 60, triStarWidth 168.
	    		float factor=(float)size/32;
	    		imageSize=size;
	    		gap=round(gap*factor);
	    		imgAndGap=imageSize+gap;
	        	triStarWidth=imgAndGap*2+imageSize;
	    	}
    	}

    	// x1 is the left edge of the group, so with size 32 and xStar 100 the stars start at 44,
    	// 84 and 124.
    	int x1=xStar-triStarWidth/2;
    	int x2=x1+imgAndGap;
    	int x3=x2+imgAndGap;
    	switch(score) {
	    	
	    	case 0:
	    		g.drawImage(emptyStar,x1,yStar,imageSize,imageSize);
				g.drawImage(emptyStar,x2,yStar,imageSize,imageSize);
				g.drawImage(emptyStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 1:
	    		g.drawImage(halfStar,x1,yStar,imageSize,imageSize);
	    		g.drawImage(emptyStar,x2,yStar,imageSize,imageSize);
				g.drawImage(emptyStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 2:
	    		g.drawImage(star,x1,yStar,imageSize,imageSize);
	    		g.drawImage(emptyStar,x2,yStar,imageSize,imageSize);
				g.drawImage(emptyStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 3:
	    		g.drawImage(star,x1,yStar,imageSize,imageSize);
				g.drawImage(halfStar,x2,yStar,imageSize,imageSize);
	    		g.drawImage(emptyStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 4:
	    		g.drawImage(star,x1,yStar,imageSize,imageSize);
				g.drawImage(star,x2,yStar,imageSize,imageSize);
	    		g.drawImage(emptyStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 5:
	    		g.drawImage(star,x1,yStar,imageSize,imageSize);
				g.drawImage(star,x2,yStar,imageSize,imageSize);
				g.drawImage(halfStar,x3,yStar,imageSize,imageSize);
	    		break;
	    	case 6:
	    		g.drawImage(star,x1,yStar,imageSize,imageSize);
				g.drawImage(star,x2,yStar,imageSize,imageSize);
				g.drawImage(star,x3,yStar,imageSize,imageSize);
	    		break;
	    		
    	}
    	
    }
    
	/**
	 * Draws str in rect using the largest font at or below maxFontInd that fits the rect's width,
	 * stepping the index down one at a time through MathFontManager. Returns false, drawing
	 * nothing, if a parameter is null or even index 0 is too wide. The text is centered
	 * vertically. align picks CENTER, LEFT or RIGHT; any other value draws nothing but still
	 * returns true.
	 */
	public static boolean fitTextToRect(GraphicsHolder g, String str,int maxFontInd,int color,Rectangle rect,int align) {
		boolean result=false;
		if(g==null || str==null || rect==null)
			return result;
		FontHolder font= MathFontManager.getFont(maxFontInd);
		int fontInd=maxFontInd;
		int rectWidth=rect.getSize().getWidth();
		boolean done=false;
		while(!done)
		{
			if(font.stringWidth(str)>rectWidth)
			{
				if(--fontInd>=0)
					font= MathFontManager.getFont(fontInd);
				else
					return result;
			}
			else done=true;
		}

		int textWidth=(int)(font.stringWidth(str));
		// Vertical centering: for a rect at y 10 with height 40 and a 20-pixel-high font, text
		// starts at y 20.
		int yStart=rect.getY()+rect.getSize().getHeight()/2-font.getHeight()/2;
		g.setColor(color);
		g.setFont(font);
		
		if(align==Component.CENTER)
		{
			g.drawString(str, rect.getX()+rectWidth/2-textWidth/2, yStart);
		}
		else
			if(align==Component.LEFT)
				g.drawString(str, rect.getX(), yStart);
			else if(align==Component.RIGHT)
			{
				g.setFont(font);
				g.drawString(str, rect.getX()+rectWidth-textWidth, yStart);
			}
		return true;
	}
	
    /**
     * Word-wraps str for font into lines narrower than width. Text is cut at newlines, but only
     * when a newline appears after position 0. Each line is then cut at spaces under the same
     * condition. Words are joined greedily while the joined text stays strictly below width, and a
     * single word wider than width still gets its own line.
     */
    public static Vector<String> splitToLines(String str,Font font,int width) {
    	String[] lines=new String[]{str};
    	if(str.indexOf('\n')>0)
    		lines= split(str,"\n");
    	Vector<String> vLines=new Vector<String>();
    	for(int l=0;l<lines.length;l++) {
	    	String[] words= new String[]{lines[l]};
	    	if(lines[l].indexOf(" ")>0)
	    		words=split(lines[l]," ");
	    	for(int w=0;w<words.length;w++) {
	    		String strToDraw=words[w];
	    		// The inner loop advances w itself, so the outer loop resumes at the first word
	    		// that did not fit.
	    		while(w<words.length-1) {
	    			String txt=strToDraw+" "+words[w+1];
	    			int wordWidth=font.stringWidth(txt);
	    			if(wordWidth<width)
	    				strToDraw=txt;
	    			else
	    				break;
	    			
	    			w++;
	    		}
	    		vLines.add(strToDraw);
	    	}
    	}
    	return vLines;
    }
	public static Date createDate(int year,int month,int day)
	{
        Calendar c = Calendar.getInstance();
        // Calendar.DATE is 1-based, so day is used as is. MONTH is 0-based,
        // so month-1 is needed. Fields that are not set, such as the time of day, keep the current
        // values.
        c.set(Calendar.DATE, day);
        c.set(Calendar.MONTH, month-1);
        c.set(Calendar.YEAR, year);
        return c.getTime();
		
	}
	
	/**
	 * Encodes each char as two hex digits from its low byte, low nibble first, so 'A' (0x41) gives
	 * "14". decode reads the same order. Null gives null.
	 */
	public static String encode(String s) {
	      char[] digits = { 
	         '0', '1', '2', '3', '4', '5', '6', '7',
	         '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	      if (s == null) return null;
	      char[] data = new char[2*s.length()];
	      for (int i = 0; i < s.length(); i++) {
	         data[2*i]   = digits[(s.charAt(i) & 0x0f) >>> 0];
	         data[2*i+1] = digits[(s.charAt(i) & 0xf0) >>> 4];
	      }
	      return new String(data);
	}

	/**
	 * Reads hex digit pairs back into chars. The even position gives the low nibble and the odd
	 * one adds sixteen times the high nibble, so "14" gives 'A'. Only digits and uppercase A to F
	 * map to values.
	 */
	public static String decode(String str) {
		if(str==null)
			return null;
		char[] a = new char[str.length()/2];
		int val;
		for(int i=0;i<str.length();i++) {
			char ch = str.charAt(i);
			if(ch<='9' && ch>='0')
				val=ch-'0';
			else
				val=ch-'A'+10;
			if(i%2==0)
				a[i/2]=(char)val;
			else
				a[i/2]=(char)(a[i/2]+val*16);
		}
		return new String(a);
	}
	
	/**
	 * Uses a fixed three-decimal scale and only drops trailing zeros: format(1.25,3) gives "1.25".
	 * With digits below 3, the lower-order digits are cut off. The
	 * integer part "0" is dropped unless value is negative or MathSettings.drawZeroDot is set, so
	 * 0.5 gives ".5". Since res is never negative, its digits are always 0 to 9.
	 */
	public static String format(double value,int digits) 
	{
		String txt="";
		double val=value;
		// The sign is written first, and the rest of the method works on the magnitude.
		if(val<0) {
			txt+="-";
			val=-val;
		}
		double d=((Math.abs(val)*1000));
		// ival holds the value in rounded thousandths, so 2.5 gives 2500; ival/1000 is the integer
		// part and ival%1000 the fraction.
		int ival=(int)(round((float)d));
		int res=ival%1000;
		// Each requested digit below 3 drops one low-order decimal: format(2.75,1) has res 750,
		// which is cut to 7, giving "2.7".
		for(int i=digits;i<3;i++)
			res=res/10;
		if(value<0 || ival/1000!=0 || MathSettings.drawZeroDot)
			txt+=Integer.toString(ival/1000);
		if(res!=0) {
			String decDigits="";
			for(int i=0;i<digits;i++)
			{
				int digit=res%10;
				// Zeros are skipped until a nonzero digit is seen from the right, which removes
				// trailing zeros: res 250 with 3 digits yields "25".
				if(digit!=0 || decDigits.length()!=0)
					decDigits=digit+decDigits;
				res=res/10;

			}
			txt+="."+decDigits;
		}
		
		return txt;
	}
	
    /**
     * Exact, case-sensitive match against any non-null option; null or empty inputs give false.
     */
    public static boolean isOneOf(String str,String[] options) {
    	if(str==null || options==null || options.length==0)
    		return false;
    	for(int i=0;i<options.length;i++) {
    		if(options[i]!=null && str.compareTo(options[i])==0)
    				return true;
    	}
    	
    	return false;
    }
	   
    /**
     * True only for a single letter among x, y, z and t, in either case.
     */
    public static boolean isVar(String str) {
    	if(str==null || str.length()!=1)
    		return false;
    	return isOneOf(str, new String[] {"x","X","y","Y","z","Z","t","T"});
    	
    }
    
    
    /**
     * True only for a single ASCII digit.
     */
    public static boolean isDigit(String str) {
    	if(str==null || str.length()!=1)
    		return false;
    	return isOneOf(str, new String[] {"0","1","2","3","4","5","6","7","8","9"});
    	
    }
    
    
    
    /**
     * True when str ends right before cursorPos, as with text "ab+c", str "+" and cursorPos 3.
     * cursorPos must be greater than str.length(), so a match at the very start of text is not
     * reported, and it must not exceed text.length().
     */
    public static boolean isStringAt(String text,String str,int cursorPos) {
    	if(text==null || cursorPos<=str.length() || text.length()==0 || text.length()<cursorPos)
    		return false;
    		return text.substring(cursorPos-str.length(),cursorPos).endsWith(str);
    }
    
    /**
     * Checks the char just before cursorPos, so valid positions run from 1 to text.length().
     */
    public static boolean isDigitAt(String text,int cursorPos) {
    	if(text==null || cursorPos<=0 || text.length()==0 || text.length()<cursorPos)
    		return false;
    		return isDigit(text.substring(cursorPos-1,cursorPos));
    }
    
    /**
     * Like isDigitAt, but also true when the char at cursorPos, just after the cursor, is a space.
     */
    public static boolean isDigitOrSpaceAt(String text,int cursorPos) {
    	if(text==null || cursorPos==0 || text.length()==0 || text.length()<cursorPos)
    		return false;
    		// text.charAt(cursorPos) looks at the char after the cursor, when there is one.
    		return isDigit(text.substring(cursorPos-1,cursorPos))  || (cursorPos<text.length() && text.charAt(cursorPos)==' ');
    }
    
    /**
     * Walks back from cursorPos over the digits before it and returns where they start, or -1 if
     * no digit sits directly before cursorPos. For "x12" with cursorPos 3 it returns 1; for "12"
     * it returns 0.
     */
    public static int trimIntAtEnd(String txt,int cursorPos) {
    	int p=cursorPos;
    	while(p>0 && isDigitAt(txt,p)) p--;
    	if(p==cursorPos) p=-1;
    	return p;
    }
    
    /**
     * Returns where str begins when it ends at cursorPos, else -1; "ab+c" with "+" and 3 gives 2.
     */
    public static int trimStringAtEnd(String txt,String str,int cursorPos) {
    	return isStringAt(txt, str, cursorPos)?(cursorPos-str.length()):-1;
    }
    
    
    /**
     * Platform names are compared exactly: "ios" here and "and" for Android.
     */
    public static boolean isIOS() {
    	return Display.getInstance().getPlatformName().compareTo("ios")==0;
    }
    public static boolean isAndroid() {
    	return Display.getInstance().getPlatformName().compareTo("and")==0;
    }
    
    
	/**
	 * Scales image to fit inside rect while keeping its aspect ratio, then centers it. The
	 * cross-multiplied test picks the tighter side without dividing. A 100x200 image in a 100x100
	 * rect gets factor 0.5 and is drawn 50x100, 25 pixels in from the left.
	 */
	public static void drawImageInRect(Graphics g, Image image, Rectangle rect) {
		float factor;
		if(image.getWidth()*rect.getSize().getHeight()<image.getHeight()*rect.getSize().getWidth())
			factor=(float)rect.getSize().getHeight()/image.getHeight();
		else 
			factor=(float)rect.getSize().getWidth()/image.getWidth();
		int imageWidth,imageHeight;
		
		imageWidth=(int)(image.getWidth()*factor);
		imageHeight=(int)(image.getHeight()*factor);
		g.drawImage(image,
				rect.getX()+rect.getSize().getWidth()/2-imageWidth/2,
				rect.getY()+rect.getSize().getHeight()/2-imageHeight/2,
				imageWidth,imageHeight);
	}

    /**
     * Draws one stroked path of the given width. Antialiasing is switched on and stays on for
     * later drawing on the same graphics.
     */
    public static void drawLine(GraphicsHolder canvas,int x, int y, int tox, int toy,int width)
    {
		canvas.graphics.setAntiAliased(true);
		Stroke stroke=new Stroke(width, 1, 1, 1.0f);
		GeneralPath s = new GeneralPath(1);
	    s.moveTo(x, y);
        s.lineTo(tox, toy);
        canvas.graphics.drawShape(s, stroke);
    }
    
    /**
     * Builds a thick line from width×width one-pixel lines offset around the endpoints; width 3
     * draws nine lines with offsets -1 to 1 in each direction.
     */
    public static void drawLineW(GraphicsHolder canvas,int x, int y, int xto, int yto,int width)
	{
	    int start=width/2;
	    for(int i=0;i<width;i++) {
	    	for(int j=0;j<width;j++) {
	    		canvas.drawLine(x+i-start, y+j-start, xto+i-start, yto+j-start);
	    	}
	    }
	}
    
    /**
     * Hides, disables and unfocuses c and every descendant, depth first. enableAllRec does the
     * inverse and also turns all three on for descendants that were off before.
     */
    public static void disableAllRec(Component c)
    {
    	c.setVisible(false);
    	c.setEnabled(false);
    	c.setFocusable(false);
    	if(c instanceof Container)
    	{
    		Container container=(Container)c;
	    	for(int i=0;i<container.getComponentCount();i++) {
	    		Component comp=container.getComponentAt(i);
	    		disableAllRec(comp);
	    	}
    	}
    }
    public static void enableAllRec(Component c)
    {
    	c.setVisible(true);
    	c.setEnabled(true);
    	c.setFocusable(true);
    	if(c instanceof Container)
    	{
    		Container container=(Container)c;
	    	for(int i=0;i<container.getComponentCount();i++) {
	    		Component comp=container.getComponentAt(i);
	    		enableAllRec(comp);
	    	}
    	}    	
    }
    
    /**
     * Uses the smaller of the height and width ratios so the result fits inside w by h; a 200x100
     * image in 100x100 gives 100x50. Sizes are truncated.
     */
    public static Dimension scaleToFit(Image img, int w, int h) {
        float ratio = h / (float)img.getHeight();
        float ratioW = w / (float)img.getWidth();
        if(ratio > ratioW) {
            ratio = ratioW;
        }
        return new Dimension((int)(img.getWidth() * ratio), (int)(img.getHeight() * ratio));
    }
    
    /**
     * Returns the smallest rectangle containing both; any gap between them is included.
     */
    public static Rectangle unite(Rectangle rect1,Rectangle rect2)
    {
		int minx=Math.min(rect1.getX(), rect2.getX());
		int miny=Math.min(rect1.getY(), rect2.getY());

		int w=Math.max(rect1.getX()+rect1.getSize().getWidth(), rect2.getX()+rect2.getSize().getWidth())-minx;
		int h=Math.max(rect1.getY()+rect1.getSize().getHeight(), rect2.getY()+rect2.getSize().getHeight())-miny;
		return new Rectangle(minx,miny,w,h);
    }
    
    public static boolean[] newBoolean(int n,boolean init)
    {
    	boolean[] res= new boolean[n];
    	for(int i=0;i<n;i++)
    		res[i]=init;
    	return res;
    }
    
    /**
     * Draws the images stacked top to bottom from (x, y) and returns their total height. getHeight
     * computes the same sum without drawing and gives 0 for null.
     */
    public static int drawImageSlices(Graphics g,int x, int y, Image[] slices) {
    	int height=0;
    	for(int i=0;i<slices.length;i++) {
    		g.drawImage(slices[i], x, y+height);
    		height+=slices[i].getHeight();
    	}
    	return height;
    }
    
    public static int getHeight(Image[] slices){
    	int total=0;
    	if(slices!=null)
    		for(int i=0;i<slices.length;i++) {
    			total+=slices[i].getHeight();
    		}
    	return total;
    	
    }
    
    
    /**
     * Makes the selected, pressed and disabled states share the unselected Style object, so
     * changes to the returned style show in all four states.
     */
    public static Style getStyleAllModes(Component comp) {
    	Style style=comp.getUnselectedStyle();
    	comp.setSelectedStyle(style);
    	comp.setPressedStyle(style);
    	comp.setDisabledStyle(style);
    	return style;
    }
    
	/**
	 * Reads at most 1024 bytes, stopping early at end of stream. Each byte maps straight to a char
	 * with no charset decoding, and the stream is left open.
	 */
	public static String readToEnd(InputStream input) throws IOException 
	{ 
        int pos = 0; 
		int c; 
		c = input.read();
		StringBuilder sb=new StringBuilder();
		while (c >= 0&&pos<1024) { 
	          pos++; 
	          sb.append((char)c);
	          c = input.read(); 
	    } 
		return sb.toString(); 
	}
	
    /**
     * Returns the index just past a number whose first char is at numStart. Digits extend the
     * number, and a ',' or '.' is included only when a digit follows it. For "12.5x" with numStart
     * 0 it returns 4; for "1,2" it returns 3.
     */
    public static int getNumberEnding(String text,int numStart) {
    	String[] digits=new String[]{"0","1","2","3","4","5","6","7","8","9"};
    	int pos=numStart+1;
    	while(pos<text.length()) {
    		if(hasAnyOf(text,digits,pos))  	
    			pos++;
    		else if(pos-numStart>0 && pos<text.length()-1 && (text.substring(pos,pos+1).compareTo(",")==0) && hasAnyOf(text,digits,pos+1))
    			pos+=2;
    		else if(pos-numStart>0 && pos<text.length()-1 && (text.substring(pos,pos+1).compareTo(".")==0) && hasAnyOf(text,digits,pos+1))
    			pos+=2;
    		else break;
    		
    	}
    	if(pos==text.length())
    		pos=text.length();
		return pos;
    }    
    
    
    //Finds the next position in text from start where a digit or a decimal point begins a number
    public static int nextNumber(String text,int start) {
    	String[] numericChars=new String[]{"0","1","2","3","4","5","6","7","8","9","."};
    	String[] digits=new String[]{"0","1","2","3","4","5","6","7","8","9"};
    	int indexOfAny;
    	while(start<text.length()) {
    		indexOfAny=indexOfAny(text,numericChars,start);
    		// A '.' counts only when a digit follows. A lone '.' is skipped and the search resumes
    		// after it, so ". .5" gives 2. -1 means no number, including when the only candidate
    		// is a trailing '.'.
    		if(indexOfAny>=0 && text.substring(indexOfAny).startsWith(".")) {
    			if(indexOfAny==text.length()-1) 
    				return -1;
    			if(hasAnyOf(text,digits,indexOfAny+1))
    				return indexOfAny;
    			start=indexOfAny+1;
	    	}
	    	else 
	    		return indexOfAny;
    	}
    	return -1;
    }
    /**
     * True when one of strs starts exactly at pos, since indexOf from pos equals pos only then.
     */
    private static boolean hasAnyOf(String text,String[] strs,int pos) {
    	if(pos<text.length()) {
    		for(int i=0;i<strs.length;i++) {
    			if(text.indexOf(strs[i], pos)==pos)
    				return true;
    		}
    	}
    	
    	return false;        
    }
    /**
     * Earliest index at or after startPos where any of strs occurs, or -1.
     */
    public static int indexOfAny(String text,String[] strs,int startPos) {
    	int ind,minInd=-1;
    	for(int i=0;i<strs.length;i++) {
    		ind=text.indexOf(strs[i], startPos);
    		if(ind>=0 && (minInd<0 || ind<minInd))
    			minInd=ind;
    	}
    	
    	return minInd;        
    }    

	/**
	 * Scans backward from pos, inclusive, for any of chars; pos must be below str.length().
	 */
	public static int lastIndexOf(String str, int pos, char[] chars) {
		for(int p=pos;p>=0;p--) {
			for(int i=0;i<chars.length;i++) {
				if(str.charAt(p)==chars[i])
					return p;
			}
		}
		return -1;
	}
		
	/**
	 * pos is the index just after a '}'. Returns the text between that brace and its matching '{',
	 * counting nested pairs, so "a{b{c}}" with pos 7 gives "b{c}". Returns null when no '}'
	 * precedes pos or nothing matches.
	 */
	public static String getCurlsUpto(String str,int pos) {
		if(pos>0 && str.charAt(pos-1)=='}') {
			int closeCount=1;
			int p=pos;
			// lastIndexOf only finds the first brace; after that the loop steps back one char at a
			// time and ignores non-brace chars.
			p=lastIndexOf(str,p-2,new char[]{'{','}'});
			while(p>=0) {
				if(str.charAt(p)=='}')
					closeCount++;
				else if(str.charAt(p)=='{')
					closeCount--;
				if(closeCount==0)
					return str.substring(p+1,pos-1);
				
				p--;
			}
		}
		return null;
	}
	
	
	/**
	 * pos is the index of a '{' and must be above 0. Returns the text up to its matching '}', so
	 * "x{a{b}}" with pos 1 gives "a{b}". Null when unmatched.
	 */
	public static String getCurlsFrom(String str,int pos) {
		if(pos>0 && str.charAt(pos)=='{') {
			int openCount=1;
			int p=pos;
			p=indexOfAny(str,new String[]{"{","}"},p+1);
			while(p>=0 && p<str.length()) {
				if(str.charAt(p)=='{')
					openCount++;
				else if(str.charAt(p)=='}')
					openCount--;
				if(openCount==0)
					return str.substring(pos+1,p);
				
				p++;
			}
		}
		return null;
	}
	/**
	 * Maps a move count to a drawScore3Stars score: at most steps gives 6, more than twice steps
	 * gives 2, and anything else gives 4. With steps 5, moves of 5, 8 and 11 give 6, 4 and 2.
	 */
	public static int calcStarsScore(int moves,int steps) {
		return moves<=steps?6:(moves>steps*2?2:4);
	}
	//Brings the angle into the 0..360 degrees range
	public static int posDegAngle(int angle) {
		// Both 0 and 360 are left as is; -30 gives 330 and 730 gives 10.
		int ang=angle;
		while(ang<0) ang+=360;
		while(ang>360) ang-=360;
		return ang;
	}
	
	/**
	 * Looks the ID up in Localizer first. If that gives null, it uses the theme's localization of
	 * str, falling back to defaultVal when that is null or empty.
	 */
	public static String localize(String str, String defaultVal,String ID) {
		String localized=Localizer.get(ID);
		    if(localized==null) {
			String res=UIManager.getInstance().localize(str, defaultVal);
			if(res!=null && res.length()!=0)
				localized=res;
			else
				localized=defaultVal;
		    }
		    return localized;
	}

	public static void warning(String msg) {
		PadLogger.warning(msg);
	}
	public static void info(String msg) {
		PadLogger.info(msg);
	}
	public static void warning(Exception ex) {
		PadLogger.warning(ex);
	}
	public static void debug(String msg) {
		PadLogger.debug(msg);
	}
	/**
	 * LIFO stack of saved font, color and alpha, shared by every caller of pushState and popState.
	 * Because it is static, nested drawing code must pop exactly what it pushed.
	 */
	static Vector<GState> gStates=new Vector<GState>();
	/**
	 * Snapshot of the three graphics attributes that pushState saves and popState restores.
	 */
	static class GState {
		public FontHolder font=null;
		public int color=0;
		public int alpha=255;
		
		public GState(GraphicsHolder g) {
			font=g.getFont();
			color=g.getColor();
			alpha=g.getAlpha();
		}
		public void restore(GraphicsHolder g) {
			g.setFont(font);
			g.setColor(color);
			g.setAlpha(alpha);
		}
	}
	
	public static double log10(double v) {
		return MathUtil.log10(v);
	}
	
	public static boolean isSolverSkin() {
		return AppSkin.current==AppSkin.solver;
	}
	/**
	 * Escapes '&' first so the entities added afterwards are not escaped again. Newlines become
	 * <br> and carriage returns are dropped; null gives "".
	 */
	public static String htmlSafe(String str) {
		return str==null?"":replace(replace(replace(replace(replace(replace(replace(str, "&", "&amp;"), "'", "&#39;"), "<", "&lt;"), ">", "&gt;"),"\"","&quot;"),"\n","<br>"),"\r","");
	}
	
	/**
	 * Sets the font on all four state styles, so the label keeps it when selected, pressed or
	 * disabled.
	 */
	public static void setFont(Label lbl, Font font) {
		lbl.getUnselectedStyle().setFont(font);
		lbl.getSelectedStyle().setFont(font);
		lbl.getPressedStyle().setFont(font);
		lbl.getDisabledStyle().setFont(font);
	}
	/**
	 * Same as the Label version, plus the hint label's font when there is one.
	 */
	public static void setFont(TextArea txt, Font font) {
		txt.getUnselectedStyle().setFont(font);
		txt.getSelectedStyle().setFont(font);
		txt.getPressedStyle().setFont(font);
		txt.getDisabledStyle().setFont(font);
		if(txt.getHintLabel()!=null)
			txt.getHintLabel().getStyle().setFont(font);
	}
	/**
	 * Selection sort by Value, ascending. It empties vals, moving each minimum into the result,
	 * and the strict < keeps equal values in their original order. Runs in quadratic time.
	 */
	public static Vector<NumType> sort(Vector<NumType> vals) {
		Vector<NumType> res=new Vector<NumType>();
		while(vals.size()>0) {
			NumType min=null;
			int ind=-1;
			for(int i=0;i<vals.size();i++) {
				if(min==null) {
					min=vals.get(i);
					ind=i;
				} else {
					NumType v=vals.get(i);
					if(v.Value<min.Value) {
						min=v;
						ind=i;
					}
				}
			}
			res.add(min);
			vals.remove(ind);
		}
		
		return res;
	}
	/**
	 * Returns whether c was visible before, then hides, disables and unfocuses it. Null gives
	 * false.
	 */
	public static boolean hide(Component c) {
		boolean result=false;
		if(c==null)
			return result;
		if(c.isVisible()) result=true;
		if(c.isVisible())
			c.setVisible(false);
		if(c.isEnabled())
			c.setEnabled(false);
		if(c.isFocusable())
			c.setFocusable(false);
		return result;
	}
	/**
	 * Makes c visible, enabled and focusable; returns false only for null.
	 */
	public static boolean show(Component c) {
		boolean result=true;
		if(c==null)
			return false;
		if(!c.isVisible()) 
			c.setVisible(true);
		if(!c.isEnabled()) 
			c.setEnabled(true);
		if(!c.isFocusable()) 
			c.setFocusable(true);
		return result;
	}
	public static boolean isVisible(Container cont) {
		return cont==null?false:cont.isVisible();
	}
	public static void pushState(GraphicsHolder g) {
		GState state=new GState(g);
		gStates.add(state);
	}
	/**
	 * Returns false when the stack is empty, leaving g unchanged.
	 */
	public static boolean popState(GraphicsHolder g) {
		boolean result=false;
		if(!gStates.isEmpty()) {
			GState state=gStates.remove(gStates.size()-1);
			if(state!=null) {
				state.restore(g);
				result=true;
			}
		}
		return result;
	}
	public static boolean isEmpty(String str) {
		return str==null || str.length()==0;
	}
	/**
	 * Always gives 16 hex digits covering all 64 bits, zero-padded: 255 gives "00000000000000FF"
	 * and -1 gives sixteen F's.
	 */
	public static String toHexString(long val) {
		String[] hex=new String[] {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
		String res="";
		long v=val;
		for(int i=0;i<16;i++)
		{
			res=hex[(int)(0xF&v)]+res;
			v=v>>4;
		}
		return res;
	}
	/**
	 * Runs inline when already on the EDT, otherwise blocks until the EDT has run it; either way
	 * the runnable has finished on return.
	 */
	public static void callSeriallyAndWait(Runnable runnable) {
		if(Display.getInstance().isEdt())
			runnable.run();
		else
			Display.getInstance().callSeriallyAndWait(runnable);
	}

	/**
	 * Shallow copy: a new Vector holding the same node objects. Null gives null.
	 */
	public static Vector<INode> clone(Vector<INode> vec) {
		Vector res;
		if(vec==null)
			res=null;
		else {
			res=new Vector<INode>();
			for(int i=0;i<vec.size();i++) {
				res.add(vec.get(i));
			}
		}
		return res;
	}

	/**
	 * True when d has no fractional part and lies within int's range, so 3.0 is true while 3.5 and
	 * 1e10 are false.
	 */
	public static boolean isInt(double d) {
		return (int)d==d;
	}
	/**
	 * True only if every char is an ASCII digit, so "-3" and "1.0" are false; null or empty gives
	 * false.
	 */
	public static boolean isInt(String str) {
		boolean result=false;
		if(str==null || str.length()==0)
			return result;
		for(int i=0;i<str.length();i++) {
			// isDigitAt checks the char before the position it is given, hence i+1.
			if(!isDigitAt(str, i+1))
				return result;
		}
		return true;
	}
	public static String[] toFlatStrings(INode[] commentNodes) {
		String[] res;
		if(commentNodes==null)
			res=null;
		else if(commentNodes.length==0)
			res=new String[0];
		else {
			res=new String[commentNodes.length];
			for(int i=0;i<res.length;i++) {
				res[i]=commentNodes[i].toFlatString();
			}
		}
		return res;
	}
	/**
	 * Two nulls are equal, and one null against a non-null is not. Otherwise lengths must match,
	 * and each pair must be both null or equal by INode.isEqual.
	 */
	public static boolean isEqual(INode[] arr1,INode[] arr2) {
		boolean result=false;
		if((arr1==null)==(arr2==null)) {
			if(arr1!=null) {
				if(arr1.length!=arr2.length)
					return result;
				for(int i=0;i<arr1.length;i++){
					if(arr1[i]==null?arr2[i]!=null:!arr1[i].isEqual(arr2[i]))
							return result;
				}
			}
			result=true;
		}
		return result;
	}
	/**
	 * Null or empty strings count as true.
	 */
	public static boolean hasOnly(String str, char c) {
		boolean result=true;
		if(str==null || str.length()==0)
			return result;
		for(int i=0;i<str.length();i++) {
			if(str.charAt(i)!=c)
				return false;
		}
		return result;
	}
	/**
	 * Strips leading '(' and trailing ')' separately, without matching pairs: "((a)" gives "a",
	 * and "()" gives "" because nothing remains between them.
	 */
	public static String trimBraces(String str) {
		if(str==null || str.length()==0)
			return str;
		int start=0;
		while(str.length()>start && str.charAt(start)=='(')
			start++;
		
		int end=str.length()-1;
		while (end>=0 && str.charAt(end)==')')
			end--;
		if(end>=start)
			str=str.substring(start,end+1);
		else
			str="";
		return str;
	}
	/**
	 * Draws str in shadowColor at offsets around (x, y), then in color on top.
	 */
	public static void drawStringWithShadow(Graphics g,String str,int x,int y,Font font, int color,int shadowColor) {
		g.setFont(font);
		g.setColor(shadowColor);
		g.drawString(str, x-1, y-1);
		g.drawString(str, x-1, y+1);
		g.drawString(str, x+1, y+1);
		g.drawString(str, x+1, y+1);
		g.setColor(color);
		g.drawString(str, x, y);
	}
	public static void fillRect(Graphics g,Rectangle r,int color) {
		g.setColor(color);
		g.fillRect(r.getX(), r.getY(),r.getWidth(), r.getHeight());
	}
	/**
	 * On iOS it returns 20 for display heights 480 and 1024 and 40 for every other height; on
	 * other platforms it returns 0.
	 */
	public static int getTopGap() {
		int i=40;
		if(!isIOS()){
			i=0;
		} else {
			int h = Display.getInstance().getDisplayHeight();
            int w = Display.getInstance().getDisplayWidth();

            if (h == 1136 || h == 960) {
                i=40;
            } else if (h == 480) {
                i=20;
            } else if (h == 2048) {
                i=40;
            } else if (h == 1024) {
                i=20;
            }            
		}
		return i;
	}
	
}
