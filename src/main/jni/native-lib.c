/*
 * native-lib: the start of the ad server's request URLs for GSAppAdGetResponse. Each comes from
 * its own setting, an environment variable, and is "" when that is unset.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value ? value : "");
}

JNIEXPORT jstring JNICALL
Java_obdaria_idcardwallet_gsdatum_GSAppAdGetResponse_stringFromJNIsplash(JNIEnv *env, jobject thiz) {
    return setting(env, "IDCARDWALLET_SPLASH_URL");
}

JNIEXPORT jstring JNICALL
Java_obdaria_idcardwallet_gsdatum_GSAppAdGetResponse_stringFromJNIexit(JNIEnv *env, jobject thiz) {
    return setting(env, "IDCARDWALLET_EXIT_URL");
}
