/*
 * Maps each server endpoint to a static method that queues a request on a shared cached thread
 * pool. The reply arrives on the main thread through GMSHCallbacks. Most endpoints go through
 * call, which sends the request via request and parses the UTF-8 reply with Gson into the given
 * type; getWeather skips parsing and returns the raw text. Parameters travel as name/value pairs
 * in the query string even for POST and DELETE. A file, when given, is streamed as the raw body.
 * initialize must run first, because each request reads the static base address.
 */
package com.belbemex.gmserverhttpsdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHLogin;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHNormalResponse;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHSummary;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHToken;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingLoad;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingSession;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHTrainingStatus;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUser;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHUserType;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkout;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutMission;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutUploadResponse;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GoMore 雲端伺服器的呼叫，HTTP 在背景執行緒執行，結果在主執行緒回傳
 */
public class GMSHInterfaces {
    private static final String TAG = "GMSHInterfaces";
    /**
     * A cached pool starts a thread for each concurrent task, so requests run in parallel and not
     * in call order. A caller that needs ordering must start the next call from the previous
     * onSuccess.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * The base address shared by every request, read on background threads when each URL is built.
     */
    private static String sServerUrl;

    /**
     * Unlike Runnable, a task may throw checked exceptions, and execute turns these into
     * onFailure.
     */
    interface Task<T> {
        T run() throws Exception;
    }

    /**
     * 伺服器位址，如 http://127.0.0.1:8080
     */
    public static void initialize(String serverUrl) {
        // Must be called before any request. While this is unset, the URL starts with "null" and
        // building it fails with MalformedURLException, which reaches onFailure.
        sServerUrl = serverUrl;
    }

    /***帳號***/
    public static void loginWithGoMore(String email, String password, GMSHCallbacks<GMSHLogin> callback) {
        call("POST", "/login", GMSHLogin.class, callback, null, "email", email, "password", password);
    }

    public static void registerWithGoMore(String email, String password, String countryCode,
                                          GMSHCallbacks<GMSHNormalResponse> callback) {
        call("POST", "/register", GMSHNormalResponse.class, callback, null,
                "email", email, "password", password, "country_code", countryCode);
    }

    public static void forgotPassword(String email, String newPassword, GMSHCallbacks<GMSHNormalResponse> callback) {
        call("POST", "/password", GMSHNormalResponse.class, callback, null, "email", email, "password", newPassword);
    }

    public static void loginWithSocialMedia(String accountId, String email, String name, String platform,
                                            String countryCode, GMSHCallbacks<GMSHLogin> callback) {
        call("POST", "/login/social", GMSHLogin.class, callback, null, "account_id", accountId, "email", email,
                "user_name", name, "platform", platform, "country_code", countryCode);
    }

    public static void checkToken(String token, String osVersion, String app, String appVersion,
                                  GMSHCallbacks<GMSHToken> callback) {
        call("GET", "/token", GMSHToken.class, callback, null, "token", token, "os_version", osVersion,
                "app", app, "app_version", appVersion);
    }

    /***使用者***/
    public static void getUser(String token, GMSHCallbacks<GMSHUser> callback) {
        call("GET", "/user", GMSHUser.class, callback, null, "token", token);
    }

    /**
     * changeAvatar 為 true 時一併上傳快取目錄的 avatar.png
     */
    public static void editUser(String token, String userName, String birthday, String unit, double heightCm,
                                double heightFt, double weightKg, double weightPound, String gender,
                                String countryCode, boolean changeAvatar, GMSHCallbacks<GMSHNormalResponse> callback) {
        // The avatar is attached only when changeAvatar is true and the file exists. Otherwise the
        // request goes without a body, so a missing file drops the picture without any failure.
        File avatar = new File(System.getProperty("java.io.tmpdir"), "avatar.png");
        // Doubles are written with String.valueOf, so a height of 170 cm is sent as
        // height_cm=170.0.
        call("POST", "/user", GMSHNormalResponse.class, callback, changeAvatar && avatar.exists() ? avatar : null,
                "token", token, "user_name", userName, "birthday", birthday, "unit", unit,
                "height_cm", heightCm, "height_ft", heightFt, "weight_kg", weightKg, "weight_pound", weightPound,
                "gender", gender, "country_code", countryCode);
    }

    public static void requestMaxHRUpdate(String token, String typeId, int maxHR,
                                          GMSHCallbacks<GMSHNormalResponse> callback) {
        call("POST", "/user/maxhr", GMSHNormalResponse.class, callback, null,
                "token", token, "type_id", typeId, "heartrate_max", maxHR);
    }

    /**
     * typeIds 以逗號分隔，如 run,indoorrun,cycle,indoorcycle
     */
    public static void getUserType(String typeIds, String token, String sdkVersion,
                                   GMSHCallbacks<GMSHUserType> callback) {
        // typeIds is URL-encoded as a single value, so "run,cycle" arrives as type_id=run%2Ccycle.
        call("GET", "/user/types", GMSHUserType.class, callback, null,
                "type_id", typeIds, "token", token, "sdk_version", sdkVersion);
    }

    public static void getSummary(String token, String typeIds, boolean withPace, GMSHCallbacks<GMSHSummary> callback) {
        // The boolean is sent as a number: with_pace=1 when true, with_pace=0 when false.
        call("GET", "/summary", GMSHSummary.class, callback, null, "token", token, "type_id", typeIds,
                "with_pace", withPace ? 1 : 0);
    }

    public static void getMission(String token, String typeIds, GMSHCallbacks<GMSHWorkoutMission> callback) {
        call("GET", "/missions", GMSHWorkoutMission.class, callback, null, "token", token, "type_id", typeIds);
    }

    public static void requestTrainingStatus(String token, String typeId, GMSHCallbacks<GMSHTrainingStatus> callback) {
        call("GET", "/training/status", GMSHTrainingStatus.class, callback, null, "token", token, "type_id", typeId);
    }

    public static void requestTrainingSession(String token, GMSHCallbacks<GMSHTrainingSession> callback) {
        call("GET", "/training/sessions", GMSHTrainingSession.class, callback, null, "token", token);
    }

    /**
     * startDay、endDay 格式為 yyyy-MM-dd
     */
    public static void requestTrainingLoad(String token, String startDay, String endDay,
                                           GMSHCallbacks<GMSHTrainingLoad> callback) {
        call("GET", "/training/load", GMSHTrainingLoad.class, callback, null, "token", token,
                "start", startDay, "end", endDay);
    }

    /***運動紀錄***/
    public static void getWorkoutHistory(String token, String typeIds, int page, int pageSize,
                                         GMSHCallbacks<GMSHWorkout> callback) {
        // Ints go as decimal text, e.g. page=2&page_size=20.
        call("GET", "/workouts", GMSHWorkout.class, callback, null, "token", token, "type_id", typeIds,
                "page", page, "page_size", pageSize);
    }

    /**
     * startDay、endDay 格式為 yyyy-MM-dd
     */
    public static void getWorkoutHistoryRange(String token, String typeIds, String startDay, String endDay,
                                              GMSHCallbacks<GMSHWorkout> callback) {
        call("GET", "/workouts/range", GMSHWorkout.class, callback, null, "token", token, "type_id", typeIds,
                "start", startDay, "end", endDay);
    }

    /**
     * 上傳 GMSHZiper.zip 打包的檔案與運動的摘要
     */
    public static void uploadWorkout(String token, String typeId, Date timeStart, Date timeEnd, long timeSeconds,
                                     long timeSecondsRecovery, String commentTitle, String commentDescription,
                                     double kcal, double kcalMax, double distanceKm, double distanceKmMax,
                                     String questionBreath, String questionMuscle, String questionRpe,
                                     String deviceModel, String osVersion, String appVersion, String mission,
                                     int missionStatus, String missionError, String hrSensor, String cadenceSensor,
                                     String powerSensor, double teStamina, double teAerobic, double teAnaerobic,
                                     String teTarget, String sdkVersion,
                                     GMSHCallbacks<GMSHWorkoutUploadResponse> callback) {
        // Times are formatted in UTC whatever the device zone is, so 08:30 at UTC+8 is sent as
        // 00:30. A fresh formatter per call means no instance is shared between threads. format
        // runs on the calling thread, so a null Date throws there instead of reaching onFailure.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The body is whatever GMSHZiper.zip last wrote, so start this call from zip's onSuccess.
        // If the file is missing, opening it throws FileNotFoundException before anything is sent.
        call("POST", "/workouts", GMSHWorkoutUploadResponse.class, callback, GMSHZiper.getUploadFile(),
                "token", token, "type_id", typeId, "time_start", utc.format(timeStart), "time_end", utc.format(timeEnd),
                "time_seconds", timeSeconds, "time_seconds_recovery", timeSecondsRecovery,
                "comment_title", commentTitle, "comment_description", commentDescription,
                "kcal", kcal, "kcal_max", kcalMax, "distance_km", distanceKm, "distance_km_max", distanceKmMax,
                "question_breath", questionBreath, "question_muscle", questionMuscle, "question_rpe", questionRpe,
                "device_model", deviceModel, "os_version", osVersion, "app_version", appVersion,
                "mission_name", mission, "mission_status", missionStatus, "mission_error", missionError,
                "sensor_heartrate", hrSensor, "sensor_cadence", cadenceSensor, "sensor_power", powerSensor,
                "training_effect_stamina", teStamina, "training_effect_aerobic", teAerobic,
                "training_effect_anaerobic", teAnaerobic, "target_training_effect", teTarget,
                "sdk_version", sdkVersion);
    }

    /**
     * Shares its path with getCalculatedWorkout; only the HTTP method differs, and this call
     * returns just a status.
     */
    public static void calcWorkout(String token, String workoutId, GMSHCallbacks<GMSHNormalResponse> callback) {
        call("POST", "/workouts/calc", GMSHNormalResponse.class, callback, null,
                "token", token, "user_workout_id", workoutId);
    }

    public static void getCalculatedWorkout(String token, String workoutId, GMSHCallbacks<GMSHWorkout> callback) {
        call("GET", "/workouts/calc", GMSHWorkout.class, callback, null, "token", token, "user_workout_id", workoutId);
    }

    public static void editWorkoutComment(String token, String workoutId, String title, String description,
                                          GMSHCallbacks<GMSHNormalResponse> callback) {
        call("POST", "/workouts/comment", GMSHNormalResponse.class, callback, null, "token", token,
                "user_workout_id", workoutId, "comment_title", title, "comment_description", description);
    }

    public static void deleteWorkout(String token, String workoutId, GMSHCallbacks<GMSHNormalResponse> callback) {
        // Sends DELETE with the id in the query and no body.
        call("DELETE", "/workouts", GMSHNormalResponse.class, callback, null,
                "token", token, "user_workout_id", workoutId);
    }

    /***天氣***/
    public static void getWeather(double latitude, double longitude, GMSHCallbacks<String> callback) {
        // Bypasses Gson and hands back the reply decoded as UTF-8 text. Coordinates go as text,
        // e.g. latitude=25.03.
        execute(() -> new String(request("GET", "/weather", null, "latitude", latitude, "longitude", longitude),
                "UTF-8"), callback);
    }

    /***共用***/
    /**
     * SDK 的檔案目錄，在 Android 上 java.io.tmpdir 即 App 的快取目錄
     */
    static File getDir() {
        // java.io.tmpdir is read on every call, and mkdirs is repeated so the folder is recreated
        // if it was cleared. Its result is ignored, so a failure only shows up later when a file
        // inside is opened.
        File dir = new File(System.getProperty("java.io.tmpdir"), "gmsh");
        dir.mkdirs();
        return dir;
    }

    private static <T> void call(String method, String path, Class<T> type, GMSHCallbacks<T> callback,
                                 File body, Object... params) {
        // A new Gson is built per call. A field missing from the JSON keeps its initializer, an
        // explicit JSON null sets it to null, and the data classes' getters check both cases. An
        // empty reply parses to null, which is passed to onSuccess.
        execute(() -> new Gson().fromJson(new String(request(method, path, body, params), "UTF-8"), type), callback);
    }

    static <T> void execute(Task<T> task, GMSHCallbacks<T> callback) {
        // Both outcomes are posted to the main looper, so callbacks may touch the UI. The task
        // itself never runs on the calling thread.
        sExecutor.execute(() -> {
            try {
                T result = task.run();
                new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
            } catch (Exception e) {
                // Every failure is logged before it is delivered.
                Log.e(TAG, e.toString());
                new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(e));
            }
        });
    }

    private static byte[] request(String method, String path, File body, Object... params) throws IOException {
        // params must alternate name and value, so the count must be even. An odd count throws
        // ArrayIndexOutOfBoundsException, which is reported through onFailure.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Only values are URL-encoded, and a null value becomes empty. For example ("token",
            // "a b", "page", 2) gives ?token=a+b&page=2, and no pairs give no "?" at all.
            query.append(i == 0 ? "?" : "&").append(params[i]).append("=")
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(sServerUrl + path + query).openConnection();
        connection.setRequestMethod(method);
        // With a body, the raw file bytes are written first, and getResponseCode then finishes the
        // exchange. The upload is therefore complete before the status is read.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(body); OutputStream out = connection.getOutputStream()) {
                copy(in, out);
            }
        }
        try {
            // Any status other than 200, including other 2xx codes, becomes an IOException naming
            // the method, path and code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());
            }
            // The whole reply is buffered in memory before it is returned.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out);
                return out.toByteArray();
            }
        } finally {
            // Runs on both the success and the error path of reading the reply.
            connection.disconnect();
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, writing only the bytes actually read.
        // Neither stream is closed here; the caller owns both.
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
