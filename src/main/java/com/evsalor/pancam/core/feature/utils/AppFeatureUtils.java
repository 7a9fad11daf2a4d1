/*
 * Holds a GL feature and a stream provider for subclasses and frees both when the object is
 * finalized, the GL feature first and then the provider.
 */
package com.evsalor.pancam.core.feature.utils;

import com.evsalor.pancam.core.feature.gles.ICatchPancamGL;
import com.evsalor.pancam.core.feature.stream.ICatchStreamProvider;

public class AppFeatureUtils {
    protected ICatchStreamProvider streamProvider;
    protected ICatchPancamGL pancamGL;

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        __reset_gl_feature();
        __reset_provider_feature();
    }

    protected void __reset_gl_feature() {
        if (pancamGL != null) {
            try {
                // release is wrapped so that if it throws, releaseResource and setDeprecated still
                // run.
                pancamGL.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            pancamGL.releaseResource();
            pancamGL.setDeprecated(true);
            // Clearing the field makes a second reset a no-op.
            this.pancamGL = null;
        }
    }

    protected void __reset_provider_feature() {
        if (streamProvider != null) {
            streamProvider.releaseResource();
            this.streamProvider = null;
        }
    }
}
