/* Stand-in for the app's native ffmpeg library (libffmpeg.so) behind the natives of
 * com.obsavel.videoeditor.activity.Tools: each JNI function hands on to the static method of the
 * same name in nativestub.Ffmpeg (stubs/nativestub/Ffmpeg.java), which does the work in Java.
 * FindClass runs in the class loader of Tools, so under Robolectric the sandbox's class is used. */
#include <jni.h>

static jmethodID find(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "nativestub/Ffmpeg");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

#define TOOLS(ret, name) JNIEXPORT ret JNICALL Java_com_obsavel_videoeditor_activity_Tools_##name

TOOLS(jintArray, getVideoRealWidthHeight)(JNIEnv *env, jclass self, jstring path) {
    jclass c; jmethodID m = find(env, &c, "getVideoRealWidthHeight", "(Ljava/lang/String;)[I");
    return m ? (jintArray) (*env)->CallStaticObjectMethod(env, c, m, path) : NULL;
}

TOOLS(jfloat, getVideoFPS)(JNIEnv *env, jclass self, jstring path) {
    jclass c; jmethodID m = find(env, &c, "getVideoFPS", "(Ljava/lang/String;)F");
    return m ? (*env)->CallStaticFloatMethod(env, c, m, path) : 0;
}

TOOLS(void, getVideoClipInfo)(JNIEnv *env, jclass self, jstring path) {
    jclass c; jmethodID m = find(env, &c, "getVideoClipInfo", "(Ljava/lang/String;)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, path);
}

TOOLS(jint, nativeAVTrim)(JNIEnv *env, jclass self, jobject editData) {
    jclass c; jmethodID m = find(env, &c, "nativeAVTrim", "(Lorg/dradelor/videoeditor/database/SerializeEditData;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, editData) : -1;
}

TOOLS(jint, nativeVideoCompress)(JNIEnv *env, jclass self, jobject editData) {
    jclass c; jmethodID m = find(env, &c, "nativeVideoCompress", "(Lorg/dradelor/videoeditor/database/SerializeEditData;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, editData) : -1;
}

TOOLS(void, nativeGetTranscodingRunningInfo)(JNIEnv *env, jclass self, jintArray progressCounts) {
    jclass c; jmethodID m = find(env, &c, "nativeGetTranscodingRunningInfo", "([I)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, progressCounts);
}

TOOLS(void, nativeAbortTranscoding)(JNIEnv *env, jclass self) {
    jclass c; jmethodID m = find(env, &c, "nativeAbortTranscoding", "()V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m);
}

/* The probe needs no context of its own here: initVideoInfoLib/releaseVideoInfoLib have nothing to do. */
TOOLS(void, initVideoInfoLib)(JNIEnv *env, jclass self) {
}

TOOLS(void, releaseVideoInfoLib)(JNIEnv *env, jclass self) {
}
