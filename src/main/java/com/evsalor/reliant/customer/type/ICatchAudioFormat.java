/*
 * Holds an audio format as four integers: codec, sample rate, channel count and bits per sample.
 * It can be turned into JSON and read back with the same four keys. Neither the setters nor the
 * parser check the values.
 */
package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With no arguments you get PCM (0x90, which is 144), 16000 Hz, one channel and 16 bits.
 */
public class ICatchAudioFormat {
    private int codec = ICatchCodec.ICH_CODEC_PCM;
    private int frequency = 16000;
    private int nChannels = 1;
    private int sampleBits = 16;

    public ICatchAudioFormat(){}

    public ICatchAudioFormat(int codec, int frequency, int channels, int bits){
        this.codec = codec;
        this.frequency = frequency;
        this.nChannels = channels;
        this.sampleBits = bits;
    }

    public int getCodec() {
        return codec;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getSampleBits() {
        return sampleBits;
    }

    public void setSampleBits(int sampleBits) {
        this.sampleBits = sampleBits;
    }

    public int getNChannels() {
        return nChannels;
    }

    public void setNChannels(int nChannels) {
        this.nChannels = nChannels;
    }

    @Override
    public String toString(){
        // A JSONException gives null, not partial JSON.
        JSONObject object = new JSONObject();
        try {
            object.put("codec", codec);
            object.put("frequency", frequency);
            object.put("nChannels", nChannels);
            object.put("sampleBits", sampleBits);
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    /**
     * All four keys are required. If any one is missing or not a number, the result is null.
     * Parsing the defaults' toString output gives back codec 144, frequency 16000, nChannels 1 and
     * sampleBits 16.
     */
    public static ICatchAudioFormat fromString(String attributes){
        int codec, frequency, nChannels, sampleBits;

        try {
            JSONObject object = new JSONObject(attributes);
            codec = object.getInt("codec");
            frequency = object.getInt("frequency");
            nChannels = object.getInt("nChannels");
            sampleBits = object.getInt("sampleBits");
        } catch (JSONException e){
            e.printStackTrace();
            return null;
        }

        // Starts from the default format, then overwrites all four fields, so no default value is
        // kept.
        ICatchAudioFormat format = new ICatchAudioFormat();
        format.setCodec(codec);
        format.setFrequency(frequency);
        format.setNChannels(nChannels);
        format.setSampleBits(sampleBits);

        return format;
    }


}
