/*
 * Wraps an Android Bitmap and can save it as JPEG, load it from a resource, or produce cropped,
 * rotated or mirrored copies. Each static transform reads the source through getPicture and
 * returns a new wrapper around a new bitmap, leaving the source as it was. It returns null once
 * the source has been recycled.
 */
package com.evsalor.pancam.customer.type;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ICatchGLImage {
	
	private Bitmap picture;
			
	public ICatchGLImage(Bitmap bitmap) {
		this.picture = bitmap;
	}
	
	public Bitmap getPicture(){
		return picture;
	}
	
	/**
	 * After this call the wrapper holds null, so save returns false and every transform returns
	 * null for it.
	 */
	public void recycle() {
		if (picture != null) {
			picture.recycle();
			picture = null;
		}
	}
	
	/**
	 * Writes at JPEG quality 100 to the external storage directory plus "/" + fileName + ".jpg",
	 * e.g. "pano1" becomes ".../pano1.jpg". Open and close failures are printed, then rethrown.
	 */
	public boolean save(String fileName) throws IOException {
		if (picture == null) {
			return false;
		}
		
        FileOutputStream file = null;
		try {
			file = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName + ".jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		}
		picture.compress(Bitmap.CompressFormat.JPEG, 100, file);
		try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return true;
	}
		
	static public ICatchGLImage loadPicture(Context context, int resourceID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turning off inScaled keeps the decoded bitmap at the resource's own pixel size rather
		// than scaling it for screen density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceID, options);
		if (bitmap == null) {
			return null;
		} else {
			return new ICatchGLImage(bitmap);
		}
	}
	
	static public ICatchGLImage crop(ICatchGLImage srcImage, int x, int y, int w, int h) {
		Bitmap src = srcImage.getPicture();
		if (src == null)
			return null;
		
		// The result has the requested size and the source's pixel config. For example, x=10,
		// y=20, w=100, h=50 copies source region (10,20)-(110,70) into a 100x50 bitmap.
		Bitmap dest = Bitmap.createBitmap(w, h, src.getConfig());
		Canvas canvas = new Canvas(dest);
		
		Rect srcRect = new Rect(x, y, x + w, y + h);
		Rect dstRect = new Rect(0, 0, w, h);
		canvas.drawBitmap(src, srcRect, dstRect, null);
		return new ICatchGLImage(dest);
	}
	
	static public ICatchGLImage rotate(ICatchGLImage srcImage, int degree) {
		Bitmap src = srcImage.getPicture();
		if (src == null)
			return null;
				
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// With a matrix, createBitmap sizes the result to the rotated bounds, so rotating 200x100
		// by 90 yields 100x200.
		Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		
		return new ICatchGLImage(dest);
	}
	
	static public ICatchGLImage reverseBitmap(ICatchGLImage srcImage, int type) {
		
		float[] data = null;
		
	    Bitmap src = srcImage.getPicture();
		if (src == null)
			return null;
	    switch (type) {
            // Type 0 negates x for a left-right mirror; type 1 negates y for a top-bottom mirror.
            case 0: {
                data = new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
                break;
            }
            case 1: {
            	data = new float[] { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
                break;
            }
            default:
                return null;
        }
        // 创建操作图片用的matrix对象
	    Matrix mMatrix = new Matrix();
        mMatrix.setValues(data);
        // 创建新的图片
        Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mMatrix, true);
        return new ICatchGLImage(dest);
	}
}
