/*
 * Feeds still images into one native pancam session. A bitmap is converted to ARGB_8888 bytes,
 * wrapped with its width and height, and passed to the native update with a computed byte count,
 * and clear hands the session to the native clear call. The GL renderer handle is created on first
 * request and cached, so later calls return the same object.
 */
package com.evsalor.pancam.core.feature;

import android.graphics.Bitmap;

import com.evsalor.pancam.core.feature.gles.ICatchPancamGL;
import com.evsalor.pancam.core.jni.JPancamImage;
import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

import java.nio.ByteBuffer;

public final class ICatchPancamImage implements ICatchIPancamImage {

	/**
	 * Stays null until a native enable call returns a non-negative ID, so a failed attempt leaves
	 * it null and the next call tries again.
	 */
	private ICatchIPancamGL pancamGL = null;

	private int sessionID = -1;

	public ICatchPancamImage(int sessionID) {
		this.sessionID = sessionID;
	}

	@Override
	public ICatchIPancamGL enableGLRender() {
		if (pancamGL == null) {
			try {
				// Native exceptions are printed and swallowed, so callers see only a null return
				// when enabling fails.
				int pancamGLID = JPancamImage.enableGLRender_Jni(sessionID);
				if (pancamGLID >= 0) {
					pancamGL = new ICatchPancamGL(pancamGLID);
				}
			} catch (IchInvalidSessionException e) {
				e.printStackTrace();
			} catch (IchTransportException e) {
				e.printStackTrace();
			} catch (IchInvalidArgumentException e) {
				e.printStackTrace();
			} catch (IchStreamNotSupportException e) {
				e.printStackTrace();
			}
		}
		return pancamGL;
	}

	@Override
	public boolean update(ICatchGLImage image)
			throws IchInvalidArgumentException {

		if (image == null || image.getPicture() == null) {
			throw new IchInvalidArgumentException("The image should not null.");
		}
		
		Bitmap source = image.getPicture();
		// A bitmap in any other format is copied into ARGB_8888 so that it matches the
		// four-bytes-per-pixel size computed in the raw overload.
		if (source.getConfig() != Bitmap.Config.ARGB_8888) {
			source = source.copy(Bitmap.Config.ARGB_8888, false);
		}
		
		// Pixels are copied as ARGB_8888, so the raw buffer holds four bytes per pixel.
		int bytes = source.getByteCount();
		ByteBuffer buffer = ByteBuffer.allocate(bytes);
		// copyPixelsToBuffer fills the heap buffer, and that buffer's backing array is then handed
		// on directly instead of being copied again.
		source.copyPixelsToBuffer(buffer);
		
		byte[] array = buffer.array();
		ICatchGLImageRaw imageRaw = new ICatchGLImageRaw(source.getWidth(), source.getHeight(), array);
		return update(imageRaw);
	}

	@Override
	public boolean update(ICatchGLImageRaw imageRaw)
			throws IchInvalidArgumentException {

		if (imageRaw == null) {
			throw new IchInvalidArgumentException("The image should not null.");
		}
		
		// The size assumes four bytes per pixel whatever the buffer holds; for example, a 100 by
		// 50 image gives 100 * 50 * 4 = 20000 bytes.
		int dataSize = imageRaw.getImageW() * imageRaw.getImageH() * 4;
		return JPancamImage.update_Jni(sessionID, imageRaw.getImageW(), imageRaw.getImageH(), imageRaw.getBuffer(), dataSize);
	}

	@Override
	public boolean clear() {
		return JPancamImage.clear_Jni(sessionID);
	}

}
