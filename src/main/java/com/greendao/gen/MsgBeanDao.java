/*
 * Persists MsgBean objects as rows of the MSG_BEAN SQLite table for greenDAO's AbstractDao, keyed
 * by a nullable Long id stored in "_id". The 34 fields keep one shared order: Properties gives
 * them ordinals 0 to 33, and createTable declares the columns in that order. bindValues binds
 * ordinal n to parameter n + 1, and readEntity reads it from cursor index offset + n. Inserts and
 * updates run through bindValues, with updateKeyAfterInsert copying a new row id back into the
 * entity; loads run through readKey and one of the two readEntity methods.
 */
package com.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.meltabex.station01.entity.msg.MsgBean;

import app.data.dao.DaoSession;

// Written by hand in the shape greenDAO's generator produces (its annotation processor is not run).
/**
 * DAO for table "MSG_BEAN".
 */
public class MsgBeanDao extends AbstractDao<MsgBean, Long> {

    /**
     * This is the same table name createTable and dropTable quote, so a rename must touch all
     * three.
     */
    public static final String TABLENAME = "MSG_BEAN";

    /**
     * Properties of entity MsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only primary-key property; field id maps to column "_id", not to an ID
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * KEY is an SQL keyword. It is usable as a column name only because createTable
         * double-quotes every identifier, and raw queries must quote it too.
         */
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Mid = new Property(2, String.class, "mid", false, "MID");
        public final static Property SendId = new Property(3, String.class, "sendId", false, "SEND_ID");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        /**
         * FROM and TO are SQL keywords, so any hand-written query that names these columns must
         * double-quote them, as createTable does.
         */
        public final static Property From = new Property(5, String.class, "from", false, "FROM");
        public final static Property To = new Property(6, String.class, "to", false, "TO");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        public final static Property Content_type = new Property(9, String.class, "content_type", false, "CONTENT_TYPE");
        public final static Property Sub_type = new Property(10, String.class, "sub_type", false, "SUB_TYPE");
        public final static Property Remark = new Property(11, String.class, "remark", false, "REMARK");
        public final static Property Quote = new Property(12, String.class, "quote", false, "QUOTE");
        /**
         * timestamp and time are Java int fields. They are stored in INTEGER NOT NULL columns,
         * bound with bindLong and read back with getInt.
         */
        public final static Property Timestamp = new Property(13, int.class, "timestamp", false, "TIMESTAMP");
        public final static Property Time = new Property(14, int.class, "time", false, "TIME");
        public final static Property Orientation = new Property(15, int.class, "orientation", false, "ORIENTATION");
        public final static Property MsgStatus = new Property(16, int.class, "msgStatus", false, "MSG_STATUS");
        public final static Property VerifyStatus = new Property(17, int.class, "verifyStatus", false, "VERIFY_STATUS");
        /**
         * isRead and isVoicePlay are booleans, but SQLite has no boolean type, so their columns
         * hold 1 for true and 0 for false.
         */
        public final static Property IsRead = new Property(18, boolean.class, "isRead", false, "IS_READ");
        public final static Property IsVoicePlay = new Property(19, boolean.class, "isVoicePlay", false, "IS_VOICE_PLAY");
        /**
         * isAutoClean is an int field, not a boolean: it is bound and read as a plain number, with
         * no mapping to 1 or 0.
         */
        public final static Property IsAutoClean = new Property(20, int.class, "isAutoClean", false, "IS_AUTO_CLEAN");
        public final static Property LocalAudioPath = new Property(21, String.class, "localAudioPath", false, "LOCAL_AUDIO_PATH");
        public final static Property CompressPath = new Property(22, String.class, "compressPath", false, "COMPRESS_PATH");
        public final static Property Avatar = new Property(23, String.class, "avatar", false, "AVATAR");
        public final static Property Nickname = new Property(24, String.class, "nickname", false, "NICKNAME");
        /**
         * from_name, from_name_remark and from_name_ios are three separate nullable TEXT columns,
         * at ordinals 25, 26 and 27.
         */
        public final static Property From_name = new Property(25, String.class, "from_name", false, "FROM_NAME");
        public final static Property From_name_remark = new Property(26, String.class, "from_name_remark", false, "FROM_NAME_REMARK");
        public final static Property From_name_ios = new Property(27, String.class, "from_name_ios", false, "FROM_NAME_IOS");
        public final static Property From_avatar = new Property(28, String.class, "from_avatar", false, "FROM_AVATAR");
        /**
         * from_anchor is the only primitive among the from_ fields, so FROM_ANCHOR is NOT NULL
         * while the other from_ columns may hold NULL.
         */
        public final static Property From_anchor = new Property(29, int.class, "from_anchor", false, "FROM_ANCHOR");
        public final static Property To_name = new Property(30, String.class, "to_name", false, "TO_NAME");
        public final static Property To_avatar = new Property(31, String.class, "to_avatar", false, "TO_AVATAR");
        public final static Property Role = new Property(32, int.class, "role", false, "ROLE");
        /**
         * This is the last ordinal, 33, so it binds to parameter 34 and is read from cursor index
         * offset + 33.
         */
        public final static Property Is_disturb = new Property(33, int.class, "is_disturb", false, "IS_DISTURB");
    }

    public MsgBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Hands the session to the base DAO as well; the one-argument constructor above has no
     * session.
     */
    public MsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, repeated calls succeed when the table already exists; with false,
        // a second call makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets each field's index, so adding a column in the middle shifts every
        // later bind parameter and cursor index. Primitive fields get NOT NULL columns, and String
        // fields get nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"MSG_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"MID\" TEXT," + // 2: mid
                "\"SEND_ID\" TEXT," + // 3: sendId
                "\"TYPE\" TEXT," + // 4: type
                "\"FROM\" TEXT," + // 5: from
                "\"TO\" TEXT," + // 6: to
                "\"UID\" TEXT," + // 7: uid
                "\"CONTENT\" TEXT," + // 8: content
                "\"CONTENT_TYPE\" TEXT," + // 9: content_type
                "\"SUB_TYPE\" TEXT," + // 10: sub_type
                "\"REMARK\" TEXT," + // 11: remark
                "\"QUOTE\" TEXT," + // 12: quote
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 13: timestamp
                "\"TIME\" INTEGER NOT NULL ," + // 14: time
                "\"ORIENTATION\" INTEGER NOT NULL ," + // 15: orientation
                "\"MSG_STATUS\" INTEGER NOT NULL ," + // 16: msgStatus
                "\"VERIFY_STATUS\" INTEGER NOT NULL ," + // 17: verifyStatus
                "\"IS_READ\" INTEGER NOT NULL ," + // 18: isRead
                "\"IS_VOICE_PLAY\" INTEGER NOT NULL ," + // 19: isVoicePlay
                "\"IS_AUTO_CLEAN\" INTEGER NOT NULL ," + // 20: isAutoClean
                "\"LOCAL_AUDIO_PATH\" TEXT," + // 21: localAudioPath
                "\"COMPRESS_PATH\" TEXT," + // 22: compressPath
                "\"AVATAR\" TEXT," + // 23: avatar
                "\"NICKNAME\" TEXT," + // 24: nickname
                "\"FROM_NAME\" TEXT," + // 25: from_name
                "\"FROM_NAME_REMARK\" TEXT," + // 26: from_name_remark
                "\"FROM_NAME_IOS\" TEXT," + // 27: from_name_ios
                "\"FROM_AVATAR\" TEXT," + // 28: from_avatar
                "\"FROM_ANCHOR\" INTEGER NOT NULL ," + // 29: from_anchor
                "\"TO_NAME\" TEXT," + // 30: to_name
                "\"TO_AVATAR\" TEXT," + // 31: to_avatar
                "\"ROLE\" INTEGER NOT NULL ," + // 32: role
                "\"IS_DISTURB\" INTEGER NOT NULL );"); // 33: is_disturb
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MSG_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds 34 parameters in column order, so parameter n holds ordinal n − 1. For example, quote
     * (ordinal 12) is parameter 13 and compressPath (ordinal 22) is parameter 23.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgBean entity) {
        // The base DAO reuses its prepared statements. Clearing first makes every null String
        // skipped below bind as NULL, rather than a value left from the previous message.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // key. An id that is already set is written as given.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(2, keyValue);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(4, sendId);
        }

        String typeValue = entity.getType();
        if (typeValue != null) {
            stmt.bindString(5, typeValue);
        }

        // A null from or to is simply not bound; after clearBindings its FROM or TO column is
        // stored as NULL.
        String fromValue = entity.getFrom();
        if (fromValue != null) {
            stmt.bindString(6, fromValue);
        }

        String toValue = entity.getTo();
        if (toValue != null) {
            stmt.bindString(7, toValue);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }

        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(10, content_type);
        }

        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(11, sub_type);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }

        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(13, quote);
        }
        // The int fields from timestamp through isAutoClean are bound unconditionally, because
        // their columns are NOT NULL and a primitive cannot be null.
        stmt.bindLong(14, entity.getTimestamp());
        stmt.bindLong(15, entity.getTime());
        stmt.bindLong(16, entity.getOrientation());
        stmt.bindLong(17, entity.getMsgStatus());
        stmt.bindLong(18, entity.getVerifyStatus());
        // Maps each boolean to 1L or 0L. For example, a message with isRead true and isVoicePlay
        // false binds 1 to parameter 19 and 0 to parameter 20.
        stmt.bindLong(19, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsVoicePlay() ? 1L: 0L);
        // isAutoClean is bound as its int value, so a value such as 2 is stored as 2, not folded
        // into 1.
        stmt.bindLong(21, entity.getIsAutoClean());

        String localAudioPath = entity.getLocalAudioPath();
        if (localAudioPath != null) {
            stmt.bindString(22, localAudioPath);
        }

        String compressPath = entity.getCompressPath();
        if (compressPath != null) {
            stmt.bindString(23, compressPath);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(24, avatar);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(25, nickname);
        }

        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(26, from_name);
        }

        String from_name_remark = entity.getFrom_name_remark();
        if (from_name_remark != null) {
            stmt.bindString(27, from_name_remark);
        }

        String from_name_ios = entity.getFrom_name_ios();
        if (from_name_ios != null) {
            stmt.bindString(28, from_name_ios);
        }

        String from_avatar = entity.getFrom_avatar();
        if (from_avatar != null) {
            stmt.bindString(29, from_avatar);
        }
        // from_anchor sits among nullable strings but, as a primitive, it is always bound to
        // parameter 30.
        stmt.bindLong(30, entity.getFrom_anchor());

        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(31, to_name);
        }

        String to_avatar = entity.getTo_avatar();
        if (to_avatar != null) {
            stmt.bindString(32, to_avatar);
        }
        // role and is_disturb are the last two parameters, 33 and 34, and are always bound. Any
        // field added after them would take parameter 35.
        stmt.bindLong(33, entity.getRole());
        stmt.bindLong(34, entity.getIs_disturb());
    }

    /**
     * This is the same binding as the DatabaseStatement overload, written for the platform
     * SQLiteStatement. The indexes and null checks of the two must remain identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgBean entity) {
        // Without this clear, a reused statement would keep strings bound for the previous message
        // wherever this message's field is null.
        stmt.clearBindings();

        // A null id leaves the key parameter NULL, so SQLite chooses the row id on insert.
        Long idValue = entity.getId();
        if (idValue != null) {
            stmt.bindLong(1, idValue);
        }

        String keyValue = entity.getKey();
        if (keyValue != null) {
            stmt.bindString(2, keyValue);
        }

        String mid = entity.getMid();
        if (mid != null) {
            stmt.bindString(3, mid);
        }

        String sendId = entity.getSendId();
        if (sendId != null) {
            stmt.bindString(4, sendId);
        }

        String typeValue = entity.getType();
        if (typeValue != null) {
            stmt.bindString(5, typeValue);
        }

        String fromValue = entity.getFrom();
        if (fromValue != null) {
            stmt.bindString(6, fromValue);
        }

        String toValue = entity.getTo();
        if (toValue != null) {
            stmt.bindString(7, toValue);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(8, uid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }

        String content_type = entity.getContent_type();
        if (content_type != null) {
            stmt.bindString(10, content_type);
        }

        String sub_type = entity.getSub_type();
        if (sub_type != null) {
            stmt.bindString(11, sub_type);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }

        String quote = entity.getQuote();
        if (quote != null) {
            stmt.bindString(13, quote);
        }
        // These NOT NULL int columns are bound without checks, at parameters 14 to 18.
        stmt.bindLong(14, entity.getTimestamp());
        stmt.bindLong(15, entity.getTime());
        stmt.bindLong(16, entity.getOrientation());
        stmt.bindLong(17, entity.getMsgStatus());
        stmt.bindLong(18, entity.getVerifyStatus());
        // Booleans become 1L or 0L here, in the same way as in the other overload.
        stmt.bindLong(19, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(20, entity.getIsVoicePlay() ? 1L: 0L);
        stmt.bindLong(21, entity.getIsAutoClean());

        String localAudioPath = entity.getLocalAudioPath();
        if (localAudioPath != null) {
            stmt.bindString(22, localAudioPath);
        }

        String compressPath = entity.getCompressPath();
        if (compressPath != null) {
            stmt.bindString(23, compressPath);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(24, avatar);
        }

        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(25, nickname);
        }

        String from_name = entity.getFrom_name();
        if (from_name != null) {
            stmt.bindString(26, from_name);
        }

        String from_name_remark = entity.getFrom_name_remark();
        if (from_name_remark != null) {
            stmt.bindString(27, from_name_remark);
        }

        String from_name_ios = entity.getFrom_name_ios();
        if (from_name_ios != null) {
            stmt.bindString(28, from_name_ios);
        }

        String from_avatar = entity.getFrom_avatar();
        if (from_avatar != null) {
            stmt.bindString(29, from_avatar);
        }
        stmt.bindLong(30, entity.getFrom_anchor());

        String to_name = entity.getTo_name();
        if (to_name != null) {
            stmt.bindString(31, to_name);
        }

        String to_avatar = entity.getTo_avatar();
        if (to_avatar != null) {
            stmt.bindString(32, to_avatar);
        }
        // The final two primitive columns are parameters 33 and 34, matching ordinals 32 and 33.
        stmt.bindLong(33, entity.getRole());
        stmt.bindLong(34, entity.getIs_disturb());
    }

    /**
     * Reads only the key at index offset, returning null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MsgBean readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match MsgBean's 34-parameter constructor.
        // Example: with offset 0, content is read from index 8 and is_disturb from 33; with offset
        // 2, they come from 10 and 35. String columns turn NULL into null, and primitive columns
        // are read directly.
        MsgBean entity = new MsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sendId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // from
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // to
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content_type
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sub_type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // remark
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // quote
            cursor.getInt(offset + 13), // timestamp
            cursor.getInt(offset + 14), // time
            cursor.getInt(offset + 15), // orientation
            cursor.getInt(offset + 16), // msgStatus
            cursor.getInt(offset + 17), // verifyStatus
            cursor.getShort(offset + 18) != 0, // isRead
            cursor.getShort(offset + 19) != 0, // isVoicePlay
            cursor.getInt(offset + 20), // isAutoClean
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // localAudioPath
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // compressPath
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // avatar
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // nickname
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // from_name
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // from_name_remark
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // from_name_ios
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // from_avatar
            cursor.getInt(offset + 29), // from_anchor
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // to_name
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // to_avatar
            cursor.getInt(offset + 32), // role
            cursor.getInt(offset + 33) // is_disturb
        );
        return entity;
    }

    /**
     * Refreshes an existing MsgBean in place. Every setter reads the same index as the matching
     * argument in the constructing readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, MsgBean entity, int offset) {
        // A NULL key column sets the id to null, which makes hasKey report false for this entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent_type(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSub_type(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setQuote(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // The int columns are read with getInt and no NULL check, since they are declared NOT
        // NULL.
        entity.setTimestamp(cursor.getInt(offset + 13));
        entity.setTime(cursor.getInt(offset + 14));
        entity.setOrientation(cursor.getInt(offset + 15));
        entity.setMsgStatus(cursor.getInt(offset + 16));
        entity.setVerifyStatus(cursor.getInt(offset + 17));
        // getShort(...) != 0 turns a stored 1 into true and 0 into false; any other non-zero value
        // also reads as true.
        entity.setIsRead(cursor.getShort(offset + 18) != 0);
        entity.setIsVoicePlay(cursor.getShort(offset + 19) != 0);
        // isAutoClean is read back as a plain int, matching how it was bound.
        entity.setIsAutoClean(cursor.getInt(offset + 20));
        entity.setLocalAudioPath(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCompressPath(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAvatar(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setNickname(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setFrom_name(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setFrom_name_remark(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setFrom_name_ios(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setFrom_avatar(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // from_anchor, at offset + 29, is read without a NULL check because its column is NOT
        // NULL.
        entity.setFrom_anchor(cursor.getInt(offset + 29));
        entity.setTo_name(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTo_avatar(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setRole(cursor.getInt(offset + 32));
        // The last column, at offset + 33, ends the read; it must stay in step with parameter 34
        // in bindValues.
        entity.setIs_disturb(cursor.getInt(offset + 33));
     }

    /**
     * Stores the row id SQLite assigned as the entity's id, so later updates and deletes address
     * that row. The same value is returned boxed.
     */
    @Override
    protected final Long updateKeyAfterInsert(MsgBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity rather than throwing.
     */
    @Override
    public Long getKey(MsgBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity, unlike getKey. The base DAO's save uses a non-null id to choose
     * update over insert.
     */
    @Override
    public boolean hasKey(MsgBean entity) {
        return entity.getId() != null;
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
