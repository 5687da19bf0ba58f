/*
 * Stand-in for the map SDK's native library garralin_mobile_sdk (com.garralin.mobile): the vector
 * elements that the Java wrappers Polygon, Line, Marker and Text (with their base Billboard) make
 * through their *ModuleJNI natives. Each element is a struct kept here, and the pointer a wrapper
 * holds is its address. The struct keeps the element's style (the Java style object), its
 * positions and holes, its text, font size, font colour, text anchor and rotation. Getters that
 * return a pointer hand back a new Java object (position list, geometry, style) through the
 * handle table com.garralin.mobile.utils.NativeHandles. Splitting a polygon asks
 * PolygonGeometry.split. Nothing is drawn.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PKG "com/garralin/mobile/"
#define FN(cls, name) JNICALL Java_com_garralin_mobile_vectorelements_##cls##ModuleJNI_##name

typedef struct {
  int n;
  double *xyz;
} Ring;

typedef struct {
  jobject style;
  Ring poses;
  int holeCount;
  Ring *holes;
  char *text;
  int fontSize;
  jobject fontColor;
  float textAnchorX, textAnchorY;
  float rotation;
} Element;

static Element *newElement(void) {
  Element *e = calloc(1, sizeof(Element));
  e->fontSize = 12;
  return e;
}

static void freeRing(Ring *r) {
  free(r->xyz);
  r->xyz = NULL;
  r->n = 0;
}

static void freeHoles(Element *e) {
  for (int i = 0; i < e->holeCount; i++) {
    freeRing(&e->holes[i]);
  }
  free(e->holes);
  e->holes = NULL;
  e->holeCount = 0;
}

static void setRef(JNIEnv *env, jobject *slot, jobject obj) {
  if (*slot) {
    (*env)->DeleteGlobalRef(env, *slot);
  }
  *slot = obj ? (*env)->NewGlobalRef(env, obj) : NULL;
}

static void freeElement(JNIEnv *env, Element *e) {
  if (!e) {
    return;
  }
  setRef(env, &e->style, NULL);
  setRef(env, &e->fontColor, NULL);
  freeRing(&e->poses);
  freeHoles(e);
  free(e->text);
  free(e);
}

static jobject callObject(JNIEnv *env, jobject obj, const char *name, const char *sig) {
  jclass c = (*env)->GetObjectClass(env, obj);
  return (*env)->CallObjectMethod(env, obj, (*env)->GetMethodID(env, c, name, sig));
}

/* position lists: MapPosVector <-> Ring */

static void readPos(JNIEnv *env, jobject pos, double *xyz) {
  if (!pos) {
    xyz[0] = xyz[1] = xyz[2] = 0;
    return;
  }
  jclass c = (*env)->FindClass(env, PKG "core/MapPos");
  xyz[0] = (*env)->CallDoubleMethod(env, pos, (*env)->GetMethodID(env, c, "getX", "()D"));
  xyz[1] = (*env)->CallDoubleMethod(env, pos, (*env)->GetMethodID(env, c, "getY", "()D"));
  xyz[2] = (*env)->CallDoubleMethod(env, pos, (*env)->GetMethodID(env, c, "getZ", "()D"));
}

static void readSinglePos(JNIEnv *env, jobject pos, Ring *r) {
  freeRing(r);
  if (!pos) {
    return;
  }
  r->xyz = malloc(3 * sizeof(double));
  r->n = 1;
  readPos(env, pos, r->xyz);
}

static void readRing(JNIEnv *env, jobject vec, Ring *r) {
  freeRing(r);
  if (!vec) {
    return;
  }
  jclass c = (*env)->FindClass(env, PKG "core/MapPosVector");
  jmethodID size = (*env)->GetMethodID(env, c, "size", "()J");
  jmethodID get = (*env)->GetMethodID(env, c, "get", "(I)L" PKG "core/MapPos;");
  int n = (int) (*env)->CallLongMethod(env, vec, size);
  r->xyz = malloc((n > 0 ? n : 1) * 3 * sizeof(double));
  r->n = n;
  for (int i = 0; i < n; i++) {
    jobject pos = (*env)->CallObjectMethod(env, vec, get, i);
    readPos(env, pos, r->xyz + 3 * i);
    (*env)->DeleteLocalRef(env, pos);
  }
}

static void readHoles(JNIEnv *env, jobject holes, Element *e) {
  freeHoles(e);
  if (!holes) {
    return;
  }
  jclass c = (*env)->FindClass(env, PKG "core/MapPosVectorVector");
  jmethodID size = (*env)->GetMethodID(env, c, "size", "()J");
  jmethodID get = (*env)->GetMethodID(env, c, "get", "(I)L" PKG "core/MapPosVector;");
  int n = (int) (*env)->CallLongMethod(env, holes, size);
  e->holes = calloc(n > 0 ? n : 1, sizeof(Ring));
  e->holeCount = n;
  for (int i = 0; i < n; i++) {
    jobject ring = (*env)->CallObjectMethod(env, holes, get, i);
    readRing(env, ring, &e->holes[i]);
    (*env)->DeleteLocalRef(env, ring);
  }
}

static jobject newPos(JNIEnv *env, const double *xyz) {
  jclass c = (*env)->FindClass(env, PKG "core/MapPos");
  return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DDD)V"), xyz[0], xyz[1], xyz[2]);
}

static jobject newRingObject(JNIEnv *env, const Ring *r) {
  jclass c = (*env)->FindClass(env, PKG "core/MapPosVector");
  jobject vec = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, c, "add", "(L" PKG "core/MapPos;)V");
  for (int i = 0; i < r->n; i++) {
    jobject pos = newPos(env, r->xyz + 3 * i);
    (*env)->CallVoidMethod(env, vec, add, pos);
    (*env)->DeleteLocalRef(env, pos);
  }
  return vec;
}

static jobject newHolesObject(JNIEnv *env, const Element *e) {
  jclass c = (*env)->FindClass(env, PKG "core/MapPosVectorVector");
  jobject holes = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, c, "add", "(L" PKG "core/MapPosVector;)V");
  for (int i = 0; i < e->holeCount; i++) {
    jobject ring = newRingObject(env, &e->holes[i]);
    (*env)->CallVoidMethod(env, holes, add, ring);
    (*env)->DeleteLocalRef(env, ring);
  }
  return holes;
}

/* geometries */

static void readPolygonGeometry(JNIEnv *env, jobject geometry, Element *e) {
  if (!geometry) {
    freeRing(&e->poses);
    freeHoles(e);
    return;
  }
  readRing(env, callObject(env, geometry, "getPoses", "()L" PKG "core/MapPosVector;"), &e->poses);
  readHoles(env, callObject(env, geometry, "getHoles", "()L" PKG "core/MapPosVectorVector;"), e);
}

static void readLineGeometry(JNIEnv *env, jobject geometry, Element *e) {
  readRing(env, geometry ? callObject(env, geometry, "getPoses", "()L" PKG "core/MapPosVector;") : NULL, &e->poses);
}

static jobject newPolygonGeometry(JNIEnv *env, const Element *e) {
  jclass c = (*env)->FindClass(env, PKG "geometry/PolygonGeometry");
  jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(L" PKG "core/MapPosVector;L" PKG "core/MapPosVectorVector;)V");
  return (*env)->NewObject(env, c, init, newRingObject(env, &e->poses), newHolesObject(env, e));
}

static jobject newLineGeometry(JNIEnv *env, const Element *e) {
  jclass c = (*env)->FindClass(env, PKG "geometry/LineGeometry");
  jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(L" PKG "core/MapPosVector;)V");
  return (*env)->NewObject(env, c, init, newRingObject(env, &e->poses));
}

/* the handle a getter returns for a Java object, 0 for none */
static jlong handle(JNIEnv *env, jobject obj) {
  if (!obj) {
    return 0;
  }
  jclass c = (*env)->FindClass(env, PKG "utils/NativeHandles");
  return (*env)->CallStaticLongMethod(env, c, (*env)->GetStaticMethodID(env, c, "put", "(Ljava/lang/Object;)J"), obj);
}

static void setText(JNIEnv *env, Element *e, jstring text) {
  free(e->text);
  e->text = NULL;
  if (text) {
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    e->text = strdup(s);
    (*env)->ReleaseStringUTFChars(env, text, s);
  }
}

static jstring getText(JNIEnv *env, Element *e) {
  return (*env)->NewStringUTF(env, e->text ? e->text : "");
}

static int inRing(const Ring *r, double x, double y) {
  int inside = 0;
  for (int i = 0, j = r->n - 1; i < r->n; j = i++) {
    double xi = r->xyz[3 * i], yi = r->xyz[3 * i + 1];
    double xj = r->xyz[3 * j], yj = r->xyz[3 * j + 1];
    if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
      inside = !inside;
    }
  }
  return inside;
}

static void addString(JNIEnv *env, jobject strings, jstring s) {
  if (!strings) {
    return;
  }
  jclass c = (*env)->FindClass(env, PKG "core/StringVector");
  (*env)->CallVoidMethod(env, strings, (*env)->GetMethodID(env, c, "add", "(Ljava/lang/String;)V"), s);
}

/* Polygon */

static jlong newPolygon(JNIEnv *env, jobject poses, jobject holes, jobject geometry, jobject style) {
  Element *e = newElement();
  if (geometry) {
    readPolygonGeometry(env, geometry, e);
  } else {
    readRing(env, poses, &e->poses);
    readHoles(env, holes, e);
  }
  setRef(env, &e->style, style);
  return (jlong) (intptr_t) e;
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_17)(JNIEnv *env, jclass jc, jlong p1, jobject geometry, jlong p2, jobject style) {
  return newPolygon(env, NULL, NULL, geometry, style);
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_18)(JNIEnv *env, jclass jc, jlong p1, jobject geometry) {
  return newPolygon(env, NULL, NULL, geometry, NULL);
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_19)(JNIEnv *env, jclass jc, jlong p1, jobject poses, jlong p2, jobject style) {
  return newPolygon(env, poses, NULL, NULL, style);
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_110)(JNIEnv *env, jclass jc, jlong p1, jobject poses) {
  return newPolygon(env, poses, NULL, NULL, NULL);
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_111)(JNIEnv *env, jclass jc, jlong p1, jobject poses, jlong p2, jobject holes, jlong p3, jobject style) {
  return newPolygon(env, poses, holes, NULL, style);
}

JNIEXPORT jlong FN(Polygon, new_1Polygon_1_1SWIG_112)(JNIEnv *env, jclass jc, jlong p1, jobject poses, jlong p2, jobject holes) {
  return newPolygon(env, poses, holes, NULL, NULL);
}

JNIEXPORT void FN(Polygon, delete_1Polygon)(JNIEnv *env, jclass jc, jlong self) {
  freeElement(env, (Element *) (intptr_t) self);
}

JNIEXPORT jlong FN(Polygon, Polygon_1getPoses)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, newRingObject(env, &((Element *) (intptr_t) self)->poses));
}

JNIEXPORT void FN(Polygon, Polygon_1setPoses)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject poses) {
  readRing(env, poses, &((Element *) (intptr_t) self)->poses);
}

JNIEXPORT jlong FN(Polygon, Polygon_1getHoles)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, newHolesObject(env, (Element *) (intptr_t) self));
}

JNIEXPORT void FN(Polygon, Polygon_1setHoles)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject holes) {
  readHoles(env, holes, (Element *) (intptr_t) self);
}

JNIEXPORT jlong FN(Polygon, Polygon_1getStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, ((Element *) (intptr_t) self)->style);
}

JNIEXPORT void FN(Polygon, Polygon_1setStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject style) {
  setRef(env, &((Element *) (intptr_t) self)->style, style);
}

JNIEXPORT jlong FN(Polygon, Polygon_1getGeometry)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, newPolygonGeometry(env, (Element *) (intptr_t) self));
}

JNIEXPORT void FN(Polygon, Polygon_1setGeometry)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject geometry) {
  readPolygonGeometry(env, geometry, (Element *) (intptr_t) self);
}

JNIEXPORT jboolean FN(Polygon, Polygon_1pointInsidePolygon)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject pos) {
  Element *e = (Element *) (intptr_t) self;
  double xyz[3];
  readPos(env, pos, xyz);
  if (!inRing(&e->poses, xyz[0], xyz[1])) {
    return JNI_FALSE;
  }
  for (int i = 0; i < e->holeCount; i++) {
    if (inRing(&e->holes[i], xyz[0], xyz[1])) {
      return JNI_FALSE;
    }
  }
  return JNI_TRUE;
}

/*
 * Cuts the polygon along the line into the pieces PolygonGeometry.split finds; each piece becomes
 * a new Polygon with this polygon's style, added to elements. Fewer than two pieces is a failure,
 * told in strings.
 */
JNIEXPORT jboolean FN(Polygon, Polygon_1split_1_1SWIG_10)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong linePtr, jobject line,
                                                        jlong p1, jobject elements, jlong p2, jobject strings) {
  Element *e = (Element *) (intptr_t) self;
  Element *l = (Element *) (intptr_t) linePtr;
  if (!l || l->poses.n < 2) {
    addString(env, strings, (*env)->NewStringUTF(env, "split line needs at least two points"));
    return JNI_FALSE;
  }
  jclass pgc = (*env)->FindClass(env, PKG "geometry/PolygonGeometry");
  jmethodID split = (*env)->GetMethodID(env, pgc, "split", "(L" PKG "geometry/LineGeometry;)[L" PKG "geometry/PolygonGeometry;");
  jobjectArray pieces = (*env)->CallObjectMethod(env, newPolygonGeometry(env, e), split, newLineGeometry(env, l));
  jthrowable error = (*env)->ExceptionOccurred(env);
  if (error) {
    (*env)->ExceptionClear(env);
    jclass tc = (*env)->FindClass(env, "java/lang/Throwable");
    addString(env, strings, (*env)->CallObjectMethod(env, error, (*env)->GetMethodID(env, tc, "toString", "()Ljava/lang/String;")));
    return JNI_FALSE;
  }
  int n = (*env)->GetArrayLength(env, pieces);
  if (n < 2) {
    addString(env, strings, (*env)->NewStringUTF(env, "split line does not cut the polygon"));
    return JNI_FALSE;
  }
  jclass pc = (*env)->FindClass(env, PKG "vectorelements/Polygon");
  jmethodID init = (*env)->GetMethodID(env, pc, "<init>", "(JZ)V");
  jclass vc = (*env)->FindClass(env, PKG "vectorelements/VectorElementVector");
  jmethodID add = (*env)->GetMethodID(env, vc, "add", "(L" PKG "vectorelements/VectorElement;)V");
  for (int i = 0; i < n; i++) {
    jobject piece = (*env)->GetObjectArrayElement(env, pieces, i);
    Element *p = newElement();
    readPolygonGeometry(env, piece, p);
    setRef(env, &p->style, e->style);
    jobject polygon = (*env)->NewObject(env, pc, init, (jlong) (intptr_t) p, JNI_TRUE);
    if (elements) {
      (*env)->CallVoidMethod(env, elements, add, polygon);
    }
    (*env)->DeleteLocalRef(env, polygon);
    (*env)->DeleteLocalRef(env, piece);
  }
  return JNI_TRUE;
}

/* Line */

static jlong newLine(JNIEnv *env, jobject poses, jobject geometry, jobject style) {
  Element *e = newElement();
  if (geometry) {
    readLineGeometry(env, geometry, e);
  } else {
    readRing(env, poses, &e->poses);
  }
  setRef(env, &e->style, style);
  return (jlong) (intptr_t) e;
}

JNIEXPORT jlong FN(Line, new_1Line_1_1SWIG_13)(JNIEnv *env, jclass jc, jlong p1, jobject geometry, jlong p2, jobject style) {
  return newLine(env, NULL, geometry, style);
}

JNIEXPORT jlong FN(Line, new_1Line_1_1SWIG_14)(JNIEnv *env, jclass jc, jlong p1, jobject geometry) {
  return newLine(env, NULL, geometry, NULL);
}

JNIEXPORT jlong FN(Line, new_1Line_1_1SWIG_15)(JNIEnv *env, jclass jc, jlong p1, jobject poses, jlong p2, jobject style) {
  return newLine(env, poses, NULL, style);
}

JNIEXPORT jlong FN(Line, new_1Line_1_1SWIG_16)(JNIEnv *env, jclass jc, jlong p1, jobject poses) {
  return newLine(env, poses, NULL, NULL);
}

JNIEXPORT void FN(Line, delete_1Line)(JNIEnv *env, jclass jc, jlong self) {
  freeElement(env, (Element *) (intptr_t) self);
}

JNIEXPORT jlong FN(Line, Line_1getPoses)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, newRingObject(env, &((Element *) (intptr_t) self)->poses));
}

JNIEXPORT void FN(Line, Line_1setPoses)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject poses) {
  readRing(env, poses, &((Element *) (intptr_t) self)->poses);
}

JNIEXPORT jlong FN(Line, Line_1getGeometry)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, newLineGeometry(env, (Element *) (intptr_t) self));
}

JNIEXPORT void FN(Line, Line_1setGeometry)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject geometry) {
  readLineGeometry(env, geometry, (Element *) (intptr_t) self);
}

JNIEXPORT jlong FN(Line, Line_1getStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, ((Element *) (intptr_t) self)->style);
}

JNIEXPORT void FN(Line, Line_1setStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject style) {
  setRef(env, &((Element *) (intptr_t) self)->style, style);
}

/* Marker and Text, and their Billboard base: one position */

static jlong newBillboard(JNIEnv *env, jobject pos, jobject style, jstring text) {
  Element *e = newElement();
  readSinglePos(env, pos, &e->poses);
  setRef(env, &e->style, style);
  setText(env, e, text);
  return (jlong) (intptr_t) e;
}

JNIEXPORT jlong FN(Marker, new_1Marker_1_1SWIG_11)(JNIEnv *env, jclass jc, jlong p1, jobject geometry, jlong p2, jobject style) {
  jobject center = geometry ? callObject(env, geometry, "getCenterPos", "()L" PKG "core/MapPos;") : NULL;
  return newBillboard(env, center, style, NULL);
}

JNIEXPORT jlong FN(Marker, new_1Marker_1_1SWIG_12)(JNIEnv *env, jclass jc, jlong p1, jobject pos, jlong p2, jobject style) {
  return newBillboard(env, pos, style, NULL);
}

JNIEXPORT void FN(Marker, delete_1Marker)(JNIEnv *env, jclass jc, jlong self) {
  freeElement(env, (Element *) (intptr_t) self);
}

JNIEXPORT jlong FN(Marker, Marker_1getStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return handle(env, ((Element *) (intptr_t) self)->style);
}

JNIEXPORT void FN(Marker, Marker_1setStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject style) {
  setRef(env, &((Element *) (intptr_t) self)->style, style);
}

JNIEXPORT jstring FN(Marker, Marker_1getText)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return getText(env, (Element *) (intptr_t) self);
}

JNIEXPORT void FN(Marker, Marker_1setText)(JNIEnv *env, jclass jc, jlong self, jobject self_, jstring text) {
  setText(env, (Element *) (intptr_t) self, text);
}

JNIEXPORT void FN(Marker, Marker_1setTextAnchor)(JNIEnv *env, jclass jc, jlong self, jobject self_, jfloat x, jfloat y) {
  Element *e = (Element *) (intptr_t) self;
  e->textAnchorX = x;
  e->textAnchorY = y;
}

JNIEXPORT jfloat FN(Marker, Marker_1getTextAnchorX)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return ((Element *) (intptr_t) self)->textAnchorX;
}

JNIEXPORT jfloat FN(Marker, Marker_1getTextAnchorY)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return ((Element *) (intptr_t) self)->textAnchorY;
}

JNIEXPORT jint FN(Marker, Marker_1getFontSize)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return ((Element *) (intptr_t) self)->fontSize;
}

JNIEXPORT void FN(Marker, Marker_1setFontSize)(JNIEnv *env, jclass jc, jlong self, jobject self_, jint size) {
  ((Element *) (intptr_t) self)->fontSize = size;
}

/* black until a colour is set */
JNIEXPORT jlong FN(Marker, Marker_1getFontColor)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  Element *e = (Element *) (intptr_t) self;
  if (e->fontColor) {
    return handle(env, e->fontColor);
  }
  jclass c = (*env)->FindClass(env, PKG "graphics/Color");
  return handle(env, (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(I)V"), (jint) 0xFF000000));
}

JNIEXPORT void FN(Marker, Marker_1setFontColor)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject color) {
  setRef(env, &((Element *) (intptr_t) self)->fontColor, color);
}

JNIEXPORT jlong FN(Text, new_1Text)(JNIEnv *env, jclass jc, jlong p1, jobject pos, jlong p2, jobject style, jstring text) {
  return newBillboard(env, pos, style, text);
}

JNIEXPORT void FN(Text, delete_1Text)(JNIEnv *env, jclass jc, jlong self) {
  freeElement(env, (Element *) (intptr_t) self);
}

JNIEXPORT jstring FN(Text, Text_1getText)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  return getText(env, (Element *) (intptr_t) self);
}

JNIEXPORT void FN(Text, Text_1setText)(JNIEnv *env, jclass jc, jlong self, jobject self_, jstring text) {
  setText(env, (Element *) (intptr_t) self, text);
}

JNIEXPORT void FN(Text, Text_1setStyle)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject style) {
  setRef(env, &((Element *) (intptr_t) self)->style, style);
}

JNIEXPORT jobject FN(Billboard, Billboard_1getPos)(JNIEnv *env, jclass jc, jlong self, jobject self_) {
  Element *e = (Element *) (intptr_t) self;
  return e->poses.n > 0 ? newPos(env, e->poses.xyz) : NULL;
}

JNIEXPORT void FN(Billboard, Billboard_1setPos)(JNIEnv *env, jclass jc, jlong self, jobject self_, jlong p, jobject pos) {
  readSinglePos(env, pos, &((Element *) (intptr_t) self)->poses);
}

JNIEXPORT void FN(Billboard, Billboard_1setRotation)(JNIEnv *env, jclass jc, jlong self, jobject self_, jfloat rotation) {
  ((Element *) (intptr_t) self)->rotation = rotation;
}
