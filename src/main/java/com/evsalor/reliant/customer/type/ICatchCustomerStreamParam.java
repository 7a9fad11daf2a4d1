/*
 * Builds a stream parameter from a port and a free-form path. Its command-line form is
 * ":port/param". All the other stream properties are fixed: unknown codec, zero width, height and
 * bit rate, and 30 fps.
 */
package com.evsalor.reliant.customer.type;

public class ICatchCustomerStreamParam implements ICatchStreamParam {
    private String param;
    private int port;

    public ICatchCustomerStreamParam(int port, String param) {
        this.port = port;
        this.param = param;
    }

    public int getTransportType() {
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
     * Gives the same text as getCmdLineParam. For example, port 554 and param "live" give
     * ":554/live". A null param appends the text "null".
     */
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(":").append(port);
        builder.append("/").append(param);
        return builder.toString();
    }

    public String getCmdLineParam(){
        StringBuilder builder = new StringBuilder();
        builder.append(":").append(port);
        builder.append("/").append(param);
        return builder.toString();
    }

}
