/*
 * Defines integer event codes as public constants: stream and playback codes from 0x41 to 0x4D,
 * rendering codes from 0x10 to 0x13, and a network code 0x51.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLEventID {

    static public final int ICH_GL_EVENT_SERVER_STREAM_ERROR = 0x41;
    /**
     * REMOTE_STREAM_CLOSED and STREAM_CLOSED share the value 0x42. A received code cannot tell
     * them apart, and a switch may use only one of them as a case label.
     */
    static public final int ICH_GL_EVENT_REMOTE_STREAM_CLOSED = 0x42;
    static public final int ICH_GL_EVENT_STREAM_CLOSED = 0x42;
    static public final int ICH_GL_EVENT_VIDEO_STREAM_PLAYING_STATUS = 0x43;
    static public final int ICH_GL_EVENT_VIDEO_STREAM_PLAYING_ENDED = 0x45;
    static public final int ICH_GL_EVENT_AUDIO_STREAM_PLAYING_STATUS = 0x44;
    static public final int ICH_GL_EVENT_AUDIO_STREAM_PLAYING_ENDED = 0x46;
    static public final int ICH_GL_EVENT_VIDEO_PLAYBACK_CACHING_PROGRESS = 0x47;
    static public final int ICH_GL_EVENT_VIDEO_PLAYBACK_CACHING_CHANGED = 0x48;
    static public final int ICH_GL_EVENT_AUDIO_PLAYBACK_CACHING_PROGRESS = 0x49;
    static public final int ICH_GL_EVENT_AUDIO_PLAYBACK_CACHING_CHANGED = 0x4A;
    static public final int ICH_GL_EVENT_H264_FRAME_RANGE_DROPPED = 0x4B;
    static public final int ICH_GL_EVENT_TRANSPORT_VIDEO_STREAM_STATUS = 0x4C;
    static public final int ICH_GL_EVENT_TRANSPORT_AUDIO_STREAM_STATUS = 0x4D;

    static public final int ICH_GL_EVENT_RENDER_STATUS = 0x10;
    static public final int ICH_GL_EVENT_COLOR_SPACE_STATUS = 0x12;
    static public final int ICH_GL_EVENT_FRAME_INTERVAL_INFO = 0x13;
    static public final int ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT = 0x51;

}
