/*
 * Streams the pixels of several images as bytes, four per pixel from the highest byte to the
 * lowest (alpha, red, green, blue). It moves to the next image's RGB array when the current one is
 * used up and returns -1 after the last image.
 */
package common.Display;

import com.codename1.ui.Image;

import java.io.IOException;
import java.io.InputStream;

public class ImageArrayInputStream extends InputStream{
	Image images[]=null;
	int pos=0;
	int ind=0;
	int RGB[]=null;
	public ImageArrayInputStream(Image images[]){
		this.images=images;
		RGB=images[0].getRGB();
	}
	@Override
	public int read() throws IOException {
		int value=-1;
		System.out.println("reading from stream, pos = " + pos + ", ind = " + ind);
		if (ind==images.length)
			return -1;//end of image
		if (pos/4>=RGB.length){
			ind++;
			pos=0;
			RGB=null;
			if (ind<images.length)
				RGB=images[ind].getRGB();
		}	    
		if (ind==images.length) 
			return -1;
		// pos counts bytes within the current image, so pos/4 selects the pixel and pos%4 selects
		// which byte is shifted out of it.
		if (pos%4==0)
			value=(RGB[pos++/4]>>24)&0xff;
		else if (pos%4==1)
			value=(RGB[pos++/4]>>16)&0xff;
		else if (pos%4==2)
			value=(RGB[pos++/4]>>8)&0xff;
		else value=(RGB[pos++/4])&0xff;
		return value;
	}
}
