/*
 * Stand-in for the native mp4encoder library that Mp4Encoder loads (the real one is absent).
 * It does no MP4 encoding: it writes every frame it is sent, as raw RGBA bytes, to the file
 * named by nativeStartRecord, and closes that file on nativeStopRecord.
 */
#include <jni.h>
#include <stdio.h>

static FILE *out;
static long frame_bytes;

#define FN(name) Java_com_belveza_yeeplane_activity_fpvHT_util_Mp4Encoder_##name

JNIEXPORT void JNICALL FN(nativeInitEncoder)(JNIEnv *env, jobject self, jint width, jint height,
                                            jint fps, jint bps) {
    frame_bytes = (long) width * height * 4;
}

JNIEXPORT void JNICALL FN(nativeDeInitEncoder)(JNIEnv *env, jobject self) {
    frame_bytes = 0;
}

JNIEXPORT void JNICALL FN(nativeStartRecord)(JNIEnv *env, jobject self, jstring file_name) {
    const char *path = (*env)->GetStringUTFChars(env, file_name, NULL);
    out = fopen(path, "wb");
    (*env)->ReleaseStringUTFChars(env, file_name, path);
}

JNIEXPORT void JNICALL FN(nativeStopRecord)(JNIEnv *env, jobject self) {
    if (out) {
        fclose(out);
        out = NULL;
    }
}

JNIEXPORT void JNICALL FN(nativeSendFrame)(JNIEnv *env, jobject self, jbyteArray frame) {
    if (!out) return;
    jsize length = (*env)->GetArrayLength(env, frame);
    if (frame_bytes > 0 && length > frame_bytes) length = (jsize) frame_bytes;
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    fwrite(bytes, 1, (size_t) length, out);
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);
}
