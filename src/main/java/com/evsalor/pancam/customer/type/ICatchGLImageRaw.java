package com.evsalor.pancam.customer.type;

import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

/**
 * Raw pixel buffer at 4 bytes per pixel, so a 2x3 image holds 24 bytes.
 */
public class ICatchGLImageRaw {

	private int imageW;
	private int imageH;
	private byte[]buffer;

	// Initializes this object with the given image size.
	// imageW, the width of the image
	// imageH, the height of the image
	public ICatchGLImageRaw(int imageW, int imageH) throws IchInvalidArgumentException {
		init(imageW, imageH);
	}	
	
	public ICatchGLImageRaw(int imageW, int imageH, byte[] buf) throws IchInvalidArgumentException {
		init(imageW, imageH);
		// Checked after init, so bad sizes fail first; a longer buf is allowed and only the first
		// width*height*4 bytes are copied.
		if(buf.length < imageW * imageH  * 4){
			throw new IchInvalidArgumentException("This buffer does not contains enough data.");					
		}
		System.arraycopy(buf, 0, buffer, 0, buffer.length);
	}
	
	// Returns the width of this image.
	// Return the width of the image
	public int getImageW() {
		return imageW;
	}
	
	// Returns the height of this image.
	// Return the height of the image
	public int getImageH() {
		return imageH;
	}
	
	// Returns the buffer of this image.
	// Return the buffer of the image
	public byte[]  getBuffer() {
		// Returns the internal array itself, so callers write straight into this image.
		return buffer;
	}

	private void init(int width, int height) throws IchInvalidArgumentException {
		if(width <= 0 || height <= 0){
			throw new IchInvalidArgumentException("This imageW or imageH should be less or equal than zero.");					
		}
		// width*height*4 is int arithmetic and can overflow for very large sizes.
		this.buffer = new byte[width * height * 4];
		imageW = width;
		imageH = height;
	}
}
