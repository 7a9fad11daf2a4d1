/*
 * Holds H.264 stream settings: width, height, frame rate and bit rate. getCmdLineParam writes them
 * as a query-style command string. toString and fromString write and read them as JSON tagged with
 * codecName "H264". The codec field is set only to ICH_CODEC_H264 and nothing changes it.
 */
package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

public class ICatchH264StreamParam implements ICatchStreamParam {
    private int codec = ICatchCodec.ICH_CODEC_H264;
    /**
     * Unless a constructor overrides them, the defaults are 1920x960, 5000000 bit/s and 30 fps.
     */
    private int width = 1920;
    private int height = 960;
    private int bitRate = 5000000;
    private int frameRate = 30;

    public ICatchH264StreamParam(){}
    public ICatchH264StreamParam(int videoW, int videoH){
        this.width = videoW;
        this.height = videoH;
    }

    public ICatchH264StreamParam(int videoW, int videoH, int frameRate){
        this.width = videoW;
        this.height = videoH;
        this.frameRate = frameRate;
    }

    /**
     * Frame rate comes before bit rate in the argument order, and fromString passes them in that
     * order.
     */
    public ICatchH264StreamParam(int videoW, int videoH, int frameRate, int bitRate){
        this.width = videoW;
        this.height = videoH;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
    }


    /**
     * This returns -1, while the customer and file parameter types return 0.
     */
    public int getTransportType(){
        return -1;
    }


    public int getCodec() {
        return codec;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public int getBitRate(){
        return bitRate;
    }

    public int getFrameRate(){
        return frameRate;
    }

    /**
     * With the defaults this gives "H264?W=1920&H=960&FPS=30&BR=5000000".
     */
    public String getCmdLineParam(){
        StringBuilder builder = new StringBuilder();
        builder.append("H264").append("?");

        builder.append("W=").append(width).append("&");
        builder.append("H=").append(height).append("&");
        builder.append("FPS=").append(frameRate).append("&");
        builder.append("BR=").append(bitRate);

        return builder.toString();
    }

    public String toString(){
        JSONObject object = new JSONObject();
        try {
            object.put("codecName", "H264");
            object.put("codec", codec);
            object.put("videoW", width);
            object.put("videoH", height);
            object.put("bitRate", bitRate);
            object.put("frameRate", frameRate);
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    /**
     * Any codecName other than "H264" gives null before the numbers are read. A missing or
     * non-numeric key also gives null. The "codec" key is ignored, because the new object always
     * uses H264.
     */
    public static ICatchH264StreamParam fromString(String attributes){
        int videoW, videoH, frRate, btRate;

        try {
            JSONObject object = new JSONObject(attributes);
            String codecName = object.getString("codecName");
            if (!codecName.equals("H264")){
                return null;
            }

            videoW = object.getInt("videoW");
            videoH = object.getInt("videoH");
            btRate = object.getInt("bitRate");
            frRate = object.getInt("frameRate");
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        return new ICatchH264StreamParam(videoW, videoH, frRate, btRate);
    }


}
