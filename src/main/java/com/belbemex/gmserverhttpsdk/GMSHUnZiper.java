/*
 * Unpacks the archive saved by GMSHFileDownloader.getFile and reads JSON lists from the unpacked
 * files, all on the shared background pool. The steps must be chained through callbacks: download,
 * then unZip, then readDataJsonFile or readPaceFile. Each step reads a file the previous one
 * writes, and pool tasks can otherwise run at the same time.
 */
package com.belbemex.gmserverhttpsdk;

import com.belbemex.gmserverhttpsdk.DataStructure.GMSHPace;
import com.belbemex.gmserverhttpsdk.DataStructure.GMSHWorkoutData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解開 GMSHFileDownloader.getFile 下載的檔案，讀出其中的運動資料 (data.json) 或配速 (pace.json)
 */
public class GMSHUnZiper {

    /**
     * Every download uses the same fixed path, so each new download replaces the last one.
     */
    static File getDownloadFile() {
        return new File(GMSHInterfaces.getDir(), "download.zip");
    }

    private static File getUnZipDir() {
        File dir = new File(GMSHInterfaces.getDir(), "unzip");
        dir.mkdirs();
        return dir;
    }

    public static void unZip(GMSHCallbacks<Boolean> callback) {
        GMSHInterfaces.execute(() -> {
            File dir = getUnZipDir();
            // Clearing first keeps files from an earlier archive from being read as if they were
            // current.
            for (File file : dir.listFiles()) {
                file.delete();
            }
            int count = 0;
            try (ZipInputStream in = new ZipInputStream(new FileInputStream(getDownloadFile()))) {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // Only the last part of each entry name is kept, so "a/b/data.json" lands as
                    // unzip/data.json, and entries with the same name overwrite each other.
                    try (OutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                        // copy stops at the end of the current entry, because ZipInputStream
                        // returns -1 there.
                        GMSHInterfaces.copy(in, out);
                    }
                    count++;
                }
            }
            // An archive with no entries gives false. A missing download file throws instead and
            // reaches onFailure.
            return count > 0;
        }, callback);
    }

    public static void readDataJsonFile(GMSHCallbacks<List<GMSHWorkoutData>> callback) {
        // The anonymous TypeToken subclass keeps the element type at run time, so Gson builds
        // GMSHWorkoutData objects rather than maps.
        GMSHInterfaces.execute(() -> read("data.json", new TypeToken<List<GMSHWorkoutData>>() {
        }.getType()), callback);
    }

    public static void readPaceFile(GMSHCallbacks<List<GMSHPace>> callback) {
        GMSHInterfaces.execute(() -> read("pace.json", new TypeToken<List<GMSHPace>>() {
        }.getType()), callback);
    }

    private static <T> T read(String name, Type type) throws Exception {
        // Fails with FileNotFoundException if unZip has not produced a file with this name.
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(getUnZipDir(), name)), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        }
    }
}
