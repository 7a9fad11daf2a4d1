/*
 * Writes the first dataSize bytes of data to fileName, replacing any existing file, and reports
 * success as a boolean.
 */
package com.evsalor.pancam.core.util;

import java.io.FileOutputStream;

public class VrRoutines {
    public static boolean dump_file(String fileName, byte[] data, int dataSize){
        boolean ret = false;
        FileOutputStream fileOutputStream;
        try{
            fileOutputStream = new FileOutputStream(fileName);
            fileOutputStream.write(data, 0, dataSize);
            fileOutputStream.close();
            ret = true;
        }catch(Exception e){
            // Any failure, including a dataSize larger than data.length, is printed and leaves ret
            // false.
            e.printStackTrace();
        }
        return ret;
    }
}
