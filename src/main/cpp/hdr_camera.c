/* HDR camera engine: JPEG and NV21 input, local tone mapping, 24 colour profiles, crop, JPEG out.
   The Java side serialises all calls, so the current image is plain static state. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <setjmp.h>
#include <math.h>
#include <jni.h>
#include <jpeglib.h>
#include <jerror.h>
#include <android/bitmap.h>

#define FN(name) JNICALL Java_com_raltarix_hdrcamera_HdrCameraJni_##name
#define J(f, ...) (*env)->f(env, __VA_ARGS__)
#define PROFILES 24
#define CLAMP(v, lo, hi) ((v) < (lo) ? (lo) : (v) > (hi) ? (hi) : (v))
#define LUM(p) (0.299f * (p)[0] + 0.587f * (p)[1] + 0.114f * (p)[2])

static uint8_t *img;  /* current image, packed RGB */
static int imgW, imgH;

static void fail(JNIEnv *env, const char *msg)
{
    jclass c;
    if (!(*env)->ExceptionCheck(env) && (c = J(FindClass, "com/kasitskyi/common/JniCommon$JniException")))
        J(ThrowNew, c, msg);
}

static void set_image(uint8_t *rgb, int w, int h)
{
    free(img);
    img = rgb, imgW = w, imgH = h;
}

/* libjpeg errors, and the premature-end warning of a truncated file, jump back to the caller. */
struct jerr { struct jpeg_error_mgr mgr; jmp_buf jb; char msg[JMSG_LENGTH_MAX]; };

static void jerr_exit(j_common_ptr c)
{
    c->err->format_message(c, ((struct jerr *)c->err)->msg);
    longjmp(((struct jerr *)c->err)->jb, 1);
}

static void jerr_emit(j_common_ptr c, int level)
{
    if (level < 0 && c->err->msg_code == JWRN_JPEG_EOF)
        jerr_exit(c);
}

static struct jpeg_error_mgr *jerr_init(struct jerr *e)
{
    jpeg_std_error(&e->mgr);
    e->mgr.error_exit = jerr_exit;
    e->mgr.emit_message = jerr_emit;
    return &e->mgr;
}

/* Box-filter resample of packed RGB to dw x dh (nearest when enlarging), then turned/flipped
   so that EXIF orientation o (1..8) stands upright; 5..8 give dh x dw. */
static uint8_t *resize(const uint8_t *s, int sw, int sh, int dw, int dh, int o)
{
    int t = o >= 5, fx = 0x18C >> o & 1, fy = 0xD8 >> o & 1;
    uint8_t *d = malloc((size_t)dw * dh * 3), *q = d;
    for (int y = 0; d && y < (t ? dw : dh); y++)
        for (int x = 0; x < (t ? dh : dw); x++, q += 3) {
            int X = t ? y : x, Y = t ? x : y;
            X = fx ? dw - 1 - X : X, Y = fy ? dh - 1 - Y : Y;
            int x0 = (int64_t)X * sw / dw, x1 = (int64_t)(X + 1) * sw / dw;
            int y0 = (int64_t)Y * sh / dh, y1 = (int64_t)(Y + 1) * sh / dh;
            unsigned sum[3] = {0, 0, 0}, n;
            x1 += x1 <= x0, y1 += y1 <= y0;
            n = (x1 - x0) * (y1 - y0);
            for (int v = y0; v < y1; v++)
                for (int u = x0; u < x1; u++)
                    for (int c = 0; c < 3; c++)
                        sum[c] += s[((size_t)v * sw + u) * 3 + c];
            for (int c = 0; c < 3; c++)
                q[c] = (sum[c] + n / 2) / n;
        }
    return d;
}

/* Reads an n-byte EXIF number in either byte order. */
static unsigned rd(const uint8_t *p, int n, int le)
{
    unsigned v = 0;
    for (int i = 0; i < n; i++)
        v = v << 8 | p[le ? n - 1 - i : i];
    return v;
}

/* Orientation tag (0x0112) of IFD0 in the saved APP1 Exif marker; 1 when absent. */
static int exif_orientation(j_decompress_ptr ci)
{
    for (jpeg_saved_marker_ptr m = ci->marker_list; m; m = m->next) {
        const uint8_t *t = m->data + 6;
        unsigned len = m->data_length - 6, ifd;
        if (m->marker != JPEG_APP0 + 1 || m->data_length < 14 || memcmp(m->data, "Exif\0", 6))
            continue;
        int le = t[0] == 'I';
        if ((ifd = rd(t + 4, 4, le)) > len - 2)
            continue;
        for (unsigned i = 0, n = rd(t + ifd, 2, le); i < n && ifd + 14 + i * 12 <= len; i++) {
            const uint8_t *e = t + ifd + 2 + i * 12;
            unsigned o = rd(e + 8, 2, le);
            if (rd(e, 2, le) == 0x0112)
                return o >= 1 && o <= 8 ? o : 1;
        }
    }
    return 1;
}

/* In-place box blur of a w x h map, rows then columns, edges clamped; line holds max(w,h). */
static void blur(float *a, int w, int h, int r, float *line)
{
    for (int pass = 0; pass < 2; pass++) {
        int n = pass ? h : w, step = pass ? w : 1;
        for (int j = 0; j < (pass ? w : h); j++) {
            float *p = a + (size_t)j * (pass ? 1 : w);
            double s = 0;
            for (int i = 0; i < n; i++)
                line[i] = p[(size_t)i * step];
            for (int k = -r; k <= r; k++)
                s += line[CLAMP(k, 0, n - 1)];
            for (int i = 0; i < n; i++) {
                p[(size_t)i * step] = s / (2 * r + 1);
                s += line[CLAMP(i + r + 1, 0, n - 1)] - line[CLAMP(i - r, 0, n - 1)];
            }
        }
    }
}

/* Local tone mapping of packed RGB into RGBA: log-luminance is set against its blurred local
   mean, which is pulled towards mid-grey (strength, params[0]; highlights half as much), while
   the (soft-limited) difference from it is boosted (detail, params[1]). Mode 1 is milder, mode 2
   copies. */
static int tonemap(const uint8_t *s, int w, int h, int mode, const float *p, uint8_t *d)
{
    size_t n = (size_t)w * h;
    int big = w > h ? w : h;
    float *base = NULL, *line = NULL;
    float a = fminf(0.9f, (mode ? 0.3f : 0.6f) * 2 * p[0]), g = (mode ? 0.25f : 0.5f) * 2 * p[1];
    if (mode < 2 && (!(base = malloc(n * sizeof *base)) || !(line = malloc(big * sizeof *line)))) {
        free(base);
        return -1;
    }
    for (size_t i = 0; base && i < n; i++)
        base[i] = logf(LUM(s + 3 * i) / 255 + 0.004f);
    for (int k = 0; base && k < 3; k++)
        blur(base, w, h, 1 + big / 32, line);
    for (size_t i = 0; i < n; i++, s += 3, d += 4) {
        float k = 1;
        if (base) {
            float l = logf(LUM(s) / 255 + 0.004f), dl = l - base[i];
            dl /= 1 + fabsf(dl) * 2.5f;  /* less halo at strong edges */
            float c = logf(0.5f) - (l - dl);
            k = fminf(8, expf(a * (c < 0 ? c / 2 : c) + g * dl));
        }
        for (int c = 0; c < 3; c++)
            d[c] = fminf(255, s[c] * k + 0.5f);
        d[3] = 255;
    }
    free(base);
    free(line);
    return 0;
}

/* Profile pr's look with brightness, contrast, saturation and warmth (params[2..5]) from RGBA
   src into the locked bitmap dst. Profile 0 at neutral params leaves pixels unchanged. The
   profiles combine 6 saturations, 4 curves and a tint whose hue turns 105 degrees per profile. */
static void look(const uint8_t *src, uint8_t *dst, const AndroidBitmapInfo *info, int pr, const float *p)
{
    static const float sats[6] = {1, 1.35f, 0.75f, 1.15f, 0, 0.55f}, curves[4] = {0, 0.2f, -0.15f, 0.1f};
    float tint = pr ? 0.05f + 0.03f * (pr % 3) : 0, warm = (p[5] - 0.5f) * 0.3f, gain[3];
    float sat = sats[pr % 6] * 2 * p[4], gamma = exp2f((0.5f - p[2]) * 1.6f);
    float k = fmaxf(-0.9f, fminf(0.5f, curves[pr / 6] + (p[3] - 0.5f) * 0.8f));
    float fade = pr / 6 == 2 ? 0.08f : pr % 5 == 4 ? 0.05f : 0;
    uint8_t lut[256];
    for (int c = 0; c < 3; c++)
        gain[c] = 1 + tint * cosf(pr * 1.8326f - c * 2.0944f) + (c == 0 ? warm : c == 2 ? -warm : 0);
    float norm = LUM(gain);
    for (int i = 0; i < 256; i++) {  /* brightness gamma, S-curve contrast, faded blacks */
        float x = powf(i / 255.0f, gamma);
        x += k * (x - 0.5f) * 4 * x * (1 - x);
        lut[i] = (fade + x * (1 - fade)) * 255 + 0.5f;
    }
    for (uint32_t y = 0; y < info->height; y++) {
        const uint8_t *s = src + (size_t)y * info->width * 4;
        uint8_t *d = dst + (size_t)y * info->stride;
        for (uint32_t x = 0; x < info->width; x++, s += 4, d += 4) {
            float l = LUM(s);
            for (int c = 0; c < 3; c++) {
                float v = (l + (s[c] - l) * sat) * gain[c] / norm;
                d[c] = lut[(int)CLAMP(v + 0.5f, 0, 255)];
            }
            d[3] = 255;
        }
    }
}

/* Checks mode and profile and reads the 6 params, clamped to 0..1; false (thrown) if bad. */
static int get_params(JNIEnv *env, jfloatArray arr, int mode, int pr, float *p)
{
    if (mode < 0 || mode > 2 || pr < 0 || pr >= PROFILES || !arr || J(GetArrayLength, arr) < 6) {
        fail(env, "bad mode, profile or params");
        return 0;
    }
    J(GetFloatArrayRegion, arr, 0, 6, p);
    for (int i = 0; i < 6; i++)
        p[i] = p[i] >= 0 ? CLAMP(p[i], 0, 1) : 0;  /* NaN too */
    return 1;
}

static uint8_t *lock(JNIEnv *env, jobject bmp, AndroidBitmapInfo *info)
{
    void *px = NULL;
    if (!bmp || AndroidBitmap_getInfo(env, bmp, info) || info->format != ANDROID_BITMAP_FORMAT_RGBA_8888
        || !info->width || !info->height || AndroidBitmap_lockPixels(env, bmp, &px))
        fail(env, "bad bitmap");
    return px;
}

/* Array slot i, replaced by a new ARGB_8888 bitmap when null or not w x h. */
static jobject slot(JNIEnv *env, jobjectArray arr, int i, int w, int h)
{
    AndroidBitmapInfo bi;
    jobject b = J(GetObjectArrayElement, arr, i);
    if (b && !AndroidBitmap_getInfo(env, b, &bi) && bi.width == (uint32_t)w && bi.height == (uint32_t)h)
        return b;
    jclass bc = J(FindClass, "android/graphics/Bitmap"), cc = J(FindClass, "android/graphics/Bitmap$Config");
    jobject cfg = J(GetStaticObjectField, cc, J(GetStaticFieldID, cc, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    J(DeleteLocalRef, b);
    b = J(CallStaticObjectMethod, bc, J(GetStaticMethodID, bc, "createBitmap",
          "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), w, h, cfg);
    if (!(*env)->ExceptionCheck(env))
        J(SetObjectArrayElement, arr, i, b);
    J(DeleteLocalRef, cfg);
    J(DeleteLocalRef, cc);
    J(DeleteLocalRef, bc);
    return b;
}

/* The shared renderer: rgb (w x h) is resampled to the output size, tone mapped once and given
   its look: profile pr into bmp (at bmp's size), or with bitmaps != NULL every profile i into
   bitmaps[i] at ow x oh. */
static void render(JNIEnv *env, jobject bmp, jobjectArray bitmaps, const uint8_t *rgb, int w, int h,
                   int ow, int oh, int mode, int pr, const float *p)
{
    AndroidBitmapInfo info = {ow, oh, ow * 4, ANDROID_BITMAP_FORMAT_RGBA_8888, 0};
    uint8_t *px = NULL, *tmp = NULL, *tm = NULL;
    if (!rgb || (bmp && !(px = lock(env, bmp, &info))) || (int)info.width <= 0 || (int)info.height <= 0) {
        fail(env, rgb ? "bad size" : "no image");
        return;
    }
    ow = info.width, oh = info.height;
    if (ow != w || oh != h)
        rgb = tmp = resize(rgb, w, h, ow, oh, 1);
    if (!rgb || !(tm = malloc((size_t)ow * oh * 4)) || tonemap(rgb, ow, oh, mode, p, tm))
        fail(env, "out of memory");
    else if (px)
        look(tm, px, &info, pr, p);
    if (px)
        AndroidBitmap_unlockPixels(env, bmp);
    for (int i = 0; bitmaps && !(*env)->ExceptionCheck(env) && i < PROFILES && i < J(GetArrayLength, bitmaps); i++) {
        jobject b = slot(env, bitmaps, i, ow, oh);
        if (b && (px = lock(env, b, &info))) {
            look(tm, px, &info, i, p);
            AndroidBitmap_unlockPixels(env, b);
        }
        J(DeleteLocalRef, b);
    }
    free(tm);
    free(tmp);
}

/* NV21 (Y plane, then interleaved V,U at half size) to packed RGB, BT.601 full range. */
static uint8_t *nv21_rgb(JNIEnv *env, jbyteArray arr, int w, int h)
{
    size_t cw = (w + 1) & ~1, n = (size_t)w * h;
    if (w <= 0 || h <= 0 || !arr || (size_t)J(GetArrayLength, arr) < n + cw * ((h + 1) / 2)) {
        fail(env, "NV21 frame too short");
        return NULL;
    }
    uint8_t *d = malloc(n * 3), *o = d, *s = J(GetPrimitiveArrayCritical, arr, NULL);
    for (int y = 0; d && s && y < h; y++)
        for (int x = 0; x < w; x++, o += 3) {
            const uint8_t *vu = s + n + (y / 2) * cw + (x & ~1);
            float l = s[(size_t)y * w + x], v = vu[0] - 128, u = vu[1] - 128;
            float rgb[3] = {l + 1.402f * v, l - 0.344136f * u - 0.714136f * v, l + 1.772f * u};
            for (int c = 0; c < 3; c++)
                o[c] = CLAMP(rgb[c] + 0.5f, 0, 255);
        }
    if (s)
        J(ReleasePrimitiveArrayCritical, arr, s, JNI_ABORT);
    if (!d || !s)
        fail(env, "out of memory");
    return d;
}

/* Decodes a JPEG (EXIF orientation applied, at most maxPixels) as the current image. */
JNIEXPORT void FN(setInputJpeg)(JNIEnv *env, jclass cls, jbyteArray data, jint dct, jint maxPixels, jboolean generateBmp)
{
    struct jpeg_decompress_struct ci;
    struct jerr je;
    uint8_t *volatile pix = NULL;
    jsize len = data ? J(GetArrayLength, data) : 0;
    jbyte *buf = len ? J(GetByteArrayElements, data, NULL) : NULL;
    if (!buf) {
        fail(env, "empty input");
        return;
    }
    ci.err = jerr_init(&je);
    if (setjmp(je.jb)) {
        jpeg_destroy_decompress(&ci);
        J(ReleaseByteArrayElements, data, buf, JNI_ABORT);
        free(pix);
        fail(env, je.msg);
        return;
    }
    jpeg_create_decompress(&ci);
    jpeg_mem_src(&ci, (unsigned char *)buf, len);
    jpeg_save_markers(&ci, JPEG_APP0 + 1, 0xffff);
    jpeg_read_header(&ci, TRUE);
    int o = exif_orientation(&ci), sw = ci.image_width, sh = ci.image_height, tw = sw, th = sh, d = 8;
    if (maxPixels > 0 && (double)sw * sh > maxPixels) {
        double f = sqrt(maxPixels / ((double)sw * sh));
        tw = sw * f > 1 ? sw * f : 1, th = sh * f > 1 ? sh * f : 1;
    }
    while (d > 1 && ((sw + d - 1) / d < tw || (sh + d - 1) / d < th))  /* libjpeg scales by 1/d */
        d /= 2;
    ci.scale_num = 1, ci.scale_denom = d;
    ci.out_color_space = JCS_RGB;
    ci.dct_method = dct == 1 ? JDCT_IFAST : dct == 2 ? JDCT_FLOAT : JDCT_ISLOW;
    jpeg_start_decompress(&ci);
    int w = ci.output_width, h = ci.output_height;
    if (!(pix = malloc((size_t)w * h * 3)))
        ERREXIT(&ci, JERR_OUT_OF_MEMORY);
    while (ci.output_scanline < ci.output_height) {
        JSAMPROW row = pix + (size_t)ci.output_scanline * w * 3;
        jpeg_read_scanlines(&ci, &row, 1);
    }
    jpeg_finish_decompress(&ci);
    jpeg_destroy_decompress(&ci);
    J(ReleaseByteArrayElements, data, buf, JNI_ABORT);
    uint8_t *r = resize(pix, w, h, tw, th, o);
    free(pix);
    if (!r)
        fail(env, "out of memory");
    else
        set_image(r, o >= 5 ? th : tw, o >= 5 ? tw : th);
}

JNIEXPORT jint FN(getImageWidth)(JNIEnv *env, jclass cls) { return imgW; }
JNIEXPORT jint FN(getImageHeight)(JNIEnv *env, jclass cls) { return imgH; }
JNIEXPORT jint FN(getProfilesCount)(JNIEnv *env, jclass cls) { return PROFILES; }

JNIEXPORT void FN(generateOriginalBitmap)(JNIEnv *env, jclass cls, jobject bmp)
{
    static const float neutral[6] = {0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f};
    render(env, bmp, NULL, img, imgW, imgH, 0, 0, 2, 0, neutral);
}

JNIEXPORT void FN(generateResultBitmap)(JNIEnv *env, jclass cls, jobject bmp, jint mode, jint pr, jfloatArray params)
{
    float p[6];
    if (get_params(env, params, mode, pr, p))
        render(env, bmp, NULL, img, imgW, imgH, 0, 0, mode, pr, p);
}

JNIEXPORT void FN(generateResultBitmaps)(JNIEnv *env, jclass cls, jobjectArray bitmaps, jint w, jint h,
                                         jint mode, jfloatArray params)
{
    float p[6];
    if (get_params(env, params, mode, 0, p))
        render(env, NULL, bitmaps, img, imgW, imgH, w, h, mode, 0, p);
}

JNIEXPORT void FN(processNV21ToBitmap)(JNIEnv *env, jclass cls, jbyteArray nv21, jobject bmp, jint mode, jint pr,
                                       jfloatArray params)
{
    float p[6];
    AndroidBitmapInfo info;
    uint8_t *rgb = NULL;
    if (!get_params(env, params, mode, pr, p))
        return;
    if (AndroidBitmap_getInfo(env, bmp, &info))
        fail(env, "bad bitmap");
    else if ((rgb = nv21_rgb(env, nv21, info.width, info.height)))
        render(env, bmp, NULL, rgb, info.width, info.height, 0, 0, mode, pr, p);
    free(rgb);
}

JNIEXPORT void FN(processNV21ToBitmaps)(JNIEnv *env, jclass cls, jbyteArray nv21, jint w, jint h, jobjectArray bitmaps,
                                        jint outW, jint outH, jint mode, jfloatArray params)
{
    float p[6];
    uint8_t *rgb = NULL;
    if (get_params(env, params, mode, 0, p) && (rgb = nv21_rgb(env, nv21, w, h)))
        render(env, NULL, bitmaps, rgb, w, h, outW, outH, mode, 0, p);
    free(rgb);
}

/* Turns the image by angle about its centre (bilinear, black outside), then cuts the rectangle. */
JNIEXPORT void FN(crop)(JNIEnv *env, jclass cls, jint left, jint top, jint width, jint height, jfloat angle)
{
    int x0 = CLAMP(left, 0, imgW), y0 = CLAMP(top, 0, imgH);
    int w = CLAMP((int64_t)left + width, 0, imgW) - x0, h = CLAMP((int64_t)top + height, 0, imgH) - y0;
    uint8_t *d = img && w > 0 && h > 0 ? malloc((size_t)w * h * 3) : NULL, *o = d;
    if (!d) {
        fail(env, img ? "empty crop rectangle" : "no image");
        return;
    }
    float cs = cosf(angle), sn = sinf(angle), cx = imgW * 0.5f, cy = imgH * 0.5f;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++, o += 3) {
            float dx = x0 + x + 0.5f - cx, dy = y0 + y + 0.5f - cy, acc[3] = {0, 0, 0};
            float sx = cs * dx + sn * dy + cx - 0.5f, sy = cs * dy - sn * dx + cy - 0.5f;
            int ix = floorf(sx), iy = floorf(sy);
            for (int k = 0; k < 4; k++) {  /* the 4 bilinear taps */
                int u = ix + (k & 1), v = iy + (k >> 1);
                float wt = (k & 1 ? sx - ix : 1 - sx + ix) * (k >> 1 ? sy - iy : 1 - sy + iy);
                for (int c = 0; c < 3 && u >= 0 && v >= 0 && u < imgW && v < imgH; c++)
                    acc[c] += wt * img[((size_t)v * imgW + u) * 3 + c];
            }
            for (int c = 0; c < 3; c++)
                o[c] = fminf(255, acc[c] + 0.5f);
        }
    set_image(d, w, h);
}

JNIEXPORT void FN(saveOriginalJpeg)(JNIEnv *env, jclass cls, jstring path)
{
    struct jpeg_compress_struct ci;
    struct jerr je;
    const char *name = path ? J(GetStringUTFChars, path, NULL) : NULL;
    FILE *f = img && name ? fopen(name, "wb") : NULL;
    if (name)
        J(ReleaseStringUTFChars, path, name);
    if (!f) {
        fail(env, img ? "cannot open output file" : "no image");
        return;
    }
    ci.err = jerr_init(&je);
    if (setjmp(je.jb)) {
        jpeg_destroy_compress(&ci);
        fclose(f);
        fail(env, je.msg);
        return;
    }
    jpeg_create_compress(&ci);
    jpeg_stdio_dest(&ci, f);
    ci.image_width = imgW, ci.image_height = imgH;
    ci.input_components = 3, ci.in_color_space = JCS_RGB;
    jpeg_set_defaults(&ci);
    jpeg_set_quality(&ci, 90, TRUE);
    jpeg_start_compress(&ci, TRUE);
    while (ci.next_scanline < ci.image_height) {
        JSAMPROW row = img + (size_t)ci.next_scanline * imgW * 3;
        jpeg_write_scanlines(&ci, &row, 1);
    }
    jpeg_finish_compress(&ci);
    jpeg_destroy_compress(&ci);
    if (fclose(f))
        fail(env, "cannot write output file");
}
