/*
 * Stand-in for libffmpeg.so, the FFmpeg build the recorder (MediaMuxer, MediaProcess) loads before
 * libvpaimedia. It exports nothing: the JNI entry points are in vpaimedia.c, and FFmpeg's own
 * libraries (libavcodec, libavformat, ...) come from Debian.
 */
