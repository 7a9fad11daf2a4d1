package com.evsalor.pancam.customer.gl;

import com.evsalor.pancam.customer.type.ICatchGLPoint;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

/**
 * <p>Control the transformation of Pancam GL View
 * such as rotate,scale,even locate to a position.</p>
 */
public interface ICatchIPancamGLTransform {
	/**
	 * Rotate pancam view with specific angle and duration.
	 * 
	 * @param axis
	 *            :Rotate along one axis onentia.
	 * @param x
	 *            :The x component of the direction of the rotation,if the axis
	 *            is not PANCAM_ROTATE_AXIS,there is no need to be set.
	 * @param y
	 *            :The y component of the direction of the rotation,if the axis
	 *            is not PANCAM_ROTATE_AXIS,there is no need to be set.
	 * @param z
	 *            :The z component of the direction of the rotation,if the axis
	 *            is not PANCAM_ROTATE_AXIS,there is no need to be set.
	 * @param angle
	 *            :Rotate the angle in the direction of the axis
	 * @throws IchInvalidArgumentException
	 */
	boolean rotate(int axis, float x, float y, float z, long angle)throws IchInvalidArgumentException, IchDeprecatedException;

	/**
	 * Rotate pancam view with specific deviation angle from start point to end point
	 * 
	 * @param startPoint: The start point of the rotation
	 * @param endPoint: The end point of the rotation
	 * @throws IchInvalidArgumentException
	 */
	boolean rotate(ICatchGLPoint startPoint, ICatchGLPoint endPoint)throws IchInvalidArgumentException, IchDeprecatedException;

	/**
	 * Scale pancam view with specific shrink or enlarge rate.
	 * 
	 * @param scaleX
	 *            :The scale rate on x axis
	 * @param scaleY
	 *            :The scale rate on y axis
	 * @throws IchInvalidArgumentException
	 */
	boolean scale(float scaleX, float scaleY)throws IchInvalidArgumentException, IchDeprecatedException;

	/**
	 * Rotate pancam view to specific position.
	 * 
	 * @param position
	 *            :The final position to reveal to user.
	 * @throws IchInvalidArgumentException
	 */
	boolean locate(float position)throws IchInvalidArgumentException, IchDeprecatedException;

	/**
	 * Reset the transform to default
	 */
	boolean reset() throws IchDeprecatedException;
}
