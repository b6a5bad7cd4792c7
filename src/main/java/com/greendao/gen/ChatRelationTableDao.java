/*
 * Maps ChatRelationTable objects to CHAT_RELATION_TABLE rows for greenDAO. The table has a Long id
 * key and four columns, from, isTop, isDisturb and topTime, which bind to statement parameters 1
 * to 5 and are read from cursor columns offset to offset+4 in that order. Only id and from can be
 * NULL; the other three are NOT NULL and are bound and read as numbers on every call. Both
 * bindValues overloads and both readEntity overloads must keep the same column order as
 * createTable.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.ChatRelationTable;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "CHAT_RELATION_TABLE".
 */
public class ChatRelationTableDao extends AbstractDao<ChatRelationTable, Long> {

    public static final String TABLENAME = "CHAT_RELATION_TABLE";

    /**
     * Properties of entity ChatRelationTable.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The field from maps to the column FROM, which is an SQL keyword. It works only because
         * column names are double-quoted in the SQL, so keep the quotes.
         */
        public final static Property From = new Property(1, String.class, "from", false, "FROM");
        public final static Property IsTop = new Property(2, int.class, "isTop", false, "IS_TOP");
        public final static Property IsDisturb = new Property(3, int.class, "isDisturb", false, "IS_DISTURB");
        /**
         * topTime is a long: it is stored as INTEGER and read with getLong, unlike the int flags,
         * which use getInt.
         */
        public final static Property TopTime = new Property(4, long.class, "topTime", false, "TOP_TIME");
    }

    public ChatRelationTableDao(DaoConfig config) {
        super(config);
    }

    public ChatRelationTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is AUTOINCREMENT, so leaving it unbound on insert makes SQLite assign a new id, which
        // updateKeyAfterInsert then copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_RELATION_TABLE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM\" TEXT," + // 1: from
                "\"IS_TOP\" INTEGER NOT NULL ," + // 2: isTop
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 3: isDisturb
                "\"TOP_TIME\" INTEGER NOT NULL );"); // 4: topTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_RELATION_TABLE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChatRelationTable entity) {
        // Cleared first because the statement is reused; otherwise a null from would keep the
        // previous entity's value.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String fromValue = entity.getFrom();
        if (fromValue != null) {
            stmt.bindString(2, fromValue);
        }
        // isTop, isDisturb and topTime are primitives, so they are bound every time, at parameters
        // 3, 4 and 5.
        stmt.bindLong(3, entity.getIsTop());
        stmt.bindLong(4, entity.getIsDisturb());
        stmt.bindLong(5, entity.getTopTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ChatRelationTable entity) {
        // This overload must match the DatabaseStatement overload above, binding for binding.
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String fromValue = entity.getFrom();
        if (fromValue != null) {
            stmt.bindString(2, fromValue);
        }
        stmt.bindLong(3, entity.getIsTop());
        stmt.bindLong(4, entity.getIsDisturb());
        stmt.bindLong(5, entity.getTopTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChatRelationTable readEntity(Cursor cursor, int offset) {
        // offset is where this entity's five columns start in the cursor, and the values are
        // passed in constructor order.
        ChatRelationTable entity = new ChatRelationTable( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.getInt(offset + 2), // isTop
            cursor.getInt(offset + 3), // isDisturb
            cursor.getLong(offset + 4) // topTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatRelationTable entity, int offset) {
        // Overwrites every field of the given entity from the row, so any unsaved changes in the
        // entity are lost.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsTop(cursor.getInt(offset + 2));
        entity.setIsDisturb(cursor.getInt(offset + 3));
        entity.setTopTime(cursor.getLong(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(ChatRelationTable entity, long rowId) {
        // The row id equals _id for this INTEGER PRIMARY KEY column, so after this the entity
        // carries its stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatRelationTable entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChatRelationTable entity) {
        // This stays false until an id is set, whether by reading a row, by updateKeyAfterInsert
        // or by the caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
