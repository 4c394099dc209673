/*
 * Stand-in for the native library csegjni (card corners from a segmentation mask), which is not available here.
 * It holds the JNI function of com.brisatra.core.cardSegmentation.NativeCardBridge and lets its callers run:
 * the corners it gives are those of the region it is handed, as x, y pairs from the top left, clockwise.
 */
#include <jni.h>

JNIEXPORT jintArray JNICALL Java_com_brisatra_core_cardSegmentation_NativeCardBridge_getCorners(
        JNIEnv *env, jobject self, jlong mask, jint roiX, jint roiY, jint roiW, jint roiH) {
    jint corners[8] = {
        roiX, roiY,
        roiX + roiW, roiY,
        roiX + roiW, roiY + roiH,
        roiX, roiY + roiH
    };
    jintArray result = (*env)->NewIntArray(env, 8);
    if (result != NULL) (*env)->SetIntArrayRegion(env, result, 0, 8, corners);
    return result;
}
