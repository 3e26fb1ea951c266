/* Stand-in for the native graphics library libMobileFXV2.so behind hl.productor.fxlib.HLRenderThread. There is no EGL
 * surface of its own here: the renderer draws with GLES20 in whatever context the caller has; this library keeps the
 * output size, mode and buffer, and endOutput reads the drawn frame back into the output buffer with GLES20.glReadPixels. */
#include <jni.h>

static int bitsPerPixel, outWidth, outHeight, mode;
static jobject outBuffer;

#define FX(ret, name) JNIEXPORT ret JNICALL Java_hl_productor_fxlib_HLRenderThread_##name

FX(void, resize)(JNIEnv *env, jobject self, jint width, jint height) {
    outWidth = width;
    outHeight = height;
}

FX(void, setMode)(JNIEnv *env, jobject self, jint m) {
    mode = m;
}

FX(void, setOutputBuffer)(JNIEnv *env, jobject self, jobject buffer) {
    if (outBuffer) (*env)->DeleteGlobalRef(env, outBuffer);
    outBuffer = buffer ? (*env)->NewGlobalRef(env, buffer) : NULL;
}

FX(void, beginOutput)(JNIEnv *env, jobject self) {
}

FX(jint, createGraphicsRGB565)(JNIEnv *env, jobject self) {
    bitsPerPixel = 16;
    return 0;
}

FX(jint, createGraphicsRGBA8888)(JNIEnv *env, jobject self) {
    bitsPerPixel = 32;
    return 0;
}

FX(void, changeSurface)(JNIEnv *env, jobject self, jobject surface) {
}

FX(void, swapBuffers)(JNIEnv *env, jobject self) {
}

FX(void, freeGraphics)(JNIEnv *env, jobject self) {
    bitsPerPixel = 0;
}

/* GL_RGB / GL_UNSIGNED_SHORT_5_6_5 for the RGB565 device, GL_RGBA / GL_UNSIGNED_BYTE for RGBA8888 */
FX(void, endOutput)(JNIEnv *env, jobject self) {
    jclass gl = (*env)->FindClass(env, "android/opengl/GLES20");
    jmethodID read = gl ? (*env)->GetStaticMethodID(env, gl, "glReadPixels", "(IIIIIILjava/nio/Buffer;)V") : NULL;
    if (read && outBuffer && outWidth > 0 && outHeight > 0)
        (*env)->CallStaticVoidMethod(env, gl, read, 0, 0, outWidth, outHeight,
                bitsPerPixel == 16 ? 0x1907 : 0x1908, bitsPerPixel == 16 ? 0x8363 : 0x1401, outBuffer);
}

FX(void, makeCurrent)(JNIEnv *env, jobject self) {
}

/* key 3: bits per pixel of the created device (GraphicsView.getPixelSize divides it by 8) */
JNIEXPORT jint JNICALL Java_hl_productor_fxlib_HLRenderThread_queryValue(JNIEnv *env, jclass cls, jint key) {
    return key == 3 ? bitsPerPixel : 0;
}
