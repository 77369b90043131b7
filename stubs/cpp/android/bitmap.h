/* Stands in for the Android NDK's <android/bitmap.h> (jnigraphics): the same calls, doing the
   work through the Java android.graphics.Bitmap (see jnigraphics.c). */
#ifndef ANDROID_BITMAP_H
#define ANDROID_BITMAP_H

#include <jni.h>
#include <stdint.h>

#define ANDROID_BITMAP_RESULT_SUCCESS 0
#define ANDROID_BITMAP_FORMAT_RGBA_8888 1

typedef struct {
    uint32_t width, height, stride;
    int32_t format;
    uint32_t flags;
} AndroidBitmapInfo;

int AndroidBitmap_getInfo(JNIEnv *env, jobject bmp, AndroidBitmapInfo *info);
int AndroidBitmap_lockPixels(JNIEnv *env, jobject bmp, void **addr);
int AndroidBitmap_unlockPixels(JNIEnv *env, jobject bmp);

#endif
