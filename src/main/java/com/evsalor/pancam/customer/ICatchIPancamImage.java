package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

/**
 * This class is the image interface of Pancam SDK, is used to display photos.
 * <p>This class provides the following main functions:
 * <br>1.Display photos to users for preview through the GL render;
 * <br>2.Update the displayed photo with the content given by the application.
 *
 * */
public interface ICatchIPancamImage {
    /**
     * Clear the current preview content.
     *
     * @return boolean value, true : the operation is successful, false : the operation failed.
     * */
    public boolean clear();

    /**
     * Update preview content.
     *
     * @param image : Specify which photos to update {@link ICatchGLImage}
     * @throws IchInvalidArgumentException
     * @return boolean value, true : the operation is successful, false : the operation failed.
     * */
    public boolean update(ICatchGLImage image) throws IchInvalidArgumentException;

    /**
     * Update preview content.
     *
     * @param image : Specify which photos to update {@link ICatchGLImageRaw}
     * @throws IchInvalidArgumentException
     * @return boolean value, true : the operation is successful, false : the operation failed.
     * */
    @Deprecated
    public boolean update(ICatchGLImageRaw image) throws IchInvalidArgumentException;


    /**
     * GLRender enable.
     *
     * @return {@link ICatchIPancamGL}  Render control handle.
     * */
    public ICatchIPancamGL enableGLRender();
}
