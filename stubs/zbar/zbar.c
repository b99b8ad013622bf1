/*
 * Stands in for the native library "zbar" that zbar.ZbarManager loads, which can't be had: its one native method,
 * decode, over Debian's libzbar (libzbar-dev). Built by the pom into target/native/libzbar.so.
 */
#include <jni.h>
#include <stdlib.h>
#include <zbar.h>

/*
 * Decodes a camera preview frame (NV21: its first width * height bytes are the grey picture), only the part of
 * cwidth x cheight at (x, y) when isCrop; answers the text of the first code found there, or null.
 */
JNIEXPORT jstring JNICALL Java_zbar_ZbarManager_decode(JNIEnv *env, jobject self, jbyteArray data, jint width,
        jint height, jboolean isCrop, jint x, jint y, jint cwidth, jint cheight)
{
    if (!isCrop) {
        x = 0;
        y = 0;
        cwidth = width;
        cheight = height;
    }
    unsigned char *grey = malloc((size_t) cwidth * cheight);
    for (int row = 0; row < cheight; row++) {
        (*env)->GetByteArrayRegion(env, data, (y + row) * width + x, cwidth, (jbyte *) grey + row * cwidth);
    }
    zbar_image_t *image = zbar_image_create();
    zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(image, cwidth, cheight);
    zbar_image_set_data(image, grey, (unsigned long) cwidth * cheight, zbar_image_free_data);
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, ZBAR_NONE, ZBAR_CFG_ENABLE, 1);
    jstring result = NULL;
    if (!(*env)->ExceptionCheck(env) && zbar_scan_image(scanner, image) > 0) {
        result = (*env)->NewStringUTF(env, zbar_symbol_get_data(zbar_image_first_symbol(image)));
    }
    zbar_image_scanner_destroy(scanner);
    zbar_image_destroy(image);
    return result;
}
