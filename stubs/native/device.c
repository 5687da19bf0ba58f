/*
 * Stand-in for the RTK device SDK's native library device (com.lanlanix.device.JniImp). It decodes
 * the bytes a device sends (injectData): NMEA sentences (checksum checked) and RTCM 3 frames
 * (CRC-24Q checked), and calls back the DeviceListener set with setDeviceCallback:
 *  - onNMEAReceive with each sentence, CRLF included;
 *  - onRTCMReceive with each RTCM frame;
 *  - on each GGA that holds a position, onSatelliteReceive with the satellites of the last GSV
 *    cycle ([system, n, synchronised, used, 0, 0, n C/N0 values, n NMEA signal ids]; system 0 GPS,
 *    1 GLONASS, 2 Galileo, 3 QZSS, 4 BeiDou; "used" from GSA) and onLocationReceive with a
 *    WLocation: GGA position, quality (fix status), satellites in use, HDOP, altitude above sea
 *    level and geoid separation, differential age and UTC; the date, speed and course of the last
 *    valid RMC; PDOP and VDOP of the last GSA; horizontal and vertical accuracy of the last GST.
 * getRTCMType lists the message types of the frames in a buffer, parseStationLocation gives the
 * reference station of a 1005/1006 message as {latitude, longitude, ellipsoidal height} (WGS84).
 * Corrections go to the device unchanged (getFixData, getFixDataList cut them to the given size,
 * injectFixData and setRateStr hand them to onDataReceive); update cuts a firmware file into packs.
 * The device's own binary protocol (device info, battery, IMU, laser, account, firmware check, rate
 * and message switches) and the BDPA engine are not known here: those calls do nothing.
 */
#define _DEFAULT_SOURCE
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) JNICALL Java_com_lanlanix_device_JniImp_##name

#define BUF_SIZE 16384
#define MAX_SATS 256
#define MAX_SIGS 8
#define MAX_FIELDS 40
#define MAX_SENTENCE 512

typedef struct {
  int sys, prn;
  int gsvEpoch, gsaEpoch;
  int nsig;
  int snr[MAX_SIGS];
  int sig[MAX_SIGS];
} Sat;

static jobject deviceListener;
static jobject packListener;

static unsigned char buf[BUF_SIZE];
static int bufLen;

static Sat sats[MAX_SATS];
static int satCount;
static int epoch = 1;
static int lastGsvEpoch, lastGsaEpoch;

/* RMC */
static int haveDate, day, month, year;
static int haveMotion;
static double speedMs, course;
/* GSA */
static int haveDop;
static double pdop, vdop;
/* GST */
static int haveGst;
static double hAccuracy, vAccuracy;

static void resetDecoder(void) {
  bufLen = 0;
  satCount = 0;
  epoch = 1;
  lastGsvEpoch = lastGsaEpoch = 0;
  haveDate = haveMotion = haveDop = haveGst = 0;
}

static void setRef(JNIEnv *env, jobject *slot, jobject obj) {
  if (*slot) {
    (*env)->DeleteGlobalRef(env, *slot);
    *slot = NULL;
  }
  if (obj) {
    *slot = (*env)->NewGlobalRef(env, obj);
  }
}

/* A listener that throws must not stop the decoding: its exception is printed and cleared. */
static void checkException(JNIEnv *env) {
  if ((*env)->ExceptionCheck(env)) {
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
  }
}

static void callListener(JNIEnv *env, const char *name, const char *sig, jobject arg) {
  if (!deviceListener) {
    return;
  }
  jclass cls = (*env)->GetObjectClass(env, deviceListener);
  jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
  if (m) {
    (*env)->CallVoidMethod(env, deviceListener, m, arg);
  }
  checkException(env);
  (*env)->DeleteLocalRef(env, cls);
}

static jbyteArray newBytes(JNIEnv *env, const unsigned char *data, int len) {
  jbyteArray arr = (*env)->NewByteArray(env, len);
  (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
  return arr;
}

static void callBytes(JNIEnv *env, const char *name, const unsigned char *data, int len) {
  if (!deviceListener) {
    return;
  }
  jbyteArray arr = newBytes(env, data, len);
  callListener(env, name, "([B)V", arr);
  (*env)->DeleteLocalRef(env, arr);
}

/* ---------- RTCM 3 ---------- */

static unsigned int crc24q(const unsigned char *data, int len) {
  unsigned int crc = 0;
  for (int i = 0; i < len; i++) {
    crc ^= (unsigned int) data[i] << 16;
    for (int b = 0; b < 8; b++) {
      crc <<= 1;
      if (crc & 0x1000000) {
        crc ^= 0x1864CFB;
      }
    }
  }
  return crc & 0xFFFFFF;
}

/* Length of a valid frame starting at data[0], 0 when it is not one, -1 when more bytes are needed. */
static int rtcmFrame(const unsigned char *data, int avail) {
  if (data[0] != 0xD3) {
    return 0;
  }
  if (avail < 3) {
    return -1;
  }
  if (data[1] & 0xFC) {
    return 0;
  }
  int len = ((data[1] & 0x03) << 8) | data[2];
  int total = 3 + len + 3;
  if (avail < total) {
    return -1;
  }
  unsigned int crc = ((unsigned int) data[3 + len] << 16) | (data[4 + len] << 8) | data[5 + len];
  return crc24q(data, 3 + len) == crc ? total : 0;
}

static unsigned long long bits(const unsigned char *p, int pos, int n) {
  unsigned long long v = 0;
  for (int i = pos; i < pos + n; i++) {
    v = (v << 1) | ((p[i / 8] >> (7 - i % 8)) & 1);
  }
  return v;
}

static long long sbits(const unsigned char *p, int pos, int n) {
  unsigned long long v = bits(p, pos, n);
  if (v & (1ULL << (n - 1))) {
    return (long long) (v | (~0ULL << n));
  }
  return (long long) v;
}

static int rtcmType(const unsigned char *frame) {
  return (int) bits(frame + 3, 0, 12);
}

static void ecefToGeodetic(double x, double y, double z, double *lat, double *lon, double *h) {
  const double a = 6378137.0, f = 1 / 298.257223563;
  const double e2 = f * (2 - f);
  double p = sqrt(x * x + y * y);
  double phi = atan2(z, p * (1 - e2));
  double n = a;
  for (int i = 0; i < 10; i++) {
    double s = sin(phi);
    n = a / sqrt(1 - e2 * s * s);
    phi = atan2(z + e2 * n * s, p);
  }
  *lat = phi * 180 / M_PI;
  *lon = atan2(y, x) * 180 / M_PI;
  *h = p / cos(phi) - n;
}

/* ---------- NMEA ---------- */

static int splitFields(char *s, char **fields) {
  int n = 0;
  fields[n++] = s;
  for (char *c = s; *c && n < MAX_FIELDS; c++) {
    if (*c == ',') {
      *c = 0;
      fields[n++] = c + 1;
    }
  }
  return n;
}

static double degrees(const char *value, const char *hemisphere) {
  double v = atof(value);
  double deg = floor(v / 100);
  double result = deg + (v - deg * 100) / 60;
  if (*hemisphere == 'S' || *hemisphere == 'W') {
    result = -result;
  }
  return result;
}

static int systemOfTalker(const char *talker) {
  if (!strncmp(talker, "GL", 2)) return 1;
  if (!strncmp(talker, "GA", 2)) return 2;
  if (!strncmp(talker, "GQ", 2)) return 3;
  if (!strncmp(talker, "GB", 2) || !strncmp(talker, "BD", 2)) return 4;
  return 0;
}

static Sat *findSat(int sys, int prn) {
  for (int i = 0; i < satCount; i++) {
    if (sats[i].sys == sys && sats[i].prn == prn) {
      return &sats[i];
    }
  }
  if (satCount == MAX_SATS) {
    return NULL;
  }
  Sat *s = &sats[satCount++];
  memset(s, 0, sizeof(Sat));
  s->sys = sys;
  s->prn = prn;
  return s;
}

static void parseGsv(char **f, int n, int sys) {
  if (n < 4) {
    return;
  }
  /* NMEA 4.10 adds the signal id after the satellite blocks */
  int signal = (n - 4) % 4 == 1 ? (int) strtol(f[n - 1], NULL, 16) : 0;
  int blocks = (n - 4) / 4;
  for (int b = 0; b < blocks; b++) {
    char **g = f + 4 + b * 4;
    if (!*g[0]) {
      continue;
    }
    Sat *s = findSat(sys, atoi(g[0]));
    if (!s) {
      continue;
    }
    if (s->gsvEpoch != epoch) {
      s->gsvEpoch = epoch;
      s->nsig = 0;
    }
    int k = 0;
    while (k < s->nsig && s->sig[k] != signal) {
      k++;
    }
    if (k == MAX_SIGS) {
      continue;
    }
    s->sig[k] = signal;
    s->snr[k] = atoi(g[3]);
    if (k == s->nsig) {
      s->nsig++;
    }
  }
  lastGsvEpoch = epoch;
}

static void parseGsa(char **f, int n, int sys) {
  if (n < 18) {
    return;
  }
  if (n > 18 && *f[18]) {
    static const int ids[] = {-1, 0, 1, 2, 4, 3};
    int id = atoi(f[18]);
    if (id >= 1 && id <= 5) {
      sys = ids[id];
    }
  }
  for (int i = 3; i < 15; i++) {
    if (*f[i]) {
      Sat *s = findSat(sys, atoi(f[i]));
      if (s) {
        s->gsaEpoch = epoch;
      }
    }
  }
  lastGsaEpoch = epoch;
  if (*f[15] && *f[17]) {
    pdop = atof(f[15]);
    vdop = atof(f[17]);
    haveDop = 1;
  }
}

static void parseRmc(char **f, int n) {
  if (n < 10) {
    return;
  }
  if (strlen(f[9]) == 6) {
    day = (f[9][0] - '0') * 10 + f[9][1] - '0';
    month = (f[9][2] - '0') * 10 + f[9][3] - '0';
    year = 2000 + (f[9][4] - '0') * 10 + f[9][5] - '0';
    haveDate = 1;
  }
  haveMotion = f[2][0] == 'A' && *f[7];
  if (haveMotion) {
    speedMs = atof(f[7]) * 1852.0 / 3600.0;
    course = atof(f[8]);
  }
}

static void parseGst(char **f, int n) {
  if (n < 9 || !*f[6] || !*f[7]) {
    return;
  }
  double latErr = atof(f[6]), lonErr = atof(f[7]);
  hAccuracy = sqrt(latErr * latErr + lonErr * lonErr);
  vAccuracy = atof(f[8]);
  haveGst = 1;
}

static long long utcMillis(const char *hhmmss) {
  int y = year, mo = month, d = day;
  if (!haveDate) {
    time_t now = time(NULL);
    struct tm t;
    gmtime_r(&now, &t);
    y = t.tm_year + 1900;
    mo = t.tm_mon + 1;
    d = t.tm_mday;
  }
  struct tm t;
  memset(&t, 0, sizeof(t));
  t.tm_year = y - 1900;
  t.tm_mon = mo - 1;
  t.tm_mday = d;
  t.tm_hour = (hhmmss[0] - '0') * 10 + hhmmss[1] - '0';
  t.tm_min = (hhmmss[2] - '0') * 10 + hhmmss[3] - '0';
  double sec = atof(hhmmss + 4);
  t.tm_sec = (int) sec;
  return (long long) timegm(&t) * 1000 + (long long) ((sec - (int) sec) * 1000 + 0.5);
}

static void reportSatellites(JNIEnv *env) {
  jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
  jobject list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
  for (int i = 0; i < satCount; i++) {
    Sat *s = &sats[i];
    if (s->gsvEpoch != lastGsvEpoch || s->nsig == 0) {
      continue;
    }
    jint values[6 + 2 * MAX_SIGS];
    int sync = 0;
    for (int k = 0; k < s->nsig; k++) {
      values[6 + k] = s->snr[k];
      values[6 + s->nsig + k] = s->sig[k];
      sync |= s->snr[k] > 0;
    }
    values[0] = s->sys;
    values[1] = s->nsig;
    values[2] = sync;
    values[3] = s->gsaEpoch == lastGsaEpoch && lastGsaEpoch != 0;
    values[4] = 0;
    values[5] = 0;
    jintArray arr = (*env)->NewIntArray(env, 6 + 2 * s->nsig);
    (*env)->SetIntArrayRegion(env, arr, 0, 6 + 2 * s->nsig, values);
    (*env)->CallBooleanMethod(env, list, add, arr);
    (*env)->DeleteLocalRef(env, arr);
  }
  callListener(env, "onSatelliteReceive", "(Ljava/util/List;)V", list);
  (*env)->DeleteLocalRef(env, list);
  (*env)->DeleteLocalRef(env, listCls);
}

static int satellitesInView(void) {
  int count = 0;
  for (int i = 0; i < satCount; i++) {
    if (sats[i].gsvEpoch == lastGsvEpoch && lastGsvEpoch != 0) {
      count++;
    }
  }
  return count;
}

static void call(JNIEnv *env, jclass cls, jobject obj, const char *name, const char *sig, ...) {
  jmethodID m = (*env)->GetMethodID(env, cls, name, sig);
  if (!m) {
    (*env)->ExceptionClear(env);
    return;
  }
  va_list args;
  va_start(args, sig);
  (*env)->CallVoidMethodV(env, obj, m, args);
  va_end(args);
  checkException(env);
}

static jobject boxDouble(JNIEnv *env, double v) {
  jclass cls = (*env)->FindClass(env, "java/lang/Double");
  jobject box = (*env)->CallStaticObjectMethod(env, cls,
      (*env)->GetStaticMethodID(env, cls, "valueOf", "(D)Ljava/lang/Double;"), v);
  (*env)->DeleteLocalRef(env, cls);
  return box;
}

static void parseGga(JNIEnv *env, char **f, int n) {
  if (n < 14 || !*f[2] || !*f[4]) {
    return;
  }
  if (lastGsvEpoch) {
    reportSatellites(env);
  }
  jclass cls = (*env)->FindClass(env, "com/lanlanix/device/bean/WLocation");
  if (!cls) {
    checkException(env);
    return;
  }
  jstring provider = (*env)->NewStringUTF(env, "lanlanix");
  jobject loc = (*env)->NewObject(env, cls,
      (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;)V"), provider);
  call(env, cls, loc, "setLatitude", "(D)V", degrees(f[2], f[3]));
  call(env, cls, loc, "setLongitude", "(D)V", degrees(f[4], f[5]));
  call(env, cls, loc, "setFixStatus", "(I)V", (jint) atoi(f[6]));
  call(env, cls, loc, "setNSatsInUse", "(I)V", (jint) atoi(f[7]));
  call(env, cls, loc, "setNSatsInView", "(I)V", (jint) satellitesInView());
  if (*f[8]) {
    jobject hdop = boxDouble(env, atof(f[8]));
    call(env, cls, loc, "setHDOP", "(Ljava/lang/Double;)V", hdop);
    (*env)->DeleteLocalRef(env, hdop);
  }
  if (*f[9]) {
    call(env, cls, loc, "setAltitude", "(D)V", atof(f[9]));
  }
  if (*f[11]) {
    call(env, cls, loc, "setAltitudeCorr", "(F)V", (jfloat) atof(f[11]));
  }
  if (*f[13]) {
    call(env, cls, loc, "setDiffAge", "(F)V", (jfloat) atof(f[13]));
  }
  if (strlen(f[1]) >= 6) {
    jstring utc = (*env)->NewStringUTF(env, f[1]);
    call(env, cls, loc, "setUtc", "(Ljava/lang/String;)V", utc);
    (*env)->DeleteLocalRef(env, utc);
    call(env, cls, loc, "setTime", "(J)V", (jlong) utcMillis(f[1]));
  }
  if (haveDop) {
    jobject p = boxDouble(env, pdop), v = boxDouble(env, vdop);
    call(env, cls, loc, "setPDOP", "(Ljava/lang/Double;)V", p);
    call(env, cls, loc, "setVDOP", "(Ljava/lang/Double;)V", v);
    (*env)->DeleteLocalRef(env, p);
    (*env)->DeleteLocalRef(env, v);
  }
  if (haveMotion) {
    call(env, cls, loc, "setSpeed", "(F)V", (jfloat) speedMs);
    call(env, cls, loc, "setBearing", "(F)V", (jfloat) course);
  }
  if (haveGst) {
    call(env, cls, loc, "setAccuracy", "(F)V", (jfloat) hAccuracy);
    call(env, cls, loc, "setVerticalAccuracyMeters", "(F)V", (jfloat) vAccuracy);
  }
  callListener(env, "onLocationReceive", "(Lcom/lanlanix/device/bean/WLocation;)V", loc);
  (*env)->DeleteLocalRef(env, loc);
  (*env)->DeleteLocalRef(env, provider);
  (*env)->DeleteLocalRef(env, cls);
  epoch++;
}

static int hexValue(char c) {
  if (c >= '0' && c <= '9') return c - '0';
  if (c >= 'A' && c <= 'F') return c - 'A' + 10;
  if (c >= 'a' && c <= 'f') return c - 'a' + 10;
  return -1;
}

/* A sentence runs from '$' to '\n'. Returns 1 when it is well formed (checksum, if any, right). */
static int handleSentence(JNIEnv *env, const unsigned char *data, int len) {
  char s[MAX_SENTENCE + 1];
  int end = len;
  if (len > MAX_SENTENCE) {
    return 0;
  }
  while (end > 0 && (data[end - 1] == '\r' || data[end - 1] == '\n')) {
    end--;
  }
  memcpy(s, data, end);
  s[end] = 0;
  char *star = strrchr(s, '*');
  if (star) {
    if (end - (star - s) != 3 || hexValue(star[1]) < 0 || hexValue(star[2]) < 0) {
      return 0;
    }
    unsigned char sum = 0;
    for (char *c = s + 1; c < star; c++) {
      sum ^= (unsigned char) *c;
    }
    if (sum != hexValue(star[1]) * 16 + hexValue(star[2])) {
      return 0;
    }
    *star = 0;
  }
  for (int i = 1; i < end && s[i]; i++) {
    if ((unsigned char) s[i] < 0x20 || (unsigned char) s[i] > 0x7E) {
      return 0;
    }
  }
  callBytes(env, "onNMEAReceive", data, len);
  char *fields[MAX_FIELDS];
  int n = splitFields(s, fields);
  if (strlen(fields[0]) != 6 || fields[0][1] == 'P') {
    return 1;
  }
  const char *type = fields[0] + 3;
  int sys = systemOfTalker(fields[0] + 1);
  if (!strcmp(type, "GGA")) {
    parseGga(env, fields, n);
  } else if (!strcmp(type, "RMC")) {
    parseRmc(fields, n);
  } else if (!strcmp(type, "GSA")) {
    parseGsa(fields, n, sys);
  } else if (!strcmp(type, "GSV")) {
    parseGsv(fields, n, sys);
  } else if (!strcmp(type, "GST")) {
    parseGst(fields, n);
  }
  return 1;
}

static void decode(JNIEnv *env) {
  int pos = 0;
  while (pos < bufLen) {
    unsigned char *p = buf + pos;
    int avail = bufLen - pos;
    if (*p == '$') {
      unsigned char *nl = memchr(p, '\n', avail);
      if (!nl) {
        if (avail > MAX_SENTENCE) {
          pos++;
          continue;
        }
        break;
      }
      int len = (int) (nl - p) + 1;
      (*env)->PushLocalFrame(env, 64);
      int ok = handleSentence(env, p, len);
      (*env)->PopLocalFrame(env, NULL);
      pos += ok ? len : 1;
    } else if (*p == 0xD3) {
      int len = rtcmFrame(p, avail);
      if (len < 0) {
        break;
      }
      if (len == 0) {
        pos++;
        continue;
      }
      callBytes(env, "onRTCMReceive", p, len);
      pos += len;
    } else {
      pos++;
    }
  }
  memmove(buf, buf + pos, bufLen - pos);
  bufLen -= pos;
}

/* ---------- JniImp ---------- */

void FN(setDeviceCallback)(JNIEnv *env, jobject thiz, jobject listener) {
  setRef(env, &deviceListener, listener);
  resetDecoder();
}

void FN(setPackCallback)(JNIEnv *env, jobject thiz, jobject listener) {
  setRef(env, &packListener, listener);
}

void FN(removeListener)(JNIEnv *env, jobject thiz) {
  setRef(env, &deviceListener, NULL);
  setRef(env, &packListener, NULL);
  resetDecoder();
}

void FN(injectData)(JNIEnv *env, jobject thiz, jbyteArray data) {
  int len = (*env)->GetArrayLength(env, data);
  while (len > 0) {
    int n = len < BUF_SIZE - bufLen ? len : BUF_SIZE - bufLen;
    if (n == 0) {
      /* nothing in the buffer could be decoded: drop the oldest half */
      memmove(buf, buf + BUF_SIZE / 2, BUF_SIZE / 2);
      bufLen = BUF_SIZE / 2;
      continue;
    }
    (*env)->GetByteArrayRegion(env, data, (*env)->GetArrayLength(env, data) - len, n,
        (jbyte *) buf + bufLen);
    bufLen += n;
    len -= n;
    decode(env);
  }
}

jintArray FN(getRTCMType)(JNIEnv *env, jobject thiz, jbyteArray data) {
  int len = (*env)->GetArrayLength(env, data);
  unsigned char *p = malloc(len > 0 ? len : 1);
  (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) p);
  jint *types = malloc(sizeof(jint) * (len / 6 + 1));
  int count = 0;
  for (int i = 0; i < len;) {
    int frame = rtcmFrame(p + i, len - i);
    if (frame > 0) {
      types[count++] = rtcmType(p + i);
      i += frame;
    } else {
      i++;
    }
  }
  jintArray result = (*env)->NewIntArray(env, count);
  (*env)->SetIntArrayRegion(env, result, 0, count, types);
  free(types);
  free(p);
  return result;
}

jdoubleArray FN(parseStationLocation)(JNIEnv *env, jobject thiz, jbyteArray data) {
  int len = (*env)->GetArrayLength(env, data);
  unsigned char *p = malloc(len > 0 ? len : 1);
  (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) p);
  jdoubleArray result = NULL;
  for (int i = 0; i < len;) {
    int frame = rtcmFrame(p + i, len - i);
    if (frame <= 0) {
      i++;
      continue;
    }
    int type = rtcmType(p + i);
    if ((type == 1005 || type == 1006) && frame - 6 >= 19) {
      const unsigned char *m = p + i + 3;
      double x = sbits(m, 34, 38) * 0.0001;
      double y = sbits(m, 74, 38) * 0.0001;
      double z = sbits(m, 114, 38) * 0.0001;
      jdouble blh[3];
      ecefToGeodetic(x, y, z, &blh[0], &blh[1], &blh[2]);
      if (result) {
        (*env)->DeleteLocalRef(env, result);
      }
      result = (*env)->NewDoubleArray(env, 3);
      (*env)->SetDoubleArrayRegion(env, result, 0, 3, blh);
    }
    i += frame;
  }
  free(p);
  return result;
}

jbyteArray FN(getFixData)(JNIEnv *env, jobject thiz, jbyteArray data) {
  int len = (*env)->GetArrayLength(env, data);
  jbyteArray copy = (*env)->NewByteArray(env, len);
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  (*env)->SetByteArrayRegion(env, copy, 0, len, bytes);
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  return copy;
}

jobject FN(getFixDataList)(JNIEnv *env, jobject thiz, jbyteArray data, jint size) {
  int len = (*env)->GetArrayLength(env, data);
  if (size <= 0) {
    size = len > 0 ? len : 1;
  }
  jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
  jobject list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
  jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  for (int off = 0; off < len; off += size) {
    int n = len - off < size ? len - off : size;
    jbyteArray part = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, part, 0, n, bytes + off);
    (*env)->CallBooleanMethod(env, list, add, part);
    (*env)->DeleteLocalRef(env, part);
  }
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
  (*env)->DeleteLocalRef(env, listCls);
  return list;
}

static void sendToDevice(JNIEnv *env, jbyteArray data) {
  if (!deviceListener || !data) {
    return;
  }
  callListener(env, "onDataReceive", "([B)V", data);
}

void FN(injectFixData)(JNIEnv *env, jobject thiz, jbyteArray data) {
  sendToDevice(env, data);
}

void FN(setRateStr)(JNIEnv *env, jobject thiz, jbyteArray data) {
  sendToDevice(env, data);
}

jobjectArray FN(update)(JNIEnv *env, jobject thiz, jstring filePath, jstring fileName) {
  const int packSize = 1024;
  const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
  FILE *file = fopen(path, "rb");
  (*env)->ReleaseStringUTFChars(env, filePath, path);
  long size = 0;
  unsigned char *content = NULL;
  if (file) {
    fseek(file, 0, SEEK_END);
    size = ftell(file);
    fseek(file, 0, SEEK_SET);
    content = malloc(size > 0 ? size : 1);
    size = (long) fread(content, 1, size, file);
    fclose(file);
  }
  int count = (int) ((size + packSize - 1) / packSize);
  jclass byteArrayCls = (*env)->FindClass(env, "[B");
  jobjectArray packs = (*env)->NewObjectArray(env, count, byteArrayCls, NULL);
  for (int i = 0; i < count; i++) {
    int n = size - (long) i * packSize < packSize ? (int) (size - (long) i * packSize) : packSize;
    jbyteArray pack = newBytes(env, content + (long) i * packSize, n);
    (*env)->SetObjectArrayElement(env, packs, i, pack);
    (*env)->DeleteLocalRef(env, pack);
  }
  free(content);
  (*env)->DeleteLocalRef(env, byteArrayCls);
  return packs;
}

/* Commands in the device's own protocol, and the BDPA engine: not known here. */

void FN(sendCheckFW)(JNIEnv *env, jobject thiz) {
}

void FN(setDeviceId)(JNIEnv *env, jobject thiz, jstring productCode, jstring sn) {
}

void FN(setRate)(JNIEnv *env, jobject thiz, jint rate, jboolean is1Second) {
}

void FN(setRTCMStatus)(JNIEnv *env, jobject thiz, jint type, jboolean isOpen) {
}

void FN(setLaserStatus)(JNIEnv *env, jobject thiz, jboolean isOpen) {
}

void FN(setNtripConfig)(JNIEnv *env, jobject thiz, jstring account, jint port, jstring ip,
    jstring mount, jint version) {
}

void FN(setNMEAEnable)(JNIEnv *env, jobject thiz, jstring nmea, jboolean isOpen) {
}

void FN(setMXRate)(JNIEnv *env, jobject thiz, jint rate) {
}

void FN(setSFRRate)(JNIEnv *env, jobject thiz, jint rate) {
}

void FN(setIMURate)(JNIEnv *env, jobject thiz, jint rate) {
}

void FN(startBDPA)(JNIEnv *env, jobject thiz, jstring clientId, jstring accountKey,
    jstring username, jstring secretId, jstring secretKey, jint regionId, jstring topic1,
    jstring topic2, jboolean data1) {
}

void FN(injectEphemeris)(JNIEnv *env, jobject thiz, jbyteArray ephemeris, jlong uptimeMillis,
    jdouble lat, jdouble lon, jdouble alt, jstring imei) {
}

void FN(closeDeviceNtrip)(JNIEnv *env, jobject thiz) {
}
