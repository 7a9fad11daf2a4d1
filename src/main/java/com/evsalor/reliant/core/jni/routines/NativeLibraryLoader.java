/*
 * Loads a native library through System.loadLibrary at most once, guarded by a single static flag.
 */
package com.evsalor.reliant.core.jni.routines;

public class NativeLibraryLoader
{
    private static final String[] neonArmArchArray = {
            "armv7a",
            "armeabi-v7a"
    };
    private static final String intelArch = "x86";

    /**
     * This one flag covers every library name, so after any load, later calls return even when
     * they ask for another library. It is set only after System.loadLibrary returns.
     */
    private static boolean bLoaded = false;

    private static boolean doSupportNeonArmArch(String modelArch)
    {
        boolean supported = false;
        for (String neonArmArch : neonArmArchArray)
        {
            if (neonArmArch.contains(modelArch))
            {
                supported = true;
                break;
            }
        }

        return supported;
    }

    public static void loadLibrary(String lib)
    {
        if(bLoaded){
            return;
        }

        loadLibrary_1(lib);
        bLoaded = true;
    }

    private static void loadLibrary_1(String lib)
    {
        System.loadLibrary(lib);
    }
}
