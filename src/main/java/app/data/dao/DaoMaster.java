/*
 * Ties nine greenDAO tables to one schema version. It registers each DAO class so new sessions can
 * build them, and it creates or drops those tables in a fixed order. OpenHelper creates every
 * table when a database file is first made. DevOpenHelper, on a version change, drops all tables
 * and builds them again, which loses every stored row. DbOpenHelper overrides the upgrade path to
 * only add missing tables. Sessions from newSession share the config map filled in the
 * constructor.
 */
package app.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import com.greendao.gen.UserTableDao;
import com.greendao.gen.RecentChatListTableDao;
import com.greendao.gen.MsgBeanDao;
import com.greendao.gen.ChatRelationTableDao;
import com.greendao.gen.GroupDetailsBeanDao;
import com.greendao.gen.CollectionMsgBeanDao;
import com.greendao.gen.GroupUserTableDao;
import com.greendao.gen.EmojiCachedBeanDao;
import com.greendao.gen.BaseUserBeanDao;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed both to the master and to the open helper, so raising it calls onUpgrade on existing
     * files. With DbOpenHelper, tables already present stay as they are.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each table already in the file is skipped; onCreate passes false
        // because the file is new.
        UserTableDao.createTable(db, ifNotExists);
        RecentChatListTableDao.createTable(db, ifNotExists);
        MsgBeanDao.createTable(db, ifNotExists);
        ChatRelationTableDao.createTable(db, ifNotExists);
        GroupDetailsBeanDao.createTable(db, ifNotExists);
        CollectionMsgBeanDao.createTable(db, ifNotExists);
        GroupUserTableDao.createTable(db, ifNotExists);
        EmojiCachedBeanDao.createTable(db, ifNotExists);
        BaseUserBeanDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // The same nine tables as createAllTables; a table added to one list has to be added to
        // the other.
        UserTableDao.dropTable(db, ifExists);
        RecentChatListTableDao.dropTable(db, ifExists);
        MsgBeanDao.dropTable(db, ifExists);
        ChatRelationTableDao.dropTable(db, ifExists);
        GroupDetailsBeanDao.dropTable(db, ifExists);
        CollectionMsgBeanDao.dropTable(db, ifExists);
        GroupUserTableDao.dropTable(db, ifExists);
        EmojiCachedBeanDao.dropTable(db, ifExists);
        BaseUserBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw SQLite database in greenDAO's Database type and goes on with the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a config in daoConfigMap. A table created above but not
        // registered here would have no DAO in any session.
        registerDaoClass(UserTableDao.class);
        registerDaoClass(RecentChatListTableDao.class);
        registerDaoClass(MsgBeanDao.class);
        registerDaoClass(ChatRelationTableDao.class);
        registerDaoClass(GroupDetailsBeanDao.class);
        registerDaoClass(CollectionMsgBeanDao.class);
        registerDaoClass(GroupUserTableDao.class);
        registerDaoClass(EmojiCachedBeanDao.class);
        registerDaoClass(BaseUserBeanDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities by key, so within one session reading the same
        // row twice yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: a new file can't contain any table yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Example: moving from version 1 to 2 drops all nine tables and recreates them empty
            // through onCreate.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
