/*
 * Stand-in for libEZMediaPlayer.so, the FFmpeg-based players behind cn.sytalia.mediacodec.EZMediaPlayer
 * and EZMoviePlayer. No decoder: each player gets a handle, prepare reports failure (false), seeking
 * fails, play/pause/stop do nothing and the state stays 0.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static jlong new_handle(void) { return (jlong)(intptr_t)calloc(1, 16); }

JNIEXPORT jlong JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_docreate(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dosetMovie(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dosetSurface(JNIEnv *e, jobject o, jobject s) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dosetListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dodestory(JNIEnv *e, jobject o) {}
JNIEXPORT jboolean JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_doperpare(JNIEnv *e, jobject o) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_doplay(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dopause(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_doresume(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_dostop(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMediaPlayer_docheckoutInfos(JNIEnv *e, jobject o) {}

JNIEXPORT jlong JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_docreate(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetCoder(JNIEnv *e, jobject o, jboolean b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetMovie(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetSurface(JNIEnv *e, jobject o, jobject s) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doshutdown(JNIEnv *e, jobject o) {}
JNIEXPORT jboolean JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doperpare(JNIEnv *e, jobject o) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doplay(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doplayBetween(JNIEnv *e, jobject o, jfloat a, jfloat b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dopause(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doresume(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dostop(JNIEnv *e, jobject o) {}
JNIEXPORT jboolean JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_doseekTo(JNIEnv *e, jobject o, jfloat t) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dorewind(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetOnCompleteListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dosetOnStartListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dodestory(JNIEnv *e, jobject o) {}
JNIEXPORT jint JNICALL Java_cn_sytalia_mediacodec_EZMoviePlayer_dogetState(JNIEnv *e, jobject o) { return 0; }
