/*
 * Runs the schema upgrade steps in version order when the stored database version is older than
 * the current one, delegating each step to GMDBUpgrade.
 */
package com.belbemex.gmdbsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belbemex.gmdbsdk.Dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class GMDBDevOpenHelper extends DaoMaster.OpenHelper {

    public GMDBDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.d("GMDBManager", "BelbemexDB onUpgrade from " + oldVersion + " to " + newVersion);
        // These are separate ifs, not else-ifs, so steps chain: from version 7 all three run, from
        // version 9 only upgradeTo10.
        if (oldVersion < 8) {
            GMDBUpgrade.upgradeTo8(db, oldVersion);
        }
        if (oldVersion < 9) {
            GMDBUpgrade.upgradeTo9(db, oldVersion);
        }
        if (oldVersion < 10) {
            GMDBUpgrade.upgradeTo10(db, oldVersion);
        }
    }
}
