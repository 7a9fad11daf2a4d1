/*
 * Lists the integer codec identifiers used by the stream and audio format types.
 * ICatchH264StreamParam defaults to ICH_CODEC_H264, ICatchAudioFormat defaults to ICH_CODEC_PCM,
 * and the customer and file stream parameters report ICH_CODEC_UNKNOWN. Every value is distinct,
 * but the values are not one contiguous range. They fall into blocks with gaps, so code must
 * compare against the named constants and not walk a numeric range.
 */
package com.evsalor.reliant.customer.type;

public class ICatchCodec {
    /**
     * This is the highest value in the list, apart from every other block. The stream parameter
     * types that do not fix a codec return it.
     */
    public static final int ICH_CODEC_UNKNOWN                   = 0xff;
    public static final int ICH_CODEC_QCELP                     = 0x01;
    public static final int ICH_CODEC_AMR                       = 0x02;
    public static final int ICH_CODEC_AMR_WB                    = 0x03;
    public static final int ICH_CODEC_MPA                       = 0x04;
    public static final int ICH_CODEC_MPA_ROBUST                = 0x05;
    public static final int ICH_CODEC_X_MP3_DRAFT_00            = 0x06;
    public static final int ICH_CODEC_MP4A_LATM                 = 0x07;
    public static final int ICH_CODEC_VORBIS                    = 0x08;
    public static final int ICH_CODEC_VP8                       = 0x09;

    /**
     * This block runs 0x21 to 0x29 with no gaps. AC3 is listed here but has the value 0x10,
     * outside the block.
     */
    public static final int ICH_CODEC_EAC3                      = 0x21;
    public static final int ICH_CODEC_AC3                       = 0x10;
    public static final int ICH_CODEC_MP4V_ES                   = 0x22;
    public static final int ICH_CODEC_MPEG4_GENERIC             = 0x23;
    public static final int ICH_CODEC_MPV                       = 0x24;
    public static final int ICH_CODEC_MP2T                      = 0x25;
    public static final int ICH_CODEC_H261                      = 0x26;
    public static final int ICH_CODEC_H263_1998                 = 0x27;
    public static final int ICH_CODEC_H263_2000                 = 0x28;
    /**
     * This is the codec field of ICatchH264StreamParam, and that class never changes it.
     */
    public static final int ICH_CODEC_H264                      = 0x29;

    //video Content type
    public static final int ICH_CODEC_DAT12                     = 0x70;
    public static final int ICH_CODEC_DV                        = 0x30;
    public static final int ICH_CODEC_JPEG                      = 0x40;
    public static final int ICH_CODEC_X_QT                      = 0x41;
    public static final int ICH_CODEC_X_QT_QUICKTIME            = 0x42;

    //audio Content type
    public static final int ICH_CODEC_PCMU                      = 0x43;
    public static final int ICH_CODEC_GSM                       = 0x44;
    public static final int ICH_CODEC_DVI4                      = 0x45;
    public static final int ICH_CODEC_PCMA                      = 0x46;
    public static final int ICH_CODEC_MP1S                      = 0x47;
    public static final int ICH_CODEC_MP2P                      = 0x48;
    public static final int ICH_CODEC_L8                        = 0x49;
    public static final int ICH_CODEC_L16                       = 0x50;

    public static final int ICH_CODEC_L20                       = 0x60;
    public static final int ICH_CODEC_L24                       = 0x61;
    public static final int ICH_CODEC_G726_16                   = 0x62;
    public static final int ICH_CODEC_G726_24                   = 0x63;
    public static final int ICH_CODEC_G726_32                   = 0x64;
    public static final int ICH_CODEC_G726_40                   = 0x65;
    public static final int ICH_CODEC_ILBC                      = 0x67;
    public static final int ICH_CODEC_OPUS                      = 0x68;
    public static final int ICH_CODEC_SPEEX                     = 0x66;
    public static final int ICH_CODEC_T140                      = 0x69;

    //metadata type
    public static final int ICH_CODEC_VND_ONVIF_METADATA        = 0x81;

    //image content type
    public static final int ICH_CODEC_BITMAP                    = 0x82;

    //raw data
    public static final int ICH_CODEC_PCM                       = 0x90;
    public static final int ICH_CODEC_RGB565                    = 0x91;
    public static final int ICH_CODEC_RGB888                    = 0x92;
    public static final int ICH_CODEC_BGR888                    = 0x93;
    public static final int ICH_CODEC_ARGB_8888                 = 0x94;
    public static final int ICH_CODEC_RGBA_8888                 = 0x95;

    /**
     * The YUV formats continue the raw block at 0x96 and 0x97, right after the RGB formats.
     */
    public static final int ICH_CODEC_YUV_I420                  = 0x96;
    public static final int ICH_CODEC_YUV_NV12                  = 0x97;


}
