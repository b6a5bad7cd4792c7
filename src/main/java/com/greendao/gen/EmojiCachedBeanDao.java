/*
 * Maps EmojiCachedBean objects to rows of the EMOJI_CACHED_BEAN SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long. Properties fixes each field's ordinal. createTable lays
 * the columns out in that order, bindValues writes each field to parameter ordinal + 1, and both
 * readEntity methods read it from cursor index offset + ordinal, so all four must change together.
 * The row key is get_id(), not the int id field.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.EmojiCachedBean;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "EMOJI_CACHED_BEAN".
 */
public class EmojiCachedBeanDao extends AbstractDao<EmojiCachedBean, Long> {

    /**
     * This is the same name createTable and dropTable quote in their SQL, so a rename must change
     * all three.
     */
    public static final String TABLENAME = "EMOJI_CACHED_BEAN";

    /**
     * Properties of entity EmojiCachedBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * This is the one primary-key property, and it maps to the "_id" column.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image_url = new Property(2, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        /**
         * This is not the row key: the int id field is an ordinary NOT NULL column at ordinal 4,
         * independent of _id.
         */
        public final static Property Id = new Property(4, int.class, "id", false, "ID");
        public final static Property Uid = new Property(5, String.class, "uid", false, "UID");
        public final static Property Width = new Property(6, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(7, int.class, "height", false, "HEIGHT");
        public final static Property Device_id = new Property(8, String.class, "device_id", false, "DEVICE_ID");
    }

    public EmojiCachedBeanDao(DaoConfig config) {
        super(config);
    }

    public EmojiCachedBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls succeed when the table already exists. With false,
        // a second call makes execSQL fail because the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"EMOJI_CACHED_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"NAME\" TEXT," + // 1: name
                "\"IMAGE_URL\" TEXT," + // 2: image_url
                "\"REMARK\" TEXT," + // 3: remark
                "\"ID\" INTEGER NOT NULL ," + // 4: id
                "\"UID\" TEXT," + // 5: uid
                "\"WIDTH\" INTEGER NOT NULL ," + // 6: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 7: height
                "\"DEVICE_ID\" TEXT);"); // 8: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EMOJI_CACHED_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EmojiCachedBean entity) {
        // The base DAO reuses its prepared statements. Clearing first makes every parameter
        // skipped below for a null field bind as NULL, instead of keeping the value bound for the
        // previous entity.
        stmt.clearBindings();

        // A null key leaves parameter 1 NULL, so on insert SQLite gives the INTEGER PRIMARY KEY
        // AUTOINCREMENT column a new value.
        Long idValue = entity.get_id();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        // The int fields have no null check: they are always bound, which satisfies their NOT NULL
        // columns.
        stmt.bindLong(5, entity.getId());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
        stmt.bindLong(7, entity.getWidth());
        stmt.bindLong(8, entity.getHeight());

        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(9, device_id);
        }
    }

    /**
     * This performs the same binding as the DatabaseStatement overload, but for the platform
     * SQLiteStatement, so the two bodies must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EmojiCachedBean entity) {
        stmt.clearBindings();

        Long idValue = entity.get_id();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(3, image_url);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        stmt.bindLong(5, entity.getId());

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(6, uid);
        }
        stmt.bindLong(7, entity.getWidth());
        stmt.bindLong(8, entity.getHeight());

        String device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindString(9, device_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Arguments are passed positionally, so their order must match EmojiCachedBean's constructor.
     * Example: with offset 3, name is read from index 4 and device_id from index 11.
     */
    @Override
    public EmojiCachedBean readEntity(Cursor cursor, int offset) {
        EmojiCachedBean entity = new EmojiCachedBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image_url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.getInt(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uid
            cursor.getInt(offset + 6), // width
            cursor.getInt(offset + 7), // height
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // device_id
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place, using the same index for each field as the
     * constructing readEntity above.
     */
    @Override
    public void readEntity(Cursor cursor, EmojiCachedBean entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setId(cursor.getInt(offset + 4));
        entity.setUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setWidth(cursor.getInt(offset + 6));
        entity.setHeight(cursor.getInt(offset + 7));
        entity.setDevice_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    /**
     * After an insert, copies the SQLite row id into the entity, so hasKey then reports a key and
     * later updates target that row. The id is returned boxed as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(EmojiCachedBean entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EmojiCachedBean entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this needs a non-null entity. The base DAO's save uses the result to choose
     * update over insert.
     */
    @Override
    public boolean hasKey(EmojiCachedBean entity) {
        return entity.get_id() != null;
    }

    /**
     * Always true, consistent with updateKeyAfterInsert and the refreshing readEntity writing into
     * the entity through its setters.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
