/*
 * Stand-in for PDFPageRendererWin.dll, the native side of the Windows.Data.Pdf back-end
 * (de.zalrarix.core.pdf.windatapdf.WinDataPdfJni), which needs Windows. It is a plain JNI library
 * built with gcc, not a renderer: it reads the page count and each page's MediaBox from the PDF's
 * uncompressed page objects, and renders a page as a PNG filled with the background colour.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *data;
    size_t size;
} Document;

static void throwNew(JNIEnv *env, const char *className, const char *message) {
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

/* Start of the next page object ("/Type /Page", not "/Pages") after p, or NULL. */
static const char *nextPage(const Document *doc, const char *p) {
    const char *end = doc->data + doc->size;
    while ((p = memmem(p, end - p, "/Type", 5)) != NULL) {
        p += 5;
        while (p < end && (*p == ' ' || *p == '\r' || *p == '\n' || *p == '\t')) p++;
        if (end - p >= 5 && memcmp(p, "/Page", 5) == 0 &&
            (end - p == 5 || !((p[5] >= 'a' && p[5] <= 'z') || (p[5] >= 'A' && p[5] <= 'Z')))) {
            return p;
        }
    }
    return NULL;
}

/* Start of the page object with the given index, or NULL. */
static const char *findPage(const Document *doc, int pageIndex) {
    const char *p = doc->data;
    for (int i = 0; (p = nextPage(doc, p)) != NULL; i++) {
        if (i == pageIndex) return p;
    }
    return NULL;
}

/* Width and height of the MediaBox in the page's object, else the document's first one. */
static int mediaBoxSize(const Document *doc, const char *page, double *width, double *height) {
    const char *end = doc->data + doc->size;
    const char *objEnd = memmem(page, end - page, "endobj", 6);
    const char *box = memmem(page, (objEnd ? objEnd : end) - page, "/MediaBox", 9);
    if (box == NULL) box = memmem(doc->data, doc->size, "/MediaBox", 9);
    if (box == NULL) return 0;
    const char *bracket = memchr(box, '[', end - box);
    if (bracket == NULL) return 0;
    char *q = (char *) bracket + 1;
    double v[4];
    for (int i = 0; i < 4; i++) v[i] = strtod(q, &q);
    *width = v[2] - v[0];
    *height = v[3] - v[1];
    return 1;
}

JNIEXPORT jlong JNICALL Java_de_zalrarix_core_pdf_windatapdf_WinDataPdfJni_nativeOpenDocument(
        JNIEnv *env, jclass cls, jbyteArray pdfBytes) {
    jsize size = (*env)->GetArrayLength(env, pdfBytes);
    Document *doc = malloc(sizeof(Document));
    doc->data = malloc(size > 0 ? size : 1);
    doc->size = size;
    (*env)->GetByteArrayRegion(env, pdfBytes, 0, size, (jbyte *) doc->data);
    if (size < 5 || memcmp(doc->data, "%PDF-", 5) != 0) {
        free(doc->data);
        free(doc);
        throwNew(env, "java/lang/IllegalArgumentException", "Bytes don't seem to contain a valid PDF document.");
        return 0;
    }
    return (jlong) (intptr_t) doc;
}

JNIEXPORT jint JNICALL Java_de_zalrarix_core_pdf_windatapdf_WinDataPdfJni_nativeGetPageCount(
        JNIEnv *env, jclass cls, jlong docHandle) {
    const Document *doc = (const Document *) (intptr_t) docHandle;
    int count = 0;
    for (const char *p = doc->data; (p = nextPage(doc, p)) != NULL;) count++;
    return count;
}

JNIEXPORT void JNICALL Java_de_zalrarix_core_pdf_windatapdf_WinDataPdfJni_nativeCloseDocument(
        JNIEnv *env, jclass cls, jlong docHandle) {
    Document *doc = (Document *) (intptr_t) docHandle;
    free(doc->data);
    free(doc);
}

JNIEXPORT jdoubleArray JNICALL Java_de_zalrarix_core_pdf_windatapdf_WinDataPdfJni_nativeGetIntrinsicPageSize(
        JNIEnv *env, jclass cls, jlong docHandle, jint pageIndex, jint userRotation) {
    const Document *doc = (const Document *) (intptr_t) docHandle;
    const char *page = findPage(doc, pageIndex);
    double wh[2];
    if (page == NULL || !mediaBoxSize(doc, page, &wh[0], &wh[1])) {
        throwNew(env, "java/lang/IllegalStateException", "No MediaBox found for the page.");
        return NULL;
    }
    if (userRotation == 90 || userRotation == 270) {
        double w = wh[0];
        wh[0] = wh[1];
        wh[1] = w;
    }
    jdoubleArray result = (*env)->NewDoubleArray(env, 2);
    (*env)->SetDoubleArrayRegion(env, result, 0, 2, wh);
    return result;
}

static unsigned long crcTable[256];

static unsigned long crc(const unsigned char *buf, size_t len) {
    if (crcTable[1] == 0) {
        for (unsigned long n = 0; n < 256; n++) {
            unsigned long c = n;
            for (int k = 0; k < 8; k++) c = (c & 1) ? 0xEDB88320UL ^ (c >> 1) : c >> 1;
            crcTable[n] = c;
        }
    }
    unsigned long c = 0xFFFFFFFFUL;
    for (size_t i = 0; i < len; i++) c = crcTable[(c ^ buf[i]) & 0xFF] ^ (c >> 8);
    return c ^ 0xFFFFFFFFUL;
}

static unsigned char *putBE32(unsigned char *p, unsigned long v) {
    p[0] = (v >> 24) & 0xFF; p[1] = (v >> 16) & 0xFF; p[2] = (v >> 8) & 0xFF; p[3] = v & 0xFF;
    return p + 4;
}

/* Writes a chunk whose data already stands at p + 8; returns the end of the chunk. */
static unsigned char *chunk(unsigned char *p, const char *type, size_t length) {
    putBE32(p, length);
    memcpy(p + 4, type, 4);
    return putBE32(p + 8 + length, crc(p + 4, length + 4));
}

JNIEXPORT jbyteArray JNICALL Java_de_zalrarix_core_pdf_windatapdf_WinDataPdfJni_nativeRenderPage(
        JNIEnv *env, jclass cls, jlong docHandle, jint pageIndex, jint userRotation,
        jint renderWidth, jint renderHeight, jdouble viewportX, jdouble viewportY,
        jdouble viewportWidth, jdouble viewportHeight, jint bgRed, jint bgGreen, jint bgBlue) {
    /* Raw RGB rows, each after a filter byte 0, in stored (uncompressed) deflate blocks. */
    size_t rowSize = 1 + (size_t) renderWidth * 3, rawSize = rowSize * renderHeight;
    size_t blocks = rawSize / 65535 + 1;
    size_t idatSize = 2 + rawSize + blocks * 5 + 4;
    size_t pngSize = 8 + (12 + 13) + (12 + idatSize) + 12;
    unsigned char *png = malloc(pngSize), *raw = malloc(rawSize > 0 ? rawSize : 1);
    for (size_t i = 0; i < rawSize; i++) {
        size_t column = i % rowSize;
        raw[i] = column == 0 ? 0 : (unsigned char) ((column - 1) % 3 == 0 ? bgRed : (column - 1) % 3 == 1 ? bgGreen : bgBlue);
    }

    unsigned char *p = png;
    memcpy(p, "\x89PNG\r\n\x1a\n", 8);
    p += 8;
    unsigned char *d = putBE32(p + 8, renderWidth);
    d = putBE32(d, renderHeight);
    memcpy(d, "\x08\x02\x00\x00\x00", 5); /* 8 bits, RGB, deflate, no filter, no interlace */
    p = chunk(p, "IHDR", 13);

    d = p + 8;
    *d++ = 0x78;
    *d++ = 0x01;
    unsigned long a = 1, b = 0;
    size_t offset = 0;
    for (size_t i = 0; i < blocks; i++) {
        size_t n = rawSize - offset < 65535 ? rawSize - offset : 65535;
        *d++ = i == blocks - 1 ? 1 : 0;
        *d++ = n & 0xFF;
        *d++ = (n >> 8) & 0xFF;
        *d++ = ~n & 0xFF;
        *d++ = (~n >> 8) & 0xFF;
        memcpy(d, raw + offset, n);
        for (size_t k = 0; k < n; k++) {
            a = (a + raw[offset + k]) % 65521;
            b = (b + a) % 65521;
        }
        d += n;
        offset += n;
    }
    putBE32(d, (b << 16) | a);
    p = chunk(p, "IDAT", idatSize);
    p = chunk(p, "IEND", 0);

    jbyteArray result = (*env)->NewByteArray(env, pngSize);
    (*env)->SetByteArrayRegion(env, result, 0, pngSize, (const jbyte *) png);
    free(raw);
    free(png);
    return result;
}
