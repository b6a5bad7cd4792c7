/*
 * Maps BaseUserBean objects to rows of BASE_USER_BEAN for greenDAO's AbstractDao. createTable and
 * dropTable manage the table, the bindValues pair copies an entity's fields into a statement, and
 * readKey and the readEntity pair copy a cursor row back. Column order ties all of these together:
 * property ordinal n is column n in createTable, parameter n+1 in bindValues and cursor column
 * offset+n when reading. Adding or moving a field therefore means changing every one of them in
 * step. The long _id is the key, and after an insert the new row id is written back into the
 * entity.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.entity.user.BaseUserBean;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "BASE_USER_BEAN".
 */
public class BaseUserBeanDao extends AbstractDao<BaseUserBean, Long> {

    public static final String TABLENAME = "BASE_USER_BEAN";

    /**
     * Properties of entity BaseUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name. QueryBuilder conditions such as Properties.Uid.eq(x) are turned into SQL on the
         * column name, so the last argument must match createTable exactly.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        /**
         * UID is the only UNIQUE column besides the _id key, so in SQLite a plain insert of a
         * second row with the same uid fails with a constraint error instead of adding a row.
         */
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        public final static Property Remark = new Property(4, String.class, "remark", false, "REMARK");
        public final static Property Sign = new Property(5, String.class, "sign", false, "SIGN");
        public final static Property Username = new Property(6, String.class, "username", false, "USERNAME");
        public final static Property Letter = new Property(7, String.class, "letter", false, "LETTER");
        /**
         * The int properties map to NOT NULL INTEGER columns and are always bound, so a row never
         * holds NULL for them; the String and Long columns may be NULL.
         */
        public final static Property Role = new Property(8, int.class, "role", false, "ROLE");
        public final static Property State = new Property(9, String.class, "state", false, "STATE");
        public final static Property Logout_timestamp = new Property(10, int.class, "logout_timestamp", false, "LOGOUT_TIMESTAMP");
        public final static Property Is_live = new Property(11, int.class, "is_live", false, "IS_LIVE");
        public final static Property Member_id = new Property(12, String.class, "member_id", false, "MEMBER_ID");
    }

    public BaseUserBeanDao(DaoConfig config) {
        super(config);
    }

    public BaseUserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with _id left unbound gets a
        // new id larger than any used before, and updateKeyAfterInsert then stores that id in the
        // entity.
        db.execSQL("CREATE TABLE " + constraint + "\"BASE_USER_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: _id
                "\"UID\" TEXT UNIQUE ," + // 1: uid
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"REMARK\" TEXT," + // 4: remark
                "\"SIGN\" TEXT," + // 5: sign
                "\"USERNAME\" TEXT," + // 6: username
                "\"LETTER\" TEXT," + // 7: letter
                "\"ROLE\" INTEGER NOT NULL ," + // 8: role
                "\"STATE\" TEXT," + // 9: state
                "\"LOGOUT_TIMESTAMP\" INTEGER NOT NULL ," + // 10: logout_timestamp
                "\"IS_LIVE\" INTEGER NOT NULL ," + // 11: is_live
                "\"MEMBER_ID\" TEXT);"); // 12: member_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BASE_USER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BaseUserBean entity) {
        // Clearing comes first because greenDAO reuses the statement. Without it, a field that is
        // null now would keep the value bound for the previous entity; after clearing, an unbound
        // parameter is written as NULL.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so the row stores NULL and SQLite assigns the id;
        // a set id is written as given.
        Long idValue = entity.get_id();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        // Every nullable field follows the same pattern: it is bound only when non-null, at
        // parameter ordinal+1, e.g. uid (ordinal 1) is bound at parameter 2.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }

        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(8, letter);
        }
        // role is a primitive int, so it is always bound: ordinal 8 goes to parameter 9.
        stmt.bindLong(9, entity.getRole());

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(10, state);
        }
        stmt.bindLong(11, entity.getLogout_timestamp());
        stmt.bindLong(12, entity.getIs_live());

        String member_id = entity.getMember_id();
        if (member_id != null) {
            stmt.bindString(13, member_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BaseUserBean entity) {
        // This overload must keep the same bindings as the DatabaseStatement version above. If the
        // two drift apart, the two statement paths write different rows.
        stmt.clearBindings();

        Long idValue = entity.get_id();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(5, remark);
        }

        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(6, sign);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }

        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(8, letter);
        }
        stmt.bindLong(9, entity.getRole());

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(10, state);
        }
        stmt.bindLong(11, entity.getLogout_timestamp());
        stmt.bindLong(12, entity.getIs_live());

        String member_id = entity.getMember_id();
        if (member_id != null) {
            stmt.bindString(13, member_id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BaseUserBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row. offset is the cursor index of this table's first
        // column, and the arguments must follow BaseUserBean's constructor order.
        BaseUserBean entity = new BaseUserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remark
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sign
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // username
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // letter
            cursor.getInt(offset + 8), // role
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // state
            cursor.getInt(offset + 10), // logout_timestamp
            cursor.getInt(offset + 11), // is_live
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // member_id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, BaseUserBean entity, int offset) {
        // Refills an existing entity in place, using the same column-to-field mapping as the
        // constructor call above. Every field is overwritten, including those the row holds as
        // NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemark(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSign(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLetter(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // The int columns are read with getInt and no isNull check, because createTable declares
        // them NOT NULL.
        entity.setRole(cursor.getInt(offset + 8));
        entity.setState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLogout_timestamp(cursor.getInt(offset + 10));
        entity.setIs_live(cursor.getInt(offset + 11));
        entity.setMember_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    @Override
    protected final Long updateKeyAfterInsert(BaseUserBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite rowid equals _id, so storing it lets later
        // update and delete calls find this row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(BaseUserBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BaseUserBean entity) {
        // This is true once the entity has an _id, whether from reading a row, from
        // updateKeyAfterInsert or from the caller. greenDAO's save uses it to choose update over
        // insert.
        return entity.get_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
