/*
 * Stand-in for the camera SDK's native core (libcamera_sdk), loaded by the pancam and control
 * NativeLibraryLoader classes. It is not the real SDK and renders or decodes nothing. It keeps the
 * handles it hands out (pancam sessions, command sessions, surface contexts), the SDK settings,
 * the log switches and the native event queue, and answers in the SDK's own convention:
 * "RET_<TYPE>::<value>" or "RET_ERR::<code>" with the SDK's codes. No camera answers on any
 * transport here, so preparing a session fails with -207 (transport error); every call that needs
 * a prepared session answers -207 for a known session and -11 (invalid session) for an unknown
 * one, and calls on GL, stream control, provider or publish handles answer -11, as none is ever
 * handed out.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ERR_OUT_OF_MEMORY (-8)
#define ERR_INVALID_SESSION (-11)
#define ERR_INVALID_ARGUMENT (-12)
#define ERR_TRANSPORT (-207)
#define ERR_SURFACE_NOT_SET (-214)

#define MAX_SESSIONS 64
#define MAX_SURFACES 16
#define MAX_EVENTS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jstring ret(JNIEnv *env, const char *fmt, ...)
{
    char buf[256];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    return (*env)->NewStringUTF(env, buf);
}

#define RET_ERR(code) ret(env, "RET_ERR::%d", (int)(code))
#define RET_BOOL(b) ret(env, "RET_BOOL::%s", (b) ? "true" : "false")
#define RET_INT(i) ret(env, "RET_INT::%d", (int)(i))

/* ---- handle tables: an id is the slot index, valid while the slot is in use ---- */

static int pancam_sessions[MAX_SESSIONS];
static int command_sessions[MAX_SESSIONS];
static int surfaces[MAX_SURFACES][5]; /* in use, x, y, width, height */

static int take_slot(int *slots, int count, int stride)
{
    int id = -1;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < count; i++) {
        if (!slots[i * stride]) {
            slots[i * stride] = 1;
            id = i;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return id;
}

static int in_use(int *slots, int count, int stride, int id)
{
    return id >= 0 && id < count && slots[id * stride];
}

static int free_slot(int *slots, int count, int stride, int id)
{
    int was = 0;
    pthread_mutex_lock(&lock);
    if (in_use(slots, count, stride, id)) {
        slots[id * stride] = 0;
        was = 1;
    }
    pthread_mutex_unlock(&lock);
    return was;
}

/* A call that needs a prepared session: none is ever prepared, as no camera answers. */
static jstring session_call(JNIEnv *env, jint sessionID)
{
    return RET_ERR(in_use(pancam_sessions, MAX_SESSIONS, 1, sessionID) ? ERR_TRANSPORT : ERR_INVALID_SESSION);
}

/* A call on a GL, transform, stream control, provider or publish handle: none is handed out. */
static jstring no_handle(JNIEnv *env)
{
    return RET_ERR(ERR_INVALID_SESSION);
}

/* ---- log (JPancamLog and JCommandLog share it) ---- */

static int log_system, log_file, log_debug;
static char log_path[512];

static void log_write(JNIEnv *env, jint level, jstring tag, jstring content)
{
    if (!log_system && !log_file)
        return;
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *c = content ? (*env)->GetStringUTFChars(env, content, NULL) : NULL;
    pthread_mutex_lock(&lock);
    if (log_system)
        fprintf(stderr, "[%d] %s: %s\n", (int)level, t ? t : "null", c ? c : "null");
    if (log_file && log_path[0]) {
        FILE *f = fopen(log_path, "a");
        if (f) {
            fprintf(f, "[%d] %s: %s\n", (int)level, t ? t : "null", c ? c : "null");
            fclose(f);
        }
    }
    pthread_mutex_unlock(&lock);
    if (t)
        (*env)->ReleaseStringUTFChars(env, tag, t);
    if (c)
        (*env)->ReleaseStringUTFChars(env, content, c);
}

static void log_set_path(JNIEnv *env, jstring path)
{
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    pthread_mutex_lock(&lock);
    snprintf(log_path, sizeof log_path, "%s", p ? p : "");
    pthread_mutex_unlock(&lock);
    if (p)
        (*env)->ReleaseStringUTFChars(env, path, p);
}

/* Per-type switches and levels are accepted; the stand-in writes every line while an output is on. */
#define LOG_FUNCTIONS(PREFIX) \
JNIEXPORT void JNICALL PREFIX##_setSystemLogOutput(JNIEnv *env, jclass cls, jboolean enable) { log_system = enable; } \
JNIEXPORT void JNICALL PREFIX##_setFileLogOutput(JNIEnv *env, jclass cls, jboolean enable) { log_file = enable; } \
JNIEXPORT void JNICALL PREFIX##_setFileLogPath(JNIEnv *env, jclass cls, jstring path) { log_set_path(env, path); } \
JNIEXPORT void JNICALL PREFIX##_setDebugMode(JNIEnv *env, jclass cls, jboolean debug) { log_debug = debug; } \
JNIEXPORT void JNICALL PREFIX##_setLogLevel(JNIEnv *env, jclass cls, jint type, jint level) { } \
JNIEXPORT void JNICALL PREFIX##_setLog(JNIEnv *env, jclass cls, jint type, jboolean enable) { } \
JNIEXPORT void JNICALL PREFIX##_writeLog(JNIEnv *env, jclass cls, jint level, jstring tag, jstring content) \
    { log_write(env, level, tag, content); }

LOG_FUNCTIONS(Java_com_evsalor_pancam_core_jni_JPancamLog)
LOG_FUNCTIONS(Java_com_evsalor_control_core_jni_JCommandLog)

/* ---- native event queue: "eventID=..;sessionID=..;..." strings ---- */

static pthread_cond_t event_cond = PTHREAD_COND_INITIALIZER;
static char *events[MAX_EVENTS];
static int event_head, event_count;

static void queue_event(const char *event)
{
    pthread_mutex_lock(&lock);
    if (event_count < MAX_EVENTS) {
        events[(event_head + event_count) % MAX_EVENTS] = strdup(event);
        event_count++;
        pthread_cond_signal(&event_cond);
    }
    pthread_mutex_unlock(&lock);
}

/* Waits up to 200 ms for an event; null when none came. */
JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JNativeEventsUtil_receiveOneNativeEvent(JNIEnv *env, jclass cls)
{
    struct timespec until;
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_nsec += 200 * 1000000L;
    if (until.tv_nsec >= 1000000000L) {
        until.tv_sec++;
        until.tv_nsec -= 1000000000L;
    }
    char *event = NULL;
    pthread_mutex_lock(&lock);
    while (event_count == 0 && pthread_cond_timedwait(&event_cond, &lock, &until) == 0)
        ;
    if (event_count > 0) {
        event = events[event_head];
        event_head = (event_head + 1) % MAX_EVENTS;
        event_count--;
    }
    pthread_mutex_unlock(&lock);
    if (event == NULL)
        return NULL;
    jstring result = (*env)->NewStringUTF(env, event);
    free(event);
    return result;
}

/* The camera that would send events is absent; only a test's own call queues one. */
JNIEXPORT void JNICALL Java_com_evsalor_pancam_core_util_event_SDKEventHandleAPITest_queueNativeEvent(JNIEnv *env, jclass cls, jstring event)
{
    const char *e = (*env)->GetStringUTFChars(env, event, NULL);
    queue_event(e);
    (*env)->ReleaseStringUTFChars(env, event, e);
}

/* ---- JPancamSession ---- */

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamSession_createSession(JNIEnv *env, jclass cls)
{
    int id = take_slot(pancam_sessions, MAX_SESSIONS, 1);
    return id < 0 ? RET_ERR(ERR_OUT_OF_MEMORY) : RET_INT(id);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamSession_deleteSession(JNIEnv *env, jclass cls, jint id)
{
    return free_slot(pancam_sessions, MAX_SESSIONS, 1, id) ? RET_BOOL(1) : RET_ERR(ERR_INVALID_SESSION);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamSession_prepareSessionNET(JNIEnv *env, jclass cls,
        jint id, jstring ipAddr, jint a, jint r, jint g, jint b, jfloat xdpi, jfloat ydpi)
{
    if (!in_use(pancam_sessions, MAX_SESSIONS, 1, id))
        return RET_ERR(ERR_INVALID_SESSION);
    return RET_ERR(ipAddr == NULL ? ERR_INVALID_ARGUMENT : ERR_TRANSPORT);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamSession_prepareSessionUVC(JNIEnv *env, jclass cls,
        jint id, jboolean bulk, jint vid, jint pid, jint fd, jint a, jint r, jint g, jint b, jfloat xdpi, jfloat ydpi)
{
    return session_call(env, id);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamSession_destroySession(JNIEnv *env, jclass cls, jint id)
{
    return in_use(pancam_sessions, MAX_SESSIONS, 1, id) ? RET_BOOL(1) : RET_ERR(ERR_INVALID_SESSION);
}

/* ---- session features: preview, video playback, image ---- */

#define SESSION_CALL(NAME, ...) \
JNIEXPORT jstring JNICALL NAME(JNIEnv *env, jclass cls, jint id, ##__VA_ARGS__) { return session_call(env, id); }

SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_enableRender, jint window)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_enableGLRender)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_disableRender)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_setPreviewParam, jint cachingTime, jboolean swDecode)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_start, jstring param, jboolean audio, jint fps, jboolean convV, jboolean convA)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_stop)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_getStreamControl)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamPreview_getStreamPublish)

SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_enableRender, jint window)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_enableGLRender)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_disableRender)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_play, jstring file, jdouble caching, jboolean disableAudio, jboolean remote)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_stop)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_getLength)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_pause)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_resume)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_seek, jdouble seconds)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_getStreamControl)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamVideoPlayback_getStreamPublish)

SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamImage_enableGLRender)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamImage_update, jint w, jint h, jbyteArray data, jint len)
SESSION_CALL(Java_com_evsalor_pancam_core_jni_JPancamImage_clear)

/* ---- handle features: GL, GL transform, stream control / provider / publish ---- */

#define HANDLE_CALL(NAME, ...) \
JNIEXPORT jstring JNICALL NAME(JNIEnv *env, jclass cls, jint id, ##__VA_ARGS__) { return no_handle(env); }

HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_removeGL)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_getPancamGLTransport)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_init, jint panoramaType)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_release)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_setSurface, jint type, jint surface)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_removeSurface, jint type, jint surface)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_setFormat, jint format)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGL_clearFormat)

HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_removeGLTransform)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_reset)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_locate, jfloat distance)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_scale, jfloat scale, jfloat target)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_rotateA, jint axis, jfloat radian, jfloat cosTh, jfloat sinTh, jlong ts)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JPancamGLTransform_rotateB, jfloat x0, jfloat y0, jfloat x1, jfloat y1)

HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_removeStreamControl)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_startMovieRecord, jstring path, jboolean transcode, jboolean framework)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_stopMovieRecord)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_addMovieRecordData, jbyteArray data, jint length)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_enableAudio)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_disableAudio)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_getSupportedImageSizes)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_setImageSize, jint width, jint height)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamControl_snapImage, jbyteArray data, jboolean writeOut, jint timeout)

HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_removeStreamProvider)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_containsVideoStream)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_containsAudioStream)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getAudioFormat)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getVideoFormat)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getVideoFormatCsdA, jbyteArray csd)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getVideoFormatCsdB, jbyteArray csd)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getNextVideoFrame, jbyteArray buffer)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamProvider_getNextAudioFrame, jbyteArray buffer)

HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_removeStreamPublish)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_startPublishStreaming, jstring url)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_stopPublishStreaming)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_isStreamSupportPublish)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_createChannel, jstring credential, jstring resolution, jstring title, jboolean vr)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_deleteChannel)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_startLive)
HANDLE_CALL(Java_com_evsalor_pancam_core_jni_JStreamPublish_stopLive)

/* ---- JSurfaceContext: contexts for a Surface, with a view port each ---- */

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JSurfaceContext_createSurfaceContext(JNIEnv *env, jclass cls, jobject surface)
{
    if (surface == NULL)
        return RET_ERR(ERR_INVALID_ARGUMENT);
    int id = take_slot(&surfaces[0][0], MAX_SURFACES, 5);
    return id < 0 ? RET_ERR(ERR_OUT_OF_MEMORY) : RET_INT(id);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JSurfaceContext_deleteSurfaceContext(JNIEnv *env, jclass cls, jint id)
{
    return free_slot(&surfaces[0][0], MAX_SURFACES, 5, id) ? RET_BOOL(1) : RET_ERR(ERR_SURFACE_NOT_SET);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JSurfaceContext_setViewPort(JNIEnv *env, jclass cls,
        jint id, jint x, jint y, jint width, jint height)
{
    if (!in_use(&surfaces[0][0], MAX_SURFACES, 5, id))
        return RET_ERR(ERR_SURFACE_NOT_SET);
    if (width < 0 || height < 0)
        return RET_ERR(ERR_INVALID_ARGUMENT);
    pthread_mutex_lock(&lock);
    surfaces[id][1] = x;
    surfaces[id][2] = y;
    surfaces[id][3] = width;
    surfaces[id][4] = height;
    pthread_mutex_unlock(&lock);
    return RET_BOOL(1);
}

/* ---- JPancamConfig and JPancamInfo ---- */

static int preview_cache_ms, drop_frame_ms, software_decoder;
static int dump_stream[2];
static char dump_path[2][512];

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_setPreviewCacheParam(JNIEnv *env, jclass cls, jint cacheMs, jint dropMs)
{
    if (cacheMs < 0 || dropMs < 0)
        return RET_ERR(ERR_INVALID_ARGUMENT);
    preview_cache_ms = cacheMs;
    drop_frame_ms = dropMs;
    return RET_BOOL(1);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_getPreviewCacheTime(JNIEnv *env, jclass cls)
{
    return RET_INT(preview_cache_ms);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_enableDumpTransportStream(JNIEnv *env, jclass cls, jboolean video, jstring path)
{
    if (path == NULL)
        return RET_ERR(ERR_INVALID_ARGUMENT);
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dump_path[video ? 1 : 0], sizeof dump_path[0], "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    dump_stream[video ? 1 : 0] = 1;
    return RET_BOOL(1);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_disableDumpTransportStream(JNIEnv *env, jclass cls, jboolean video)
{
    int was = dump_stream[video ? 1 : 0];
    dump_stream[video ? 1 : 0] = 0;
    return RET_BOOL(was);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_setSoftwareDecoder(JNIEnv *env, jclass cls, jboolean enable)
{
    software_decoder = enable;
    return RET_BOOL(1);
}

/* Nothing is decoded here, so no output codec can be chosen. */
JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamConfig_setOutputCodec(JNIEnv *env, jclass cls, jint codec, jint outputCodec)
{
    return RET_ERR(-3);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_pancam_core_jni_JPancamInfo_getSDKVersion(JNIEnv *env, jclass cls)
{
    return ret(env, "RET_STRING::%s", "stand-in 1.0");
}

/* ---- control: command sessions and camera properties ---- */

JNIEXPORT jstring JNICALL Java_com_evsalor_control_customer_ICatchCommandSession_createCommandSession(JNIEnv *env, jclass cls)
{
    int id = take_slot(command_sessions, MAX_SESSIONS, 1);
    return id < 0 ? RET_ERR(ERR_OUT_OF_MEMORY) : RET_INT(id);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_control_customer_ICatchCommandSession_prepareCommandSession(JNIEnv *env, jclass cls, jint id, jstring ipAddr)
{
    return RET_ERR(in_use(command_sessions, MAX_SESSIONS, 1, id) ? ERR_TRANSPORT : ERR_INVALID_SESSION);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_control_customer_ICatchCommandSession_destroyCommandSession(JNIEnv *env, jclass cls, jint id)
{
    return free_slot(command_sessions, MAX_SESSIONS, 1, id) ? RET_BOOL(1) : RET_ERR(ERR_INVALID_SESSION);
}

JNIEXPORT jstring JNICALL Java_com_evsalor_control_customer_ICatchCameraProperty_getProperty(JNIEnv *env, jclass cls, jint id, jint propId, jbyteArray value)
{
    return RET_ERR(in_use(command_sessions, MAX_SESSIONS, 1, id) ? ERR_TRANSPORT : ERR_INVALID_SESSION);
}
