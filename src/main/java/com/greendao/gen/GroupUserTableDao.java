/*
 * Stores GroupUserTable objects in the GROUP_USER_TABLE SQLite table for greenDAO's AbstractDao,
 * with a nullable Long id in "_id" as the key, and allows at most one row per non-null gidUid.
 * Properties gives the thirteen fields their ordinals. createTable, both bindValues overloads
 * (parameter ordinal + 1) and both readEntity methods (cursor index offset + ordinal) all follow
 * that order, so they must be edited together. Writes bind the entity into a reused statement and
 * then copy the new row id back; reads build or refresh an entity from one cursor row.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.GroupUserTable;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "GROUP_USER_TABLE".
 */
public class GroupUserTableDao extends AbstractDao<GroupUserTable, Long> {

    /**
     * This name is quoted verbatim in createTable and dropTable, so a rename must change all
     * three.
     */
    public static final String TABLENAME = "GROUP_USER_TABLE";

    /**
     * Properties of entity GroupUserTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the primary key: the Java field id maps to column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * KEY is an SQL keyword; it works as a column name because createTable quotes every
         * identifier, and raw queries must quote it the same way.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        /**
         * This property is backed by a UNIQUE column, so no two rows can share the same non-null
         * gidUid.
         */
        public final static Property GidUid = new Property(2, String.class, "gidUid", false, "GID_UID");
        public final static Property Uid = new Property(3, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(4, String.class, "nickname", false, "NICKNAME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        /**
         * remark, remarks and user_remark are three distinct columns at ordinals 6, 7 and 8. They
         * bind to parameters 7, 8 and 9, and are read from offset + 6, 7 and 8.
         */
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Remarks = new Property(7, String.class, "remarks", false, "REMARKS");
        public final static Property User_remark = new Property(8, String.class, "user_remark", false, "USER_REMARK");
        public final static Property Avatar = new Property(9, String.class, "avatar", false, "AVATAR");
        public final static Property Letter = new Property(10, String.class, "letter", false, "LETTER");
        public final static Property State = new Property(11, String.class, "state", false, "STATE");
        /**
         * This is the only primitive field, so its column is NOT NULL and it is always bound, as
         * the last parameter, 13.
         */
        public final static Property Logout_timestamp = new Property(12, int.class, "logout_timestamp", false, "LOGOUT_TIMESTAMP");
    }

    public GroupUserTableDao(DaoConfig config) {
        super(config);
    }

    public GroupUserTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls succeed when the table already exists; with false,
        // a second call makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because of the UNIQUE on GID_UID, a plain insert with a gidUid that is already stored
        // fails with a constraint error, while an insert-or-replace removes the older row. SQLite
        // still allows any number of rows whose GID_UID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_USER_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"GID_UID\" TEXT UNIQUE ," + // 2: gidUid
                "\"UID\" TEXT," + // 3: uid
                "\"NICKNAME\" TEXT," + // 4: nickname
                "\"NAME\" TEXT," + // 5: name
                "\"REMARK\" TEXT," + // 6: remark
                "\"REMARKS\" TEXT," + // 7: remarks
                "\"USER_REMARK\" TEXT," + // 8: user_remark
                "\"AVATAR\" TEXT," + // 9: avatar
                "\"LETTER\" TEXT," + // 10: letter
                "\"STATE\" TEXT," + // 11: state
                "\"LOGOUT_TIMESTAMP\" INTEGER NOT NULL );"); // 12: logout_timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true it is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_USER_TABLE\"";
        db.execSQL(sql);
    }

    /**
     * Parameter index is ordinal + 1 for each of the thirteen fields. For example, avatar (ordinal
     * 9) goes to parameter 10, and state (ordinal 11) goes to parameter 12.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupUserTable entity) {
        // Clearing first makes each skipped null field bind as NULL, rather than keeping the value
        // left by the previous entity on this reused statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns a new AUTOINCREMENT key.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // A null key leaves KEY as NULL. Unlike GID_UID, this column has no uniqueness rule, so
        // repeated values are accepted.
        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(2, keyValue);
        }

        // A null gidUid binds NULL, which never conflicts with the UNIQUE constraint; a non-null
        // value already held by another row does.
        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(3, gidUid);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }

        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(9, user_remark);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(10, avatar);
        }

        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(11, letter);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }
        // Bound without a check because the field is a primitive int and the column is NOT NULL.
        stmt.bindLong(13, entity.getLogout_timestamp());
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement, with identical
     * indexes; keep the two in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupUserTable entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(2, keyValue);
        }

        String gidUid = entity.getGidUid();
        if (gidUid != null) {
            stmt.bindString(3, gidUid);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(4, uid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(5, nickname);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }

        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(9, user_remark);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(10, avatar);
        }

        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(11, letter);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(12, state);
        }
        stmt.bindLong(13, entity.getLogout_timestamp());
    }

    /**
     * Reads only the key column at index offset, returning null when it is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupUserTable readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match GroupUserTable's
        // constructor. Example: with offset 0, gidUid comes from index 2 and logout_timestamp from
        // 12; with offset 4, they come from 6 and 16.
        GroupUserTable entity = new GroupUserTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gidUid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // remark
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remarks
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_remark
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatar
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // letter
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // state
            cursor.getInt(offset + 12) // logout_timestamp
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place. Every setter uses the same index as the matching
     * constructor argument in the other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, GroupUserTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGidUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemarks(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_remark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvatar(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLetter(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Read without a NULL check, since the column is declared NOT NULL.
        entity.setLogout_timestamp(cursor.getInt(offset + 12));
     }

    /**
     * Copies the row id SQLite assigned into the entity, so it now has a key for later updates and
     * deletes; the same value is returned boxed.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupUserTable entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(GroupUserTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity. The base DAO's save uses a non-null id to choose update over
     * insert.
     */
    @Override
    public boolean hasKey(GroupUserTable entity) {
        return entity.getId() != null;
    }

    /**
     * Always true, consistent with updateKeyAfterInsert and the refreshing readEntity changing the
     * entity through setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
