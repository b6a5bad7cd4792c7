/*
 * Persists GroupDetailsBean objects in the GROUP_DETAILS_BEAN SQLite table for greenDAO's
 * AbstractDao, with a nullable Long key stored in the "_id" column. The field order fixed by
 * Properties is also the order of columns in createTable, of bind parameters (ordinal + 1) and of
 * cursor reads (offset + ordinal), so adding or moving a field means editing all of them. Inserts
 * go through bindValues and then updateKeyAfterInsert; loads go through readKey and readEntity.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.db.GroupDetailsBean;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "GROUP_DETAILS_BEAN".
 */
public class GroupDetailsBeanDao extends AbstractDao<GroupDetailsBean, Long> {

    /**
     * This must equal the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "GROUP_DETAILS_BEAN";

    /**
     * Properties of entity GroupDetailsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The Java field id maps to column "_id", not "ID", so queries built on Properties.Id
         * filter on _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Groupname = new Property(2, String.class, "groupname", false, "GROUPNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Owner_uid = new Property(5, String.class, "owner_uid", false, "OWNER_UID");
        public final static Property Total = new Property(6, int.class, "total", false, "TOTAL");
        public final static Property Num = new Property(7, int.class, "num", false, "NUM");
        public final static Property Is_disturb = new Property(8, int.class, "is_disturb", false, "IS_DISTURB");
        /**
         * The camelCase field nearbyNoticeMid is stored in column NEARBY_NOTICE_MID. Raw SQL must
         * use the column name, not the field name.
         */
        public final static Property NearbyNoticeMid = new Property(9, String.class, "nearbyNoticeMid", false, "NEARBY_NOTICE_MID");
    }

    public GroupDetailsBeanDao(DaoConfig config) {
        super(config);
    }

    public GroupDetailsBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls succeed when the table already exists; with false,
        // a second call makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_DETAILS_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GID\" TEXT," + // 1: gid
                "\"GROUPNAME\" TEXT," + // 2: groupname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"REMARK\" TEXT," + // 4: remark
                "\"OWNER_UID\" TEXT," + // 5: owner_uid
                "\"TOTAL\" INTEGER NOT NULL ," + // 6: total
                "\"NUM\" INTEGER NOT NULL ," + // 7: num
                "\"IS_DISTURB\" INTEGER NOT NULL ," + // 8: is_disturb
                "\"NEARBY_NOTICE_MID\" TEXT);"); // 9: nearbyNoticeMid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op instead of a failure.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_DETAILS_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds all ten columns, where parameter n holds the field with ordinal n − 1. For example,
     * owner_uid (ordinal 5) goes to parameter 6 and nearbyNoticeMid (ordinal 9) to parameter 10.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupDetailsBean entity) {
        // Clearing matters because the statement is reused: without it, a null groupname would
        // keep the groupname bound for the previous entity instead of storing NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite chooses the key on insert. An id that is
        // already set is written as is, so the row keeps that key.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }

        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }

        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(6, owner_uid);
        }
        // total, num and is_disturb are primitives, so they are always bound, which satisfies
        // their NOT NULL columns.
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getNum());
        stmt.bindLong(9, entity.getIs_disturb());

        String nearbyNoticeMid = entity.getNearbyNoticeMid();
        if (nearbyNoticeMid != null) {
            stmt.bindString(10, nearbyNoticeMid);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for the platform SQLiteStatement; a change to one must
     * also be made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupDetailsBean entity) {
        stmt.clearBindings();

        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }

        String groupname = entity.getGroupname();
        if (groupname != null) {
            stmt.bindString(3, groupname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }

        String owner_uid = entity.getOwner_uid();
        if (owner_uid != null) {
            stmt.bindString(6, owner_uid);
        }
        stmt.bindLong(7, entity.getTotal());
        stmt.bindLong(8, entity.getNum());
        stmt.bindLong(9, entity.getIs_disturb());

        String nearbyNoticeMid = entity.getNearbyNoticeMid();
        if (nearbyNoticeMid != null) {
            stmt.bindString(10, nearbyNoticeMid);
        }
    }

    /**
     * Returns null when the key column is NULL; otherwise returns the Long at index offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GroupDetailsBean readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match GroupDetailsBean's constructor.
        // Example: with offset 0, gid comes from index 1 and nearbyNoticeMid from index 9; with
        // offset 10, they come from 11 and 19. String columns turn NULL into null, while the int
        // columns are read without a null check because they are NOT NULL.
        GroupDetailsBean entity = new GroupDetailsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // gid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // owner_uid
            cursor.getInt(offset + 6), // total
            cursor.getInt(offset + 7), // num
            cursor.getInt(offset + 8), // is_disturb
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // nearbyNoticeMid
        );
        return entity;
    }

    /**
     * Refreshes an existing instance in place rather than creating one. Each setter reads the same
     * index as the matching constructor argument above.
     */
    @Override
    public void readEntity(Cursor cursor, GroupDetailsBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOwner_uid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTotal(cursor.getInt(offset + 6));
        entity.setNum(cursor.getInt(offset + 7));
        entity.setIs_disturb(cursor.getInt(offset + 8));
        entity.setNearbyNoticeMid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    /**
     * Writes the SQLite row id back as the entity's id, so getKey and hasKey see it right after
     * the insert. The long is boxed into the returned Long.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupDetailsBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Accepts a null entity and returns null for it.
     */
    @Override
    public Long getKey(GroupDetailsBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this throws for a null entity. The base DAO's save treats a non-null id as
     * meaning it should update rather than insert.
     */
    @Override
    public boolean hasKey(GroupDetailsBean entity) {
        return entity.getId() != null;
    }

    /**
     * Always true, so the base DAO may write into these entities, as updateKeyAfterInsert does.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
