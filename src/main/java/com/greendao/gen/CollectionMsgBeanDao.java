/*
 * Maps CollectionMsgBean objects to COLLECTION_MSG_BEAN rows for greenDAO, with a Long id key and
 * eight data columns. What sets it apart is the bean field: MsgBeanConverter turns a MsgBean into
 * TEXT when binding and turns the text back when reading, while every other field is stored as it
 * is. Property ordinal n is parameter n+1 in bindValues and cursor column offset+n in readEntity.
 * createTable, Properties and all four bind and read methods must therefore change together.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.CollectionMsgBean.MsgBeanConverter;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.db.CollectionMsgBean;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "COLLECTION_MSG_BEAN".
 */
public class CollectionMsgBeanDao extends AbstractDao<CollectionMsgBean, Long> {

    public static final String TABLENAME = "COLLECTION_MSG_BEAN";

    /**
     * Properties of entity CollectionMsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is declared as String because that is the column's stored type, while the entity
         * field itself is a MsgBean. A QueryBuilder condition on Bean therefore compares against
         * the converted text.
         */
        public final static Property Bean = new Property(1, String.class, "bean", false, "BEAN");
        public final static Property MsgType = new Property(2, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        /**
         * time is the only primitive field, so it is always bound and never NULL; every other
         * column may be NULL.
         */
        public final static Property Time = new Property(4, long.class, "time", false, "TIME");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Other = new Property(7, String.class, "other", false, "OTHER");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
    }

    /**
     * One converter serves each DAO in both directions. The methods here call it only with
     * non-null values, never with null.
     */
    private final MsgBeanConverter beanConverter = new MsgBeanConverter();

    public CollectionMsgBeanDao(DaoConfig config) {
        super(config);
    }

    public CollectionMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are double-quoted, so KEY is taken as a column name. The AUTOINCREMENT id
        // is assigned by SQLite whenever it is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"COLLECTION_MSG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BEAN\" TEXT," + // 1: bean
                "\"MSG_TYPE\" TEXT," + // 2: msgType
                "\"KEY\" TEXT," + // 3: key
                "\"TIME\" INTEGER NOT NULL ," + // 4: time
                "\"CONTENT\" TEXT," + // 5: content
                "\"NAME\" TEXT," + // 6: name
                "\"OTHER\" TEXT," + // 7: other
                "\"FILE_NAME\" TEXT);"); // 8: fileName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLLECTION_MSG_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CollectionMsgBean entity) {
        // Cleared first so that null fields do not carry over the previous entity's values.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // A null bean leaves parameter 2 unbound and stores NULL; a non-null bean is stored as the
        // converter's string.
        MsgBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(2, beanConverter.convertToDatabaseValue(bean));
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }

        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(4, keyValue);
        }
        // time (ordinal 4) is primitive and is bound unconditionally at parameter 5.
        stmt.bindLong(5, entity.getTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(8, other);
        }

        // fileName, ordinal 8, is the last parameter, at 9.
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CollectionMsgBean entity) {
        // These are the same bindings as the DatabaseStatement overload, including the converter
        // call, so keep the two identical.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        MsgBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(2, beanConverter.convertToDatabaseValue(bean));
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(3, msgType);
        }

        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(4, keyValue);
        }
        stmt.bindLong(5, entity.getTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String other = entity.getOther();
        if (other != null) {
            stmt.bindString(8, other);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, which is null when the id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CollectionMsgBean readEntity(Cursor cursor, int offset) {
        // A NULL BEAN column gives a null bean without calling the converter; otherwise the stored
        // text goes through convertToEntityProperty. offset is where this table's nine columns
        // start in the cursor.
        CollectionMsgBean entity = new CollectionMsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 1)), // bean
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msgType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
            cursor.getLong(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // other
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // fileName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CollectionMsgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Refreshes an existing entity field by field, decoding bean through the converter just as
        // the constructor path does.
        entity.setBean(cursor.isNull(offset + 1) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setMsgType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOther(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(CollectionMsgBean entity, long rowId) {
        // rowId is the new _id; writing it back lets later update, delete and hasKey calls see
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CollectionMsgBean entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CollectionMsgBean entity) {
        // True once the entity has an id; save uses this to choose between update and insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets rows of this table be updated in place.
        return true;
    }

}
