/*
 * Stand-in for the camera SDK's USB transport library (libuvc_transport), used by
 * com.evsalor.reliant.core.jni.JUVCTransport and JUVCBulkTransport. It is not the real USB
 * transport: it keeps the connection and the device layout the Java side hands over, and answers
 * as a link with no camera on it (init fails with -24 "device not found").
 */
#include <jni.h>

#define USB_TRANSPORT_SUCCESS 0
#define ERR_DEVICE_NOT_FOUND (-24)
#define ERR_INVALID_DEVICE (-30)

static int has_connection;
static int configurations, interfaces, endpoints;

JNIEXPORT jboolean JNICALL Java_com_evsalor_reliant_core_jni_JUVCBulkTransport_setUsbDeviceConnection
  (JNIEnv *env, jclass cls, jobject connection)
{
    has_connection = connection != NULL;
    configurations = interfaces = endpoints = 0;
    return has_connection ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evsalor_reliant_core_jni_JUVCBulkTransport_setUSBConfigurationInfo
  (JNIEnv *env, jclass cls, jint cId, jobject config)
{
    if (!has_connection || config == NULL)
        return JNI_FALSE;
    configurations++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_evsalor_reliant_core_jni_JUVCBulkTransport_setUSBInterfaceInfo
  (JNIEnv *env, jclass cls, jint cId, jint interInd, jint altersInd, jobject iface)
{
    if (!has_connection || iface == NULL)
        return JNI_FALSE;
    interfaces++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_evsalor_reliant_core_jni_JUVCBulkTransport_setUsbEndpoint
  (JNIEnv *env, jclass cls, jint cInd, jint interId, jint altInd, jint addr, jobject endpoint)
{
    if (!has_connection || endpoint == NULL)
        return JNI_FALSE;
    endpoints++;
    return JNI_TRUE;
}

/* Bulk: needs the connection handed over first; no camera answers on it. */
JNIEXPORT jint JNICALL Java_com_evsalor_reliant_core_jni_JUVCTransport_initUvcBulk
  (JNIEnv *env, jclass cls)
{
    if (!has_connection || endpoints == 0)
        return ERR_INVALID_DEVICE;
    return ERR_DEVICE_NOT_FOUND;
}

/* Iso: the device is named by vendor/product id and an open file descriptor. */
JNIEXPORT jint JNICALL Java_com_evsalor_reliant_core_jni_JUVCTransport_initUvcIso
  (JNIEnv *env, jclass cls, jint vid, jint pid, jstring serial, jint fd)
{
    if (vid < 0 || pid < 0 || fd < 0)
        return ERR_INVALID_DEVICE;
    return ERR_DEVICE_NOT_FOUND;
}

JNIEXPORT jint JNICALL Java_com_evsalor_reliant_core_jni_JUVCTransport_release
  (JNIEnv *env, jclass cls)
{
    return USB_TRANSPORT_SUCCESS;
}
