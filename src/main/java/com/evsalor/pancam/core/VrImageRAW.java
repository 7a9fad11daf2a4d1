package com.evsalor.pancam.core;

import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.type.ICatchCodec;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * A class describing an RAW image
 */

public class VrImageRAW{
	private int imageW;
	private int imageH;
	private int format;

	/**
	 * Packed keys, used only for formats 148 and 149; one buffer holds the whole frame.
	 */
	public static final int VR_RAW_IMAGE_KEY_A_RGB = 1;
	public static final int VR_RAW_IMAGE_KEY_RGB_A = 2;
	
	/**
	 * Planar keys, used only for formats 150 and 151; each plane gets its own buffer.
	 */
	public static final int VR_RAW_IMAGE_KEY_YUV_Y = 17;
	public static final int VR_RAW_IMAGE_KEY_YUV_U = 18;
	public static final int VR_RAW_IMAGE_KEY_YUV_V = 19;
	
	private Map<Integer,byte[]> imageData = new HashMap<Integer,byte[]>();
	
	/**
	* Initialize the vrImage
	* @param  imageW       The image width
	* @param  imageH       The image height
	* @param  format       The image format
	*/ 
	public boolean init(int imageW,int imageH,int format)throws IchInvalidArgumentException,IchGLFormatNotSupportedException {
		// Rejects zero or negative sizes; the message wording states the opposite of the check.
		if(imageW <= 0 || imageH <= 0){
			throw new IchInvalidArgumentException("The imageW and imageH must be less or equal than zero.");
		}
		this.imageW = imageW;
		this.imageH = imageH;
		this.format = format;
		
		VrLogger.logI("vrImage_init", "imageW: "+imageW+", imageH: "+imageH);
		
		int image_cnt,imageY_cnt,imageU_cnt,imageV_cnt;
		byte[] image,imageY,imageU,imageV;

		// 148 and 149 are packed four-byte-per-pixel formats, 150 and 151 planar YUV formats
		if(format == ICatchCodec.ICH_CODEC_ARGB_8888 || format == ICatchCodec.ICH_CODEC_RGBA_8888){
			image_cnt = calculateDataSize(format,0,imageW,imageH);
			image = new byte[image_cnt];
			
			int key = (format == ICatchCodec.ICH_CODEC_ARGB_8888 ? VR_RAW_IMAGE_KEY_A_RGB : VR_RAW_IMAGE_KEY_RGB_A);
			// Clears old planes so a re-init from YUV to packed leaves only one key.
			imageData.clear();
			imageData.put(key, image);
			
		}else if(format == ICatchCodec.ICH_CODEC_YUV_I420 || format == ICatchCodec.ICH_CODEC_YUV_NV12){			
			imageY_cnt = calculateDataSize(format,VR_RAW_IMAGE_KEY_YUV_Y,imageW,imageH);
			imageU_cnt = calculateDataSize(format,VR_RAW_IMAGE_KEY_YUV_U,imageW,imageH);
			imageV_cnt = calculateDataSize(format,VR_RAW_IMAGE_KEY_YUV_V,imageW,imageH);
		
			imageY = new byte[imageY_cnt];
			imageU = new byte[imageU_cnt];
			imageV = new byte[imageV_cnt];
			// The map is not cleared here, so a prior packed buffer stays reachable under its key.
			imageData.put(VR_RAW_IMAGE_KEY_YUV_Y, imageY);
			imageData.put(VR_RAW_IMAGE_KEY_YUV_U, imageU);
			imageData.put(VR_RAW_IMAGE_KEY_YUV_V, imageV);
		}else{
			throw new IchGLFormatNotSupportedException("This format not supported by VrImage, index: "+format);
		}
		
		return true;
	}
	
	/**
	* Put frame data into vrImage
	* @param  buffer       The source buffer
	*/ 
	public boolean putData(ByteBuffer buffer)throws IchInvalidArgumentException,IchNotSupportedException	{
		boolean retVal = false;
		int imageY_cnt,imageU_cnt;
		// Sizes are taken from the buffer's current position, so callers must rewind it first.
		int dataSize = buffer.remaining();
		if(format == ICatchCodec.ICH_CODEC_ARGB_8888){
			retVal = putData(VR_RAW_IMAGE_KEY_A_RGB, buffer, dataSize);
		}else if(format == ICatchCodec.ICH_CODEC_RGBA_8888){
			retVal = putData(VR_RAW_IMAGE_KEY_RGB_A, buffer, dataSize);
		}else if(format == ICatchCodec.ICH_CODEC_YUV_I420 || format == ICatchCodec.ICH_CODEC_YUV_NV12){
			imageY_cnt = calculateDataSize(format,VR_RAW_IMAGE_KEY_YUV_Y,imageW,imageH);
			imageU_cnt = calculateDataSize(format,VR_RAW_IMAGE_KEY_YUV_U,imageW,imageH);
			
			int position = 0;
			retVal = putData(VR_RAW_IMAGE_KEY_YUV_Y, buffer, dataSize);
			if(retVal){
				position += imageY_cnt;
				// The get for Y already advanced the buffer, so U reads straight after the Y
				// plane.
				retVal = putData(VR_RAW_IMAGE_KEY_YUV_U, buffer, dataSize - position);
				
				if(retVal){
					if(format == ICatchCodec.ICH_CODEC_YUV_NV12){
						// For 151 the buffer rewinds to the end of Y, so V is read from the same
						// bytes as U.
						buffer.position(imageY_cnt);
					}else{
						position += imageU_cnt;
					}
					
					retVal = putData(VR_RAW_IMAGE_KEY_YUV_V, buffer, dataSize - position);
				}
			}
		}else{
    		throw new IchNotSupportedException("The image format is not supported by evsalor VR SDK");
    	}
		return retVal;
	}
	
	/**
	* Put frame data into vrImage by specific key
	* @param  key       The specific key
	* @param  buffer       The source buffer
	* @param  dataSize     The size of source buffer
	*/ 
	public boolean putData(int key,ByteBuffer buffer,int dataSize)throws IchInvalidArgumentException{
		int image_cnt;
		image_cnt = calculateDataSize(format,key,imageW,imageH);
		// Allows one byte short: if exactly one byte is missing, only dataSize bytes are copied
		// and the last byte is left as it was.
		if((image_cnt > (dataSize + 1))){
			throw new IchInvalidArgumentException("The buffer does not contains enough data.");
		}else if(image_cnt == (dataSize+1)){
			image_cnt = dataSize;
		}
		
    	byte[] image = imageData.get(key);
    	if(image == null){
    		throw new IchInvalidArgumentException("Invalid key, not buffer bounded with image key: " + key);
    	}
		// Copies into the array stored in the map, so earlier getData results see the new frame.
		buffer.get(image, 0, image_cnt);
		return true;
	}
	
	/**
	* Get frame data by specific key
	* @param  key       The specific key
	*/ 
	public  byte[] getData(int key)throws IchInvalidArgumentException{
		byte[] image = imageData.get(key);
    	if(image == null){
    		throw new IchInvalidArgumentException("Invalid key, not buffer bounded with image key: " + key);
    	}	
    	// Returns the internal array itself, not a copy.
    	return image;
	}
	
	/**
	* Get frame data size by specific key
	* @param  key       The specific key
	*/ 
	public int getDataSize(int key) {
    	return calculateDataSize(format, key, imageW, imageH);
    }
	
	/** 
	* Calculte frame data size by specific key
	* @param  format       The frame format
	* @param  imageKey     The specific key
	* @param  imageW       The image width
	* @param  imageH       The image height
	*/ 
	private int calculateDataSize(int format,int imageKey,int imageW,int imageH){
		// Unknown keys for YUV formats give 0, and packed formats ignore the key.
		int size = 0;
		if(format == ICatchCodec.ICH_CODEC_ARGB_8888 || format == ICatchCodec.ICH_CODEC_RGBA_8888){
			// Four bytes per pixel: 640x480 needs 1,228,800 bytes.
			size = imageW*imageH*4;
		}else{
			if(imageKey == VR_RAW_IMAGE_KEY_YUV_Y){
				size = imageW*imageH;
			}else{
				// 150 uses quarter-size chroma planes, 151 half-size: for 640x480, U is 76,800 or
				// 153,600 bytes.
				double factor = (format == ICatchCodec.ICH_CODEC_YUV_I420) ? 0.25 : 0.5;
				if(imageKey == VR_RAW_IMAGE_KEY_YUV_U){
					// The product is computed in int before scaling, so very large dimensions
					// overflow first.
					size = (int) (imageW*imageH*factor);
				}else if(imageKey == VR_RAW_IMAGE_KEY_YUV_V){
					size = (int) (imageW*imageH*factor);
				}
			}
		}		
		return size;
	}
	
}
