package app.core.base.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

import app.data.dao.DaoMaster;

/**
 * Opens one user's database file (DbDao passes uid + "gqj_release.db"). A new file gets every table
 * from DaoMaster.OpenHelper.onCreate. An upgrade keeps the stored rows and only creates the tables
 * that are missing.
 */
public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
