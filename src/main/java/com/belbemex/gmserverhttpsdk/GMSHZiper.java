/*
 * Serializes the lists with Gson into fixed entry names inside one archive path, which is
 * overwritten on every call. The upload should start only after this callback reports success,
 * since the upload reads the same file.
 */
package com.belbemex.gmserverhttpsdk;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutData;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutDebug;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把運動的資料打包成上傳檔 (data.json, debug.json, weather.json)，供 GMSHInterfaces.uploadWorkout 上傳
 */
public class GMSHZiper {

    /**
     * Shared with uploadWorkout, which opens this same path as its request body.
     */
    static File getUploadFile() {
        return new File(GMSHInterfaces.getDir(), "upload.zip");
    }

    public static void zip(List<GMSHWorkoutData> dataList, List<GMSHWorkoutDebug> debugList, String jsonWeather,
                           GMSHCallbacks<Boolean> callback) {
        GMSHInterfaces.execute(() -> {
            Gson gson = new Gson();
            // Opening the file truncates the previous archive. Closing the stream at the end of
            // try-with-resources writes the archive's central directory, and the archive cannot be
            // read without it.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(getUploadFile()))) {
                out.putNextEntry(new ZipEntry("data.json"));
                out.write(gson.toJson(dataList).getBytes("UTF-8"));
                // putNextEntry closes the previous entry itself, so only the last entry needs
                // closeEntry.
                out.putNextEntry(new ZipEntry("debug.json"));
                out.write(gson.toJson(debugList).getBytes("UTF-8"));
                out.putNextEntry(new ZipEntry("weather.json"));
                // A null weather string gives an empty weather.json.
                out.write((jsonWeather == null ? "" : jsonWeather).getBytes("UTF-8"));
                out.closeEntry();
            }
            return true;
        }, callback);
    }
}
