/*
 * Stand-in for the native library nsegjni (MRZ location and line features), which is not available here.
 * It holds the JNI functions of com.brisatra.core.detection.mrzDetector.NativeCharBridge and lets its callers run:
 * it finds no MRZ in any frame, returns no line features and keeps no frames.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL Java_com_brisatra_core_detection_mrzDetector_NativeCharBridge_getMRZLocation(
        JNIEnv *env, jobject self, jlong frame, jintArray allowed, jlong frameNumber, jlong dst, jlong linesMat) {
    /* one entry per MRZ line found: none */
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jobject JNICALL Java_com_brisatra_core_detection_mrzDetector_NativeCharBridge_rotateLines(
        JNIEnv *env, jobject self, jlong frame, jlong frameNumber, jboolean prefix) {
    /* an empty ArrayList<FloatArray>: no lines */
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    if (listClass == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, listClass, init);
}

JNIEXPORT void JNICALL Java_com_brisatra_core_detection_mrzDetector_NativeCharBridge_removeFrame(
        JNIEnv *env, jobject self, jlong frameNumber) {
}

JNIEXPORT void JNICALL Java_com_brisatra_core_detection_mrzDetector_NativeCharBridge_clearFramesJni(
        JNIEnv *env, jobject self) {
}
