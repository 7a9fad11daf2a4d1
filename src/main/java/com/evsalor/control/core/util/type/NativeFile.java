/*
 * Converts file descriptions to and from JSON text. One side writes ten file attributes as keys of
 * a JSON object, and the other reads the same keys back into a new ICatchFile. A list variant
 * splits a semicolon-separated string and decodes each piece on its own. Both decoders signal
 * failure by returning null instead of throwing.
 */
package com.evsalor.control.core.util.type;

import com.evsalor.control.core.CoreLogger;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts ICatchFile objects to and from their JSON string form.
 */
public class NativeFile {

    /**
     * A null input gives an empty list. Each piece from the split is decoded independently, and a
     * piece that fails is still added as a null element, so the list size equals the piece count.
     * Because String.split keeps a lone empty piece, an empty input yields one null entry.
     */
    public static List<ICatchFile> toIcatchFiles(String ntvfilesStr) {
        List<ICatchFile> files = new LinkedList<ICatchFile>();
        if (ntvfilesStr != null) {
            String[] fileObjStrs = ntvfilesStr.split(";");
            for (String fileObjStr : fileObjStrs) {
                ICatchFile file = toICatchFile(fileObjStr);
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The keys written here are exactly the ones the string decoder reads back. If any put fails,
     * null is returned rather than partial JSON.
     */
    public static String toICatchFile(ICatchFile file) {
        JSONObject attributes = new JSONObject();
        String data = null;
        CoreLogger.logI("File2String", "fileHandle: " + file.getFileHandle());
        try {
            attributes.put("fileHandle", file.getFileHandle());
            attributes.put("filePath", file.getFilePath());
            attributes.put("fileName", file.getFileName());
            attributes.put("fileDate", file.getFileDate());
            attributes.put("fileType", file.getFileType());
            attributes.put("fileSize", file.getFileSize());
            attributes.put("fileWidth", file.getFileWidth());
            attributes.put("fileHeight", file.getFileHeight());
            attributes.put("frameRate", file.getFrameRate());
            attributes.put("fileProtection", file.getFileProtection());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        data = attributes.toString();
        return data;
    }

    /**
     * A missing key or a value of the wrong type throws JSONException, so the whole parse returns
     * null.
     */
    public static ICatchFile toICatchFile(String substring) {
        JSONObject attributes = null;
        int fileHandle;
        String filePath;
        String fileName;
        String fileDate;
        int fileType;
        long fileSize;
        double frameRate;
        int fileWidth;
        int fileHeight;
        int fileProtection;
        try {
            attributes = new JSONObject(substring);
            fileHandle = attributes.getInt("fileHandle");
            filePath = attributes.getString("filePath");
            fileName = attributes.getString("fileName");
            fileDate = attributes.getString("fileDate");
            fileSize = attributes.getLong("fileSize");
            frameRate = attributes.getDouble("frameRate");
            fileWidth = attributes.getInt("fileWidth");
            fileHeight = attributes.getInt("fileHeight");
            fileType = attributes.getInt("fileType");
            fileProtection = attributes.getInt("fileProtection");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // All parsed values are logged before the handle check, so rejected entries still show up
        // in the log.
        CoreLogger.logI("String2IcatchFile", "fileHandle: " + fileHandle);
        CoreLogger.logI("String2IcatchFile", "filePath: " + filePath);
        CoreLogger.logI("String2IcatchFile", "fileName: " + fileName);
        CoreLogger.logI("String2IcatchFile", "fileDate: " + fileDate);
        CoreLogger.logI("String2IcatchFile", "fileType: " + fileType);
        CoreLogger.logI("String2IcatchFile", "fileSize: " + fileSize);
        CoreLogger.logI("String2IcatchFile", "framerate: " + frameRate);
        CoreLogger.logI("String2IcatchFile", "fileWidth: " + fileWidth);
        CoreLogger.logI("String2IcatchFile", "fileHeight: " + fileHeight);
        CoreLogger.logI("String2IcatchFile", "fileProtection: " + fileProtection);

        ICatchFile file = null;
        // A negative handle is rejected; for example, a "fileHandle" of -1 returns null after
        // logging.
        if (fileHandle < 0) {
            return null;
        }
        // The constructor takes type before path and size before date, which differs from the key
        // order.
        file = new ICatchFile(fileHandle, fileType, filePath, fileName, fileSize, fileDate, frameRate, fileWidth, fileHeight, fileProtection);
        return file;
    }

}
