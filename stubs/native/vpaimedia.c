/*
 * Stand-in for libvpaimedia.so, the native muxer and media processor of the recorder
 * (com.pelvevan.vpailib.mediarecorder.MediaMuxer, MediaProcess and com.pelvevan.vpai.VrPlayer.MediaProcess).
 * Not a muxer: MuxerStart opens the output file and MuxerWriteEncodedData appends the video samples
 * it is given (header and frames, H.264 Annex-B) in order, so a recording leaves an H.264 elementary
 * stream at the output path; audio samples are dropped. Stream outputs (rtmp://, udp://, ...) can't be
 * opened and MuxerStart returns -1. The media processor (convert, thumbnails) has no codec: start()
 * returns -1.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int format;
	char *output;
	FILE *file;
} Muxer;

JNIEXPORT jlong JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerInit(JNIEnv *env, jobject obj, jint format) {
	Muxer *m = calloc(1, sizeof(Muxer));
	m->format = format;
	return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerSetOutput(JNIEnv *env, jobject obj, jlong h, jstring output) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !output) return;
	const char *s = (*env)->GetStringUTFChars(env, output, NULL);
	free(m->output);
	m->output = strdup(s);
	(*env)->ReleaseStringUTFChars(env, output, s);
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerConfigVideo(JNIEnv *env, jobject obj, jlong h, jint bitrate, jint w, jint ht, jint fps, jint interval) {
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerConfigAudio(JNIEnv *env, jobject obj, jlong h, jint bitrate, jint samplerate, jint channel) {
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerStart(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !m->output || strstr(m->output, "://")) return -1;
	if (!m->file) m->file = fopen(m->output, "wb");
	return m->file ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerStop(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (m && m->file) {
		fclose(m->file);
		m->file = NULL;
	}
}

/* type 1 video, 2 audio; flag 2 header, 1 key frame, 0 other */
JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerWriteEncodedData(JNIEnv *env, jobject obj, jlong h, jint type, jlong pts, jbyteArray data, jint size, jint flag) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !m->file || type != 1 || !data) return;
	jsize len = (*env)->GetArrayLength(env, data);
	if (size > len) size = len;
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	fwrite(bytes, 1, size, m->file);
	(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerRelease(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m) return;
	if (m->file) fclose(m->file);
	free(m->output);
	free(m);
}

/* MediaProcess: the same 11 natives in two packages. Settings are accepted; start has no codec. */
#define MEDIA_PROCESS(P) \
JNIEXPORT void JNICALL Java_##P##_MediaProcess_create(JNIEnv *env, jobject obj, jint sync) {} \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setInputFile(JNIEnv *env, jobject obj, jstring f) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutFile(JNIEnv *env, jobject obj, jstring f) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutClip(JNIEnv *env, jobject obj, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutResolution(JNIEnv *env, jobject obj, jint w, jint h) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setThumbnailInfo(JNIEnv *env, jobject obj, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutAudio(JNIEnv *env, jobject obj, jboolean on, jstring f, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_start(JNIEnv *env, jobject obj) { return -1; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_stop(JNIEnv *env, jobject obj) { return 0; } \
JNIEXPORT void JNICALL Java_##P##_MediaProcess_destroy(JNIEnv *env, jobject obj) {} \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_writeInput(JNIEnv *env, jobject obj, jbyteArray d, jint len, jint flag) { return -1; }

MEDIA_PROCESS(com_pelvevan_vpailib_mediarecorder)
MEDIA_PROCESS(com_pelvevan_vpai_VrPlayer)
