/*
 * Maps RecentChatListTable entities to rows of the RECENT_CHAT_LIST_TABLE SQLite table for
 * greenDAO's AbstractDao, keyed by a Long row id. createTable and dropTable manage the schema. The
 * base class calls bindValues to fill insert and update statements, readEntity and readKey to
 * rebuild objects from cursor rows, and updateKeyAfterInsert to store the generated id. The chat
 * bean lives as text in one column through a single shared converter, and column positions must
 * agree everywhere: ordinal n is statement index n + 1 and cursor column offset + n.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.RecentChatListTable.RecentChatBeanConverter;
import com.meltabex.station01.entity.msg.RecentChatBean;
import com.meltabex.station01.db.RecentChatListTable;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "RECENT_CHAT_LIST_TABLE".
 */
public class RecentChatListTableDao extends AbstractDao<RecentChatListTable, Long> {

    public static final String TABLENAME = "RECENT_CHAT_LIST_TABLE";

    /**
     * Properties of entity RecentChatListTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position used by bindValues and readEntity; true marks the
         * primary key, stored in "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ListId = new Property(1, String.class, "listId", false, "LIST_ID");
        public final static Property Bean = new Property(2, String.class, "bean", false, "BEAN");
        public final static Property Role = new Property(3, int.class, "role", false, "ROLE");
        public final static Property UpdateTime = new Property(4, int.class, "updateTime", false, "UPDATE_TIME");
    }

    /**
     * One instance serves both directions: bindValues turns a RecentChatBean into BEAN text, and
     * readEntity turns that text back.
     */
    private final RecentChatBeanConverter beanConverter = new RecentChatBeanConverter();

    public RecentChatListTableDao(DaoConfig config) {
        super(config);
    }

    public RecentChatListTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Inserting NULL into the INTEGER PRIMARY KEY makes SQLite assign the next row id. LIST_ID
        // is UNIQUE, so a second row with the same non-null list id fails the constraint, while
        // several NULL list ids may coexist.
        db.execSQL("CREATE TABLE " + constraint + "\"RECENT_CHAT_LIST_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LIST_ID\" TEXT UNIQUE ," + // 1: listId
                "\"BEAN\" TEXT," + // 2: bean
                "\"ROLE\" INTEGER NOT NULL ," + // 3: role
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_CHAT_LIST_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentChatListTable entity) {
        // The statement is reused across entities and null fields are skipped below, so without
        // clearing, a null field would keep the previous entity's value.
        stmt.clearBindings();

        // A null id stays unbound (NULL), so SQLite generates the key and updateKeyAfterInsert
        // copies it back.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String listId = entity.getListId();
        if (listId != null) {
            stmt.bindString(2, listId);
        }

        RecentChatBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(3, beanConverter.convertToDatabaseValue(bean));
        }
        // Primitive ints are always bound, so these NOT NULL columns never receive NULL.
        stmt.bindLong(4, entity.getRole());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentChatListTable entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String listId = entity.getListId();
        if (listId != null) {
            stmt.bindString(2, listId);
        }

        RecentChatBean bean = entity.getBean();
        if (bean != null) {
            stmt.bindString(3, beanConverter.convertToDatabaseValue(bean));
        }
        stmt.bindLong(4, entity.getRole());
        stmt.bindLong(5, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecentChatListTable readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward: with offset 0, ROLE is column 3; with offset 5, it
        // is column 8. NULL BEAN text yields a null bean without calling the converter.
        RecentChatListTable entity = new RecentChatListTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // listId
            cursor.isNull(offset + 2) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 2)), // bean
            cursor.getInt(offset + 3), // role
            cursor.getInt(offset + 4) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentChatListTable entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setListId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBean(cursor.isNull(offset + 2) ? null : beanConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setRole(cursor.getInt(offset + 3));
        entity.setUpdateTime(cursor.getInt(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(RecentChatListTable entity, long rowId) {
        // rowId is the id SQLite assigned; storing it makes hasKey return true afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentChatListTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentChatListTable entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
