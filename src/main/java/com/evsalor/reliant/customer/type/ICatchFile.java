/*
 * Carries ten values describing one file, set only by the constructor and read through getters,
 * with no checks or conversion. The date stays the string the native layer gave, the size is a
 * long so that files beyond 2 GB fit, and the frame rate is a double.
 */
package com.evsalor.reliant.customer.type;

/**
 * A file on the camera or the phone, as the native layer describes it.
 */
public class ICatchFile {
    /**
     * Handle, type and protection are opaque ints here, and their getters return them unchanged.
     */
    private int fileHandle;
    private int fileType;
    private String filePath;
    private String fileName;
    private long fileSize;
    private String fileDate;
    private double frameRate;
    private int fileWidth;
    private int fileHeight;
    private int fileProtection;

    /**
     * Argument order matches field order. Swapping same-typed neighbours, such as width and height
     * or path and name, still compiles.
     */
    public ICatchFile(int fileHandle, int fileType, String filePath, String fileName, long fileSize,
                      String fileDate, double frameRate, int fileWidth, int fileHeight, int fileProtection) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.frameRate = frameRate;
        this.fileWidth = fileWidth;
        this.fileHeight = fileHeight;
        this.fileProtection = fileProtection;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public int getFileType() {
        return fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileDate() {
        return fileDate;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public int getFileHeight() {
        return fileHeight;
    }

    public int getFileProtection() {
        return fileProtection;
    }
}
