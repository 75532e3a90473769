/*
 * Exposes a native analytics library to Kotlin through static-style calls on the companion object,
 * keeping no state on the Kotlin side. Each public function forwards its arguments unchanged to a
 * private external JNI function and returns the native result as it is. The native library is
 * loaded only inside sdkInit, so sdkInit must run before any other call; until then every other
 * external call throws UnsatisfiedLinkError. Calls such as initUser and the update functions pass
 * data in, while the no-argument getters read back results held in native memory.
 */
package com.belbemex.gomorekit

/**
 * The internal constructor means code outside this module cannot create instances, so callers
 * reach everything through the companion.
 */
class GoMoreKit internal constructor() {
    /**
     * Naming the companion SDK lets Kotlin callers write either GoMoreKit.sdkInit(...) or
     * GoMoreKit.SDK.sdkInit(...).
     */
    companion object SDK {

        @JvmStatic
        private external fun jniSdkInit(
            pKey: String,
            attribute: String,
            deviceId: String,
            deviceIdLen: Int,
            currentDateTime: Int
        ): Int

        /**
         * Returns the native Int status without checking it, so callers must read the result to
         * learn whether initialisation worked.
         */
        fun sdkInit(pKey: String, attribute: String, deviceId: String, currentDateTime: Int): Int {
            System.loadLibrary("GoMoreKit") //Loads the library only the first time
            // deviceIdLen is String.length, the count of UTF-16 code units, so "abc" passes 3.
            return jniSdkInit(pKey, attribute, deviceId, deviceId.length, currentDateTime)
        }

        @JvmStatic
        private external fun jniInitUser(age: Int, gender: Int, heightCm: Int, weightKg: Int, hrMax: Int, hrRest: Int,
                             aerobicPtc : Float,  anaerobicPtc : Float, staminaLevel : Float,
                             teAerobic : Float,  teAnaerobic : Float, teStamina : Float,
                             kcal : Float, distance : Float,
                             elapsedSecond: Int,  checksum: String,
                             sportType: Int): Int

        /**
         * Forwards seventeen values in a fixed order; because many neighbouring parameters share
         * the Int or Float type, swapping two of them still compiles but sends wrong values to
         * native code.
         */
        fun initUser(age: Int, gender: Int, heightCm: Int, weightKg: Int, hrMax: Int, hrRest: Int,
                     aerobicPtc : Float,  anaerobicPtc : Float, staminaLevel : Float,
                     teAerobic : Float,  teAnaerobic : Float, teStamina : Float,
                     kcal : Float, distance : Float,
                     elapsedSecond: Int,  checksum: String,
                     sportType: Int): Int {
            return jniInitUser(age, gender, heightCm, weightKg,
                hrMax, hrRest, aerobicPtc, anaerobicPtc, staminaLevel,
                teAerobic, teAnaerobic, teStamina, kcal,
                distance, elapsedSecond, checksum, sportType
            )
        }

        @JvmStatic
        private external fun jniUpdateHr(currentDateTime: Int, timerSec: Int, hrRaw: Int, speed : Float, cyclingCadence : Int, cyclingPower : Int): Int

        /**
         * Passes one heart-rate sample with its timing and cycling values, and returns the native
         * Int result unchanged.
         */
        fun updateHr(
            currentDateTime: Int,
            timerSec: Int,
            hrRaw: Int,
            speed: Float,
            cyclingCadence: Int,
            cyclingPower: Int
        ): Int {
            return jniUpdateHr(currentDateTime, timerSec, hrRaw, speed, cyclingCadence, cyclingPower)
        }

        @JvmStatic
        private external fun jniUpdateRoute(
            currentDateTime: Int,
            timeSec: Int,
            longitude: Double,
            latitude: Double,
            altitude: Double
        ): Float

        /**
         * Unlike updateHr this returns a Float, and the parameter timerSec is forwarded as the
         * native timeSec argument.
         */
        fun updateRoute(
            currentDateTime: Int,
            timerSec: Int,
            longitude: Double,
            latitude: Double,
            altitude: Double
        ): Float {
            return jniUpdateRoute(
                currentDateTime,
                timerSec,
                longitude,
                latitude,
                altitude
            )
        }

        @JvmStatic
        private external fun jniUpdateDistanceKm(acc: FloatArray, gps: DoubleArray, hr: Int, sportType: Int, dt: Int): FloatArray

        /**
         * Passes both arrays as JNI array references and returns a fresh FloatArray built by
         * native code; array lengths are not checked here.
         */
        fun updateDistanceKm(acc: FloatArray, gps: DoubleArray, hr: Int, sportType: Int, dt: Int): FloatArray {
            return jniUpdateDistanceKm(acc, gps, hr, sportType, dt)
        }

        @JvmStatic
        private external fun jniInputDistanceKm(
            distanceKm: Float,
            acc: FloatArray,
            speed: Float,
            currentDateTime: Int
        ): Float

        /**
         * Sends a distance value together with accelerometer data and a speed, and returns a
         * single Float.
         */
        fun inputDistanceKm(distanceKm: Float, acc: FloatArray, speed: Float, currentDateTime: Int): Float {
            return jniInputDistanceKm(distanceKm, acc, speed, currentDateTime)
        }

        @JvmStatic
        private external fun jniPredictMaxDistance(sportType: Int): Float

        /**
         * Depends only on sportType as an argument, so any other input comes from native state.
         */
        fun predictMaxDistance(sportType: Int): Float {
            return jniPredictMaxDistance(sportType)
        }

        @JvmStatic
        private external fun jniHrZone(hrRaw: Int): Int

        /**
         * Takes one raw heart-rate value and returns an Int zone number computed by the native
         * side.
         */
        fun hrZone(hrRaw: Int): Int {
            return jniHrZone(hrRaw)
        }

        @JvmStatic
        private external fun jniGetHrRate(): Int

        /**
         * This and the getters that follow take no arguments, so the values they report come from
         * the native library, not from fields in this class.
         */
        fun getHrRate(): Int {
            return jniGetHrRate()
        }

        @JvmStatic
        private external fun jniAerobic(): Float

        fun aerobic(): Float {
            return jniAerobic()
        }

        @JvmStatic
        private external fun jniAnaerobic(): Float

        fun anaerobic(): Float {
            return jniAnaerobic()
        }

        @JvmStatic
        private external fun jniStamina(): Float

        fun stamina(): Float {
            return jniStamina()
        }

        @JvmStatic
        private external fun jniKcal(): Float

        fun kcal(): Float {
            return jniKcal()
        }

        @JvmStatic
        private external fun jniTeStamina(): Float

        fun teStamina(): Float {
            return jniTeStamina()
        }

        @JvmStatic
        private external fun jniTeAerobic(): Float

        fun teAerobic(): Float {
            return jniTeAerobic()
        }

        @JvmStatic
        private external fun jniTeAnaerobic(): Float

        fun teAnaerobic(): Float {
            return jniTeAnaerobic()
        }

        @JvmStatic
        private external fun jniTeStaminaSecond(targetTrainingEffect: Float): Int
        /**
         * Maps a target training effect to an Int; the Aerobic, Anaerobic and Stamina variants
         * below follow the same shape, with Second or Speed chosen by the function name.
         */
        fun teStaminaSecond(targetTrainingEffect: Float): Int {
            return jniTeStaminaSecond(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniTeAerobicSecond(targetTrainingEffect: Float): Int
        fun teAerobicSecond(targetTrainingEffect: Float): Int {
            return jniTeAerobicSecond(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniTeAnaerobicSecond(targetTrainingEffect: Float): Int
        fun teAnaerobicSecond(targetTrainingEffect: Float): Int {
            return jniTeAnaerobicSecond(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniTeStaminaSpeed(targetTrainingEffect: Float): Int
        fun teStaminaSpeed(targetTrainingEffect: Float): Int {
            return jniTeStaminaSpeed(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniTeAerobicSpeed(targetTrainingEffect: Float): Int
        fun teAerobicSpeed(targetTrainingEffect: Float): Int {
            return jniTeAerobicSpeed(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniTeAnaerobicSpeed(targetTrainingEffect: Float): Int
        fun teAnaerobicSpeed(targetTrainingEffect: Float): Int {
            return jniTeAnaerobicSpeed(targetTrainingEffect)
        }

        @JvmStatic
        private external fun jniSecondsRecovery(elapsedSecond: Int): Int
        /**
         * Takes only the elapsed seconds, unlike getSecondsRecovery, which also passes the aerobic
         * and anaerobic percentages explicitly.
         */
        fun secondsRecovery(elapsedSecond: Int): Int {
            return jniSecondsRecovery(elapsedSecond)
        }

        @JvmStatic
        private external fun jniGetSecondsRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int): Int

        /**
         * Supplies the percentages directly, so its result is not tied to the values set by
         * initUser.
         */
        fun getSecondsRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int):Int{
            return jniGetSecondsRecovery(aerobicPTC, anaerobicPTC, elapsedSecond)
        }

        @JvmStatic
        private external fun jniGetPercentageAfterRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int): FloatArray

        /**
         * Returns a FloatArray whose length and element order are set by native code; this wrapper
         * does not check them.
         */
        fun getPercentageAfterRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int):FloatArray{
            return jniGetPercentageAfterRecovery(aerobicPTC, anaerobicPTC, elapsedSecond)
        }

        @JvmStatic
        private external fun jniStopSession()
        /**
         * Has no return value, so success or failure cannot be seen from the Kotlin side.
         */
        fun stopSession() {
            jniStopSession()
        }

        @JvmStatic
        private external fun jniAerobicZone(): Int
        /**
         * This and the following zone getters return native Int zone values with no arguments.
         */
        fun aerobicZone(): Int {
            return jniAerobicZone()
        }

        @JvmStatic
        private external fun jniAnaerobicZone(): Int
        fun anaerobicZone(): Int {
            return jniAnaerobicZone()
        }

        @JvmStatic
        private external fun jniStaminaZone(): Int
        fun staminaZone(): Int {
            return jniStaminaZone()
        }

        @JvmStatic
        private external fun jniTeAerobicZone(): Int
        fun teAerobicZone(): Int {
            return jniTeAerobicZone()
        }

        @JvmStatic
        private external fun jniTeAnaerobicZone(): Int
        fun teAnaerobicZone(): Int {
            return jniTeAnaerobicZone()
        }

        @JvmStatic
        private external fun jniTeStaminaZone(): Int
        fun teStaminaZone(): Int {
            return jniTeStaminaZone()
        }

        @JvmStatic
        private external fun jniUpdateHrGpsPower(currentDateTime: Int, timerSec: Int, hrRaw: Int, speed : Float, gps: FloatArray, cyclingCadence: Int, cyclingPower : Int): Int

        /**
         * Like updateHr but also passes a GPS FloatArray between speed and cyclingCadence; the
         * argument order must match the native signature.
         */
        fun updateHrGpsPower(currentDateTime: Int, timerSec: Int, hrRaw: Int, speed : Float, gps: FloatArray, cyclingCadence: Int, cyclingPower : Int): Int {
            return jniUpdateHrGpsPower(currentDateTime, timerSec, hrRaw, speed, gps, cyclingCadence, cyclingPower)
        }

        @JvmStatic
        private external fun jniHrsRecovery(elapsedSecond: Int): Int
        fun hrsRecovery(elapsedSecond: Int): Int {
            // The GoMoreKit qualifier resolves to this companion member, so the call is the same
            // as calling jniHrsRecovery directly.
            return GoMoreKit.jniHrsRecovery(elapsedSecond)
        }

        @JvmStatic
        private external fun jniGetHrsRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int): Int
        /**
         * Overloads hrsRecovery by parameter list, but it calls jniGetHrsRecovery, the native
         * function that takes explicit percentages.
         */
        fun hrsRecovery(aerobicPTC: Float, anaerobicPTC: Float, elapsedSecond: Int): Int {
            return GoMoreKit.jniGetHrsRecovery(aerobicPTC, anaerobicPTC, elapsedSecond)
        }

        @JvmStatic
        private external fun jniUpdateRouteFusion(
            acc: FloatArray,
            gps: FloatArray
        ): FloatArray
        /**
         * Both inputs are FloatArray here, whereas updateDistanceKm takes its GPS data as a
         * DoubleArray.
         */
        fun updateRouteFusion(acc: FloatArray, gps: FloatArray): FloatArray {
            return GoMoreKit.jniUpdateRouteFusion(acc, gps)
        }

        /**
         * Returns a fixed string from this Kotlin class and does not call into the native library,
         * so it works before sdkInit.
         */
        fun version(): String {
            return "2.3.9"
        }
    }
}
