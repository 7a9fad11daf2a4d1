package com.evsalor.reliant.customer.type;

public class ICatchFileStreamParam implements ICatchStreamParam {
    private String fileName;

    public ICatchFileStreamParam(String fileName){
        this.fileName = fileName;
    }

    public int getTransportType(){
        return 0;
    }

    @Override
    public int getCodec() {
        return ICatchCodec.ICH_CODEC_UNKNOWN;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getBitRate() {
        return 0;
    }

    @Override
    public int getFrameRate() {
        return 30;
    }

    /**
     * Hands off to toString, so a change there changes the command line too.
     */
    public String getCmdLineParam(){
        return toString();
    }

    public String toString(){
        String commandLine = "file://" + fileName;

        return commandLine;
    }

}
