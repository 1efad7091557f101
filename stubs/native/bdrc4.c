/*
 * Stand-in for the netdisk SDK's native key library BDRC4_V1_1 (not served anywhere).
 * RC4.convertToRC4Key() returns a key of this stand-in's own; the real key is not known here.
 * The netdisk app's stand-in uses the same library, so both sides agree on it.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_baidu_netdisk_sdk_RC4_convertToRC4Key(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "standin-rc4-key-of-the-netdisk-sdk");
}
