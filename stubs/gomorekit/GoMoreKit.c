/*
 * GoMoreKit.c - a plain stand-in for the GoMore algorithm library libGoMoreKit.
 *
 * The maker's native library (libGoMoreKit.so) is not available. This file is
 * built by the Maven build with gcc into a library of the same name, so that
 * com.belbemex.gomorekit.GoMoreKit can load it. None of the maker's algorithms
 * are here: every value is a plain formula computed from the inputs (heart-rate
 * reserve, elapsed time, GPS points, accelerometer magnitude, ...).
 *
 * The licence check (jniSdkInit) refuses every key: no key is accepted, made
 * or stored.
 *
 * The Kotlin `@JvmStatic private external fun jniXxx` members of
 * `companion object SDK` become private static native methods of the outer
 * class com.belbemex.gomorekit.GoMoreKit, hence the names below.
 */
#include <jni.h>
#include <math.h>

#ifndef M_PI
#define M_PI 3.14159265358979323846
#endif

#define FN(name) Java_com_belbemex_gomorekit_GoMoreKit_##name

/* ---- user, kept by jniInitUser ---- */
static int   u_age = 30, u_gender = 1, u_height = 170, u_weight = 65;
static int   u_hrMax = 190, u_hrRest = 60, u_sport = 31, u_elapsed;
static float u_aerPtc, u_anaPtc, u_staminaLevel = 50.0f;
static float u_teAer, u_teAna, u_teSta, u_kcal, u_distance;

/* ---- session state ---- */
static int   s_timer, s_hr;                     /* last timerSec, filtered HR */
static float s_aer, s_ana, s_kcal;              /* load ptc 0..100, kcal      */
static float s_teAer, s_teAna, s_teSta;         /* training effects 0..5      */
static float s_rAer, s_rAna, s_rSta;            /* TE growth per second       */
static float s_routeKm, s_indoorKm, s_steps;
static double s_lon, s_lat;
static int   s_haveFix, s_lastInputTime;

static const float TAU_AER_H = 16.0f, TAU_ANA_H = 8.0f; /* recovery time constants */

static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

/* heart-rate reserve fraction (hr - rest) / (max - rest), 0..1 */
static float hrr(int hr)
{
    int range = u_hrMax - u_hrRest;
    if (range <= 0) range = 1;
    return clampf((float)(hr - u_hrRest) / (float)range, 0.0f, 1.0f);
}

static float decay(float ptc, int seconds, float tauHours)
{
    if (seconds <= 0) return ptc;
    return ptc * expf(-(float)seconds / (tauHours * 3600.0f));
}

/* hours until a load falls below 5% */
static float hoursToRecover(float aer, float ana, int elapsed)
{
    float a = aer > 5.0f ? TAU_AER_H * logf(aer / 5.0f) : 0.0f;
    float n = ana > 5.0f ? TAU_ANA_H * logf(ana / 5.0f) : 0.0f;
    float h = (a > n ? a : n) - (float)elapsed / 3600.0f;
    return h > 0.0f ? h : 0.0f;
}

static double haversineKm(double lon1, double lat1, double lon2, double lat2)
{
    const double R = 6371.0, D = M_PI / 180.0;
    double dLat = (lat2 - lat1) * D, dLon = (lon2 - lon1) * D;
    double a = sin(dLat / 2) * sin(dLat / 2) +
               cos(lat1 * D) * cos(lat2 * D) * sin(dLon / 2) * sin(dLon / 2);
    return 2.0 * R * atan2(sqrt(a), sqrt(1.0 - a));
}

/* adds a GPS point to the route; returns the segment length in km */
static float addPoint(double lon, double lat)
{
    float d = 0.0f;
    if (lon == 0.0 && lat == 0.0) return 0.0f;  /* no fix */
    if (s_haveFix) d = (float)haversineKm(s_lon, s_lat, lon, lat);
    s_lon = lon; s_lat = lat; s_haveFix = 1;
    s_routeKm += d;
    return d;
}

/* dynamic part of the accelerometer magnitude, m/s^2 */
static float accDynamic(JNIEnv *env, jfloatArray acc)
{
    jfloat a[3] = {0, 0, 9.81f};
    if (acc == NULL || (*env)->GetArrayLength(env, acc) < 3) return 0.0f;
    (*env)->GetFloatArrayRegion(env, acc, 0, 3, a);
    return fabsf(sqrtf(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]) - 9.81f);
}

static jfloatArray floatArray(JNIEnv *env, const jfloat *v, jsize n)
{
    jfloatArray out = (*env)->NewFloatArray(env, n);
    if (out != NULL) (*env)->SetFloatArrayRegion(env, out, 0, n, v);
    return out;
}

static void resetSession(void)
{
    s_timer = 0; s_hr = 0;
    s_aer = decay(u_aerPtc, u_elapsed, TAU_AER_H);
    s_ana = decay(u_anaPtc, u_elapsed, TAU_ANA_H);
    s_kcal = u_kcal;
    s_teAer = u_teAer; s_teAna = u_teAna; s_teSta = u_teSta;
    s_rAer = s_rAna = s_rSta = 0.0f;
    s_routeKm = 0.0f; s_indoorKm = 0.0f; s_steps = 0.0f;
    s_lon = s_lat = 0.0; s_haveFix = 0; s_lastInputTime = 0;
}

/* advances the session by the time since the last update at heart rate hr */
static jint advance(jint timerSec, jint hrRaw)
{
    int dt;
    float p, h, e;
    if (hrRaw <= 0 || hrRaw > 250) { if (timerSec > s_timer) s_timer = timerSec; return -1; }
    s_hr = s_hr > 0 ? (int)lroundf(0.7f * s_hr + 0.3f * hrRaw) : hrRaw;
    dt = timerSec - s_timer;
    if (dt < 0) dt = 0;
    if (dt > 60) dt = 60;
    if (timerSec > s_timer) s_timer = timerSec;
    if (dt == 0) return 0;

    p = hrr(s_hr);
    h = (float)dt / 3600.0f;
    s_aer = clampf(s_aer + h * (120.0f * p * p - 10.0f), 0.0f, 100.0f);
    s_ana = clampf(s_ana + h * (p > 0.8f ? 600.0f * (p - 0.8f) : -20.0f), 0.0f, 100.0f);

    e = p > 0.5f ? h * 4.0f * p * p : 0.0f;          s_rAer = e / dt; s_teAer = clampf(s_teAer + e, 0, 5);
    e = p > 0.8f ? h * 10.0f * (p - 0.8f) : 0.0f;    s_rAna = e / dt; s_teAna = clampf(s_teAna + e, 0, 5);
    e = p > 0.6f ? h * 3.0f * p : 0.0f;              s_rSta = e / dt; s_teSta = clampf(s_teSta + e, 0, 5);

    /* Keytel et al. heart-rate energy estimate, kcal per minute */
    e = u_gender == 1
        ? (-55.0969f + 0.6309f * s_hr + 0.1988f * u_weight + 0.2017f * u_age) / 4.184f
        : (-20.4022f + 0.4472f * s_hr - 0.1263f * u_weight + 0.074f * u_age) / 4.184f;
    if (e > 0.0f) s_kcal += e * dt / 60.0f;
    return 0;
}

static float staminaNow(void)
{
    return clampf(100.0f - (s_aer > s_ana ? s_aer : s_ana), 0.0f, 100.0f);
}

/* seconds to reach target TE at the current growth rate; -2 = not reachable */
static jint secondsTo(float te, float rate, float target)
{
    if (te >= target) return 0;
    if (rate <= 0.0f) return -2;
    return (jint)lroundf((target - te) / rate);
}

/* current growth rate as hundredths of TE per minute (0 once target reached) */
static jint speedTo(float te, float rate, float target)
{
    return te >= target ? 0 : (jint)lroundf(rate * 60.0f * 100.0f);
}

static jint zoneOf(float v, float step, int top)
{
    int z = (int)floorf(v / step);
    return z < 0 ? 0 : (z > top ? top : z);
}

/* ================= JNI entry points ================= */

JNIEXPORT jint JNICALL FN(jniSdkInit)(JNIEnv *env, jclass clazz, jstring pKey, jstring attribute,
                                      jstring deviceId, jint deviceIdLen, jint currentDateTime)
{
    (void)env; (void)clazz; (void)pKey; (void)attribute; (void)deviceId;
    (void)deviceIdLen; (void)currentDateTime;
    return -1;  /* licence refused: the stand-in accepts no key */
}

JNIEXPORT jint JNICALL FN(jniInitUser)(JNIEnv *env, jclass clazz, jint age, jint gender, jint heightCm,
        jint weightKg, jint hrMax, jint hrRest, jfloat aerobicPtc, jfloat anaerobicPtc,
        jfloat staminaLevel, jfloat teAerobic, jfloat teAnaerobic, jfloat teStamina,
        jfloat kcal, jfloat distance, jint elapsedSecond, jstring checksum, jint sportType)
{
    (void)env; (void)clazz; (void)checksum;  /* checksum is not checked */
    if (age <= 0 || heightCm <= 0 || weightKg <= 0) return -1;
    u_age = age; u_gender = gender; u_height = heightCm; u_weight = weightKg;
    u_hrMax = hrMax > 0 ? hrMax : 220 - age;
    u_hrRest = hrRest > 0 ? hrRest : 60;
    if (u_hrMax <= u_hrRest) u_hrMax = u_hrRest + 1;
    u_aerPtc = clampf(aerobicPtc, 0, 100); u_anaPtc = clampf(anaerobicPtc, 0, 100);
    u_staminaLevel = staminaLevel > 0.0f ? staminaLevel : 50.0f;
    u_teAer = clampf(teAerobic, 0, 5); u_teAna = clampf(teAnaerobic, 0, 5); u_teSta = clampf(teStamina, 0, 5);
    u_kcal = kcal > 0.0f ? kcal : 0.0f;
    u_distance = distance > 0.0f ? distance : 0.0f;
    u_elapsed = elapsedSecond > 0 ? elapsedSecond : 0;
    u_sport = sportType;
    resetSession();
    return 0;
}

JNIEXPORT jint JNICALL FN(jniUpdateHr)(JNIEnv *env, jclass clazz, jint currentDateTime, jint timerSec,
        jint hrRaw, jfloat speed, jint cyclingCadence, jint cyclingPower)
{
    (void)env; (void)clazz; (void)currentDateTime; (void)speed; (void)cyclingCadence; (void)cyclingPower;
    return advance(timerSec, hrRaw);
}

JNIEXPORT jint JNICALL FN(jniUpdateHrGpsPower)(JNIEnv *env, jclass clazz, jint currentDateTime,
        jint timerSec, jint hrRaw, jfloat speed, jfloatArray gps, jint cyclingCadence, jint cyclingPower)
{
    (void)clazz; (void)currentDateTime; (void)speed; (void)cyclingCadence; (void)cyclingPower;
    if (gps != NULL && (*env)->GetArrayLength(env, gps) >= 2) {
        jfloat g[2];
        (*env)->GetFloatArrayRegion(env, gps, 0, 2, g);  /* 0: longitude, 1: latitude */
        addPoint(g[0], g[1]);
    }
    return advance(timerSec, hrRaw);
}

/* returns the total route distance in km (callers keep it as the workout distance) */
JNIEXPORT jfloat JNICALL FN(jniUpdateRoute)(JNIEnv *env, jclass clazz, jint currentDateTime, jint timeSec,
        jdouble longitude, jdouble latitude, jdouble altitude)
{
    (void)env; (void)clazz; (void)currentDateTime; (void)timeSec; (void)altitude;
    addPoint(longitude, latitude);
    return s_routeKm;
}

/* gps = {lon, lat}; returns {total km, segment km}; small moves while still are GPS jitter */
JNIEXPORT jfloatArray JNICALL FN(jniUpdateRouteFusion)(JNIEnv *env, jclass clazz, jfloatArray acc, jfloatArray gps)
{
    jfloat g[2] = {0, 0}, out[2];
    float seg = 0.0f, dyn = accDynamic(env, acc);
    (void)clazz;
    if (gps != NULL && (*env)->GetArrayLength(env, gps) >= 2)
        (*env)->GetFloatArrayRegion(env, gps, 0, 2, g);
    if (!(g[0] == 0.0f && g[1] == 0.0f)) {
        seg = addPoint(g[0], g[1]);
        if (dyn < 0.3f && seg < 0.005f) { s_routeKm -= seg; seg = 0.0f; }
    }
    out[0] = s_routeKm; out[1] = seg;
    return floatArray(env, out, 2);
}

/* indoor distance from the accelerometer; dt in ms; returns {total km, speed km/h, steps} */
JNIEXPORT jfloatArray JNICALL FN(jniUpdateDistanceKm)(JNIEnv *env, jclass clazz, jfloatArray acc,
        jdoubleArray gps, jint hr, jint sportType, jint dt)
{
    jfloat out[3];
    float dyn = accDynamic(env, acc), sec = clampf((float)dt / 1000.0f, 0.0f, 5.0f);
    float speedMs = 0.0f;
    (void)clazz; (void)gps;
    if (sportType == 21 || sportType == 22) {            /* cycling: no steps, pace from effort */
        if (hr > 0 && hrr(hr) > 0.2f) speedMs = (15.0f + 15.0f * hrr(hr)) / 3.6f;
    } else if (dyn > 1.5f) {                              /* running / walking */
        float cadence = clampf(1.5f + 0.1f * dyn, 1.5f, 3.5f);        /* steps per second */
        float stride = u_height / 100.0f * (dyn > 5.0f ? 0.65f : 0.415f);
        speedMs = cadence * stride;
        s_steps += cadence * sec;
    }
    s_indoorKm += speedMs * sec / 1000.0f;
    out[0] = s_indoorKm; out[1] = speedMs * 3.6f; out[2] = floorf(s_steps);
    return floatArray(env, out, 3);
}

/* takes an outside distance if given, else integrates speed (km/h) while moving */
JNIEXPORT jfloat JNICALL FN(jniInputDistanceKm)(JNIEnv *env, jclass clazz, jfloat distanceKm,
        jfloatArray acc, jfloat speed, jint currentDateTime)
{
    int dt = s_lastInputTime > 0 ? currentDateTime - s_lastInputTime : 0;
    (void)clazz;
    s_lastInputTime = currentDateTime;
    if (dt < 0) dt = 0;
    if (dt > 5) dt = 5;
    if (distanceKm > s_indoorKm) s_indoorKm = distanceKm;
    else if (speed > 0.0f && accDynamic(env, acc) > 0.5f) s_indoorKm += speed * dt / 3600.0f;
    return s_indoorKm;
}

/* distance so far plus what the remaining stamina lasts at the current pace, km */
JNIEXPORT jfloat JNICALL FN(jniPredictMaxDistance)(JNIEnv *env, jclass clazz, jint sportType)
{
    int cycle = (sportType == 21 || sportType == 22);
    float done = (sportType == 22 || sportType == 32) ? s_indoorKm : s_routeKm;
    float kmh = s_timer > 0 ? done / s_timer * 3600.0f : 0.0f;
    float hours = staminaNow() / 100.0f * 2.0f * clampf(u_staminaLevel, 10.0f, 100.0f) / 50.0f;
    (void)env; (void)clazz;
    if (kmh < 1.0f) kmh = cycle ? 25.0f : 10.0f;
    return done + kmh * hours;
}

JNIEXPORT jint JNICALL FN(jniHrZone)(JNIEnv *env, jclass clazz, jint hrRaw)
{
    float p;
    (void)env; (void)clazz;
    if (hrRaw < 0) return -1;
    p = hrr(hrRaw);
    if (p < 0.5f) return 0;
    return p >= 0.9f ? 5 : (jint)((p - 0.5f) * 10.0f) + 1;  /* 50/60/70/80/90% */
}

JNIEXPORT jint   JNICALL FN(jniGetHrRate)(JNIEnv *e, jclass c)   { (void)e; (void)c; return s_hr; }
JNIEXPORT jfloat JNICALL FN(jniAerobic)(JNIEnv *e, jclass c)     { (void)e; (void)c; return s_aer; }
JNIEXPORT jfloat JNICALL FN(jniAnaerobic)(JNIEnv *e, jclass c)   { (void)e; (void)c; return s_ana; }
JNIEXPORT jfloat JNICALL FN(jniStamina)(JNIEnv *e, jclass c)     { (void)e; (void)c; return staminaNow(); }
JNIEXPORT jfloat JNICALL FN(jniKcal)(JNIEnv *e, jclass c)        { (void)e; (void)c; return s_kcal; }
JNIEXPORT jfloat JNICALL FN(jniTeAerobic)(JNIEnv *e, jclass c)   { (void)e; (void)c; return s_teAer; }
JNIEXPORT jfloat JNICALL FN(jniTeAnaerobic)(JNIEnv *e, jclass c) { (void)e; (void)c; return s_teAna; }
JNIEXPORT jfloat JNICALL FN(jniTeStamina)(JNIEnv *e, jclass c)   { (void)e; (void)c; return s_teSta; }

JNIEXPORT jint JNICALL FN(jniTeAerobicSecond)(JNIEnv *e, jclass c, jfloat t)   { (void)e; (void)c; return secondsTo(s_teAer, s_rAer, t); }
JNIEXPORT jint JNICALL FN(jniTeAnaerobicSecond)(JNIEnv *e, jclass c, jfloat t) { (void)e; (void)c; return secondsTo(s_teAna, s_rAna, t); }
JNIEXPORT jint JNICALL FN(jniTeStaminaSecond)(JNIEnv *e, jclass c, jfloat t)   { (void)e; (void)c; return secondsTo(s_teSta, s_rSta, t); }
JNIEXPORT jint JNICALL FN(jniTeAerobicSpeed)(JNIEnv *e, jclass c, jfloat t)    { (void)e; (void)c; return speedTo(s_teAer, s_rAer, t); }
JNIEXPORT jint JNICALL FN(jniTeAnaerobicSpeed)(JNIEnv *e, jclass c, jfloat t)  { (void)e; (void)c; return speedTo(s_teAna, s_rAna, t); }
JNIEXPORT jint JNICALL FN(jniTeStaminaSpeed)(JNIEnv *e, jclass c, jfloat t)    { (void)e; (void)c; return speedTo(s_teSta, s_rSta, t); }

/* recovery from the session's own loads */
JNIEXPORT jint JNICALL FN(jniSecondsRecovery)(JNIEnv *e, jclass c, jint elapsedSecond)
{ (void)e; (void)c; return (jint)lroundf(hoursToRecover(s_aer, s_ana, elapsedSecond) * 3600.0f); }

JNIEXPORT jint JNICALL FN(jniHrsRecovery)(JNIEnv *e, jclass c, jint elapsedSecond)
{ (void)e; (void)c; return (jint)ceilf(hoursToRecover(s_aer, s_ana, elapsedSecond)); }

/* recovery from given loads */
JNIEXPORT jint JNICALL FN(jniGetSecondsRecovery)(JNIEnv *e, jclass c, jfloat aerobicPTC, jfloat anaerobicPTC, jint elapsedSecond)
{ (void)e; (void)c; return (jint)lroundf(hoursToRecover(aerobicPTC, anaerobicPTC, elapsedSecond) * 3600.0f); }

JNIEXPORT jint JNICALL FN(jniGetHrsRecovery)(JNIEnv *e, jclass c, jfloat aerobicPTC, jfloat anaerobicPTC, jint elapsedSecond)
{ (void)e; (void)c; return (jint)ceilf(hoursToRecover(aerobicPTC, anaerobicPTC, elapsedSecond)); }

/* {aerobic ptc, anaerobic ptc} after elapsedSecond of rest */
JNIEXPORT jfloatArray JNICALL FN(jniGetPercentageAfterRecovery)(JNIEnv *env, jclass clazz,
        jfloat aerobicPTC, jfloat anaerobicPTC, jint elapsedSecond)
{
    jfloat out[2];
    (void)clazz;
    out[0] = decay(aerobicPTC, elapsedSecond, TAU_AER_H);
    out[1] = decay(anaerobicPTC, elapsedSecond, TAU_ANA_H);
    return floatArray(env, out, 2);
}

JNIEXPORT void JNICALL FN(jniStopSession)(JNIEnv *e, jclass c) { (void)e; (void)c; resetSession(); }

/* zones: loads/stamina in 20% steps (0..4), training effects per whole TE point (0..5) */
JNIEXPORT jint JNICALL FN(jniAerobicZone)(JNIEnv *e, jclass c)     { (void)e; (void)c; return zoneOf(s_aer, 20.0f, 4); }
JNIEXPORT jint JNICALL FN(jniAnaerobicZone)(JNIEnv *e, jclass c)   { (void)e; (void)c; return zoneOf(s_ana, 20.0f, 4); }
JNIEXPORT jint JNICALL FN(jniStaminaZone)(JNIEnv *e, jclass c)     { (void)e; (void)c; return zoneOf(staminaNow(), 20.0f, 4); }
JNIEXPORT jint JNICALL FN(jniTeAerobicZone)(JNIEnv *e, jclass c)   { (void)e; (void)c; return zoneOf(s_teAer, 1.0f, 5); }
JNIEXPORT jint JNICALL FN(jniTeAnaerobicZone)(JNIEnv *e, jclass c) { (void)e; (void)c; return zoneOf(s_teAna, 1.0f, 5); }
JNIEXPORT jint JNICALL FN(jniTeStaminaZone)(JNIEnv *e, jclass c)   { (void)e; (void)c; return zoneOf(s_teSta, 1.0f, 5); }
