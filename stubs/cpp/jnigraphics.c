/* Stands in for the Android NDK's jnigraphics (<android/bitmap.h>), doing the work through the
   Java Bitmap: lock copies its getPixels into R,G,B,A bytes, unlock writes them back with setPixels. */
#include <android/bitmap.h>
#include <stdlib.h>

#define SLOTS 8

static struct { jobject bmp; uint8_t *buf; } locked[SLOTS];

static jint call_int(JNIEnv *env, jobject bmp, const char *name)
{
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID m = (*env)->GetMethodID(env, c, name, "()I");
    (*env)->DeleteLocalRef(env, c);
    jint v = m ? (*env)->CallIntMethod(env, bmp, m) : 0;
    return (*env)->ExceptionCheck(env) ? 0 : v;
}

int AndroidBitmap_getInfo(JNIEnv *env, jobject bmp, AndroidBitmapInfo *info)
{
    if (!bmp || !info)
        return -1;
    info->width = call_int(env, bmp, "getWidth");
    info->height = call_int(env, bmp, "getHeight");
    info->stride = info->width * 4;
    info->format = ANDROID_BITMAP_FORMAT_RGBA_8888;
    info->flags = 0;
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Copies the whole bitmap into buf (set = 0) or buf into the bitmap (set = 1). */
static int transfer(JNIEnv *env, jobject bmp, uint8_t *buf, int set)
{
    AndroidBitmapInfo info;
    if (AndroidBitmap_getInfo(env, bmp, &info))
        return -1;
    jint w = info.width, n = w * info.height;
    jclass c = (*env)->GetObjectClass(env, bmp);
    jmethodID m = (*env)->GetMethodID(env, c, set ? "setPixels" : "getPixels", "([IIIIIII)V");
    jintArray a = m ? (*env)->NewIntArray(env, n) : NULL;
    (*env)->DeleteLocalRef(env, c);
    if (!a || (!set && ((*env)->CallVoidMethod(env, bmp, m, a, 0, w, 0, 0, w, info.height),
                        (*env)->ExceptionCheck(env))))
        return -1;
    jint *p = (*env)->GetIntArrayElements(env, a, NULL);
    for (jint k = 0; k < n; k++, buf += 4) {  /* ARGB ints <-> R,G,B,A bytes */
        if (set)
            p[k] = (jint)((uint32_t)buf[3] << 24 | buf[0] << 16 | buf[1] << 8 | buf[2]);
        else
            buf[0] = p[k] >> 16, buf[1] = p[k] >> 8, buf[2] = p[k], buf[3] = p[k] >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, a, p, set ? 0 : JNI_ABORT);
    if (set)
        (*env)->CallVoidMethod(env, bmp, m, a, 0, w, 0, 0, w, info.height);
    (*env)->DeleteLocalRef(env, a);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

int AndroidBitmap_lockPixels(JNIEnv *env, jobject bmp, void **addr)
{
    AndroidBitmapInfo info;
    int i = 0;
    while (i < SLOTS && locked[i].bmp)
        i++;
    if (i == SLOTS || !addr || AndroidBitmap_getInfo(env, bmp, &info))
        return -1;
    uint8_t *buf = malloc((size_t)info.stride * info.height + 4);
    if (!buf || transfer(env, bmp, buf, 0)) {
        free(buf);
        return -1;
    }
    locked[i].bmp = (*env)->NewGlobalRef(env, bmp);
    locked[i].buf = *addr = buf;
    return 0;
}

int AndroidBitmap_unlockPixels(JNIEnv *env, jobject bmp)
{
    int i = 0;
    while (i < SLOTS && !(locked[i].bmp && (*env)->IsSameObject(env, locked[i].bmp, bmp)))
        i++;
    if (i == SLOTS)
        return -1;
    int r = transfer(env, bmp, locked[i].buf, 1);
    (*env)->DeleteGlobalRef(env, locked[i].bmp);
    free(locked[i].buf);
    locked[i].bmp = NULL;
    return r;
}
