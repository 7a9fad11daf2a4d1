/*
 * Stand-in for libEZ360Cam.so, the panorama renderer, file player and live publisher behind
 * cn.sytalia.GL.GLView, cn.sytalia.Media.Player and cn.sytalia.Media.LiveStreamPublisher.
 * A renderer that draws nothing and a player/publisher with no decoder or network: each object
 * gets a handle, settings and frames are accepted and dropped, state() reports 0.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static jlong new_handle(void) { return (jlong)(intptr_t)calloc(1, 16); }

/* GLView */
JNIEXPORT jlong JNICALL Java_cn_sytalia_GL_GLView_create(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_init(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_touchBegan(JNIEnv *e, jobject o, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_touchMoved(JNIEnv *e, jobject o, jfloat a, jfloat b, jfloat c, jfloat d) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_touchEnded(JNIEnv *e, jobject o, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_touchCancelled(JNIEnv *e, jobject o, jfloat x, jfloat y) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_render(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_resize(JNIEnv *e, jobject o, jint w, jint h) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForPlan(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForPlanet(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForVR720Ring(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForVR720RingOuter(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForVR720Shpere(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForVR720ShpereOuter(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_showForVRGlass(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_destory(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_setSensorMatrix(JNIEnv *e, jobject o, jfloatArray m) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_setH264DataSource(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_setH264Frame(JNIEnv *e, jobject o, jbyteArray d, jdouble a, jdouble b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_setBitmapDataSource(JNIEnv *e, jobject o, jobject bmp) {}
JNIEXPORT void JNICALL Java_cn_sytalia_GL_GLView_setDataSource(JNIEnv *e, jobject o, jlong p, jint t) {}

/* Player */
JNIEXPORT jlong JNICALL Java_cn_sytalia_Media_Player_create(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_destory(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setOnPlayListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setOnStopListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setMovie(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_play(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_pause(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_resume(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_stop(JNIEnv *e, jobject o) {}
JNIEXPORT jint JNICALL Java_cn_sytalia_Media_Player_state(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setAudioSampleRate(JNIEnv *e, jobject o, jint r) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setCacheSize(JNIEnv *e, jobject o, jint s) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setTransport(JNIEnv *e, jobject o, jstring t) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_enableSoftDecoder(JNIEnv *e, jobject o, jboolean b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_setListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_startCapture(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_Player_stopCapture(JNIEnv *e, jobject o) {}

/* LiveStreamPublisher */
JNIEXPORT jlong JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_create(JNIEnv *e, jobject o, jstring url) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_destory(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setPlayerDataSource(JNIEnv *e, jobject o, jlong p, jboolean b) {}
JNIEXPORT jint JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_state(JNIEnv *e, jobject o) { return 0; }
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setCacheSize(JNIEnv *e, jobject o, jint s) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_enqueueH264Data(JNIEnv *e, jobject o, jbyteArray d, jlong a, jlong b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_enqueueBitmapData(JNIEnv *e, jobject o, jbyteArray d, jint a, jint b, jlong c, jint f, jint g) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setVideoProperties(JNIEnv *e, jobject o, jint a, jint b, jint c) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setVideoEnable(JNIEnv *e, jobject o, jboolean b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setAudioProperties(JNIEnv *e, jobject o, jint a, jint b, jint c) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setAudioEnable(JNIEnv *e, jobject o, jboolean b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_openMicrophone(JNIEnv *e, jobject o, jboolean b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_setListener(JNIEnv *e, jobject o, jobject l) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_start(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_stop(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_test(JNIEnv *e, jclass c, jstring a, jstring b, jint x, jint y) {}
JNIEXPORT void JNICALL Java_cn_sytalia_Media_LiveStreamPublisher_cancel(JNIEnv *e, jclass c) {}
