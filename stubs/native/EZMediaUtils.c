/*
 * Stand-in for libEZMediaUtils.so, the FFmpeg-based media utilities behind
 * cn.sytalia.ezmediautils.EZMediaUtils, EZMovieConvertor and EZVideoThumbnailGenrator.
 * EZVideoThumbnailGenrator.genrateThumbnailImage (the gallery's thumbnails of 2.7K clips) decodes the frame
 * at the given second on Debian's FFmpeg, scaled within the given size, and returns it as a Bitmap (null
 * when the file has no video). The members nothing calls have no codec: a frame decode returns null, and a
 * conversion or a thumbnail run reports onComplete(-1, ...) to its listener at once.
 */
#include <jni.h>
#include <libavformat/avformat.h>
#include <stdint.h>
#include <stdlib.h>
#include "frame_at.h"

static jlong new_handle(void) { return (jlong)(intptr_t)calloc(1, 16); }

static void complete_with_error(JNIEnv *e, jobject listener) {
	if (!listener) return;
	jclass c = (*e)->GetObjectClass(e, listener);
	jmethodID m = (*e)->GetMethodID(e, c, "onComplete", "(ILjava/lang/String;)V");
	if (m) (*e)->CallVoidMethod(e, listener, m, -1, (*e)->NewStringUTF(e, "no decoder"));
}

JNIEXPORT jobject JNICALL Java_cn_sytalia_ezmediautils_EZMediaUtils_decodeFrameWithData(JNIEnv *e, jclass c, jbyteArray frame) { return NULL; }

JNIEXPORT jlong JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_doCreate(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_doDestory(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_setInputFile(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_setOutputFile(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_setTimeRange(JNIEnv *e, jobject o, jfloat a, jfloat b) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_start(JNIEnv *e, jobject o, jobject l) { complete_with_error(e, l); }
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZMovieConvertor_cancel(JNIEnv *e, jobject o) {}

JNIEXPORT jobject JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_genrateThumbnailImage(JNIEnv *e, jclass c, jstring f, jfloat t, jfloat w, jfloat h) {
	if (!f) return NULL;
	const char *file = (*e)->GetStringUTFChars(e, f, NULL);
	int ow, oh;
	uint32_t *argb = frame_at(file, (int64_t)(t * 1000), (int)w, (int)h, 1, &ow, &oh);
	(*e)->ReleaseStringUTFChars(e, f, file);
	if (!argb) return NULL;
	jintArray pixels = (*e)->NewIntArray(e, ow * oh);
	(*e)->SetIntArrayRegion(e, pixels, 0, ow * oh, (const jint *)argb);
	free(argb);
	jclass bitmap = (*e)->FindClass(e, "android/graphics/Bitmap");
	jclass config = (*e)->FindClass(e, "android/graphics/Bitmap$Config");
	jobject argb8888 = (*e)->GetStaticObjectField(e, config,
			(*e)->GetStaticFieldID(e, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jmethodID create = (*e)->GetStaticMethodID(e, bitmap, "createBitmap",
			"([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	return (*e)->CallStaticObjectMethod(e, bitmap, create, pixels, ow, oh, argb8888);
}
JNIEXPORT jlong JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_create(JNIEnv *e, jobject o) { return new_handle(); }
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_destory(JNIEnv *e, jobject o) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_setMovieFile(JNIEnv *e, jobject o, jstring f) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_resize(JNIEnv *e, jobject o, jfloat w, jfloat h) {}
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_genrateThumbnailImages(JNIEnv *e, jobject o, jfloatArray t, jobject l) { complete_with_error(e, l); }
JNIEXPORT void JNICALL Java_cn_sytalia_ezmediautils_EZVideoThumbnailGenrator_cancel(JNIEnv *e, jobject o) {}
