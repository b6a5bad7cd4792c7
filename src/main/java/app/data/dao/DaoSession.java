/*
 * Holds one DAO per entity table on a single database and wires them into greenDAO's session. The
 * constructor copies each DAO's config from the passed map and gives the copy its own identity
 * scope. It then builds the DAO on that copy and registers it under its entity class, so the
 * session's generic calls can find it. clear() empties those scopes, and the getters hand out the
 * DAOs built once here.
 */
package app.data.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.meltabex.station01.db.ChatRelationTable;
import com.meltabex.station01.db.CollectionMsgBean;
import com.meltabex.station01.db.EmojiCachedBean;
import com.meltabex.station01.db.GroupDetailsBean;
import com.meltabex.station01.db.GroupUserTable;
import com.meltabex.station01.db.RecentChatListTable;
import com.meltabex.station01.db.UserTable;
import com.meltabex.station01.entity.msg.MsgBean;
import com.meltabex.station01.entity.user.BaseUserBean;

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
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * This session's own copies of the configs; each carries the identity scope that caches loaded
     * entities for its DAO, and clear() reaches those caches through these fields.
     */
    private final DaoConfig userTableDaoConfig;
    private final DaoConfig recentChatListTableDaoConfig;
    private final DaoConfig msgBeanDaoConfig;
    private final DaoConfig chatRelationTableDaoConfig;
    private final DaoConfig groupDetailsBeanDaoConfig;
    private final DaoConfig collectionMsgBeanDaoConfig;
    private final DaoConfig groupUserTableDaoConfig;
    private final DaoConfig emojiCachedBeanDaoConfig;
    private final DaoConfig baseUserBeanDaoConfig;

    /**
     * Set once in the constructor and never replaced, so each getter returns the same DAO instance
     * for the life of this session.
     */
    private final UserTableDao userTableDao;
    private final RecentChatListTableDao recentChatListTableDao;
    private final MsgBeanDao msgBeanDao;
    private final ChatRelationTableDao chatRelationTableDao;
    private final GroupDetailsBeanDao groupDetailsBeanDao;
    private final CollectionMsgBeanDao collectionMsgBeanDao;
    private final GroupUserTableDao groupUserTableDao;
    private final EmojiCachedBeanDao emojiCachedBeanDao;
    private final BaseUserBeanDao baseUserBeanDao;

    /**
     * The map must hold a config for each of the nine DAO classes used below; a missing entry
     * makes get return null and the clone call throw a NullPointerException before the session
     * exists. The same type is applied to every config.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the identity scope set up next belongs to this session's copy, and the
        // template config in the map is left untouched. With IdentityScopeType.Session the copy
        // gets a cache that returns the same object for the same key; with None it gets no cache.
        userTableDaoConfig = daoConfigMap.get(UserTableDao.class).clone();
        userTableDaoConfig.initIdentityScope(type);

        recentChatListTableDaoConfig = daoConfigMap.get(RecentChatListTableDao.class).clone();
        recentChatListTableDaoConfig.initIdentityScope(type);

        msgBeanDaoConfig = daoConfigMap.get(MsgBeanDao.class).clone();
        msgBeanDaoConfig.initIdentityScope(type);

        chatRelationTableDaoConfig = daoConfigMap.get(ChatRelationTableDao.class).clone();
        chatRelationTableDaoConfig.initIdentityScope(type);

        groupDetailsBeanDaoConfig = daoConfigMap.get(GroupDetailsBeanDao.class).clone();
        groupDetailsBeanDaoConfig.initIdentityScope(type);

        collectionMsgBeanDaoConfig = daoConfigMap.get(CollectionMsgBeanDao.class).clone();
        collectionMsgBeanDaoConfig.initIdentityScope(type);

        groupUserTableDaoConfig = daoConfigMap.get(GroupUserTableDao.class).clone();
        groupUserTableDaoConfig.initIdentityScope(type);

        emojiCachedBeanDaoConfig = daoConfigMap.get(EmojiCachedBeanDao.class).clone();
        emojiCachedBeanDaoConfig.initIdentityScope(type);

        baseUserBeanDaoConfig = daoConfigMap.get(BaseUserBeanDao.class).clone();
        baseUserBeanDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, because each DAO takes its
        // config, and this session, when it is constructed.
        userTableDao = new UserTableDao(userTableDaoConfig, this);
        recentChatListTableDao = new RecentChatListTableDao(recentChatListTableDaoConfig, this);
        msgBeanDao = new MsgBeanDao(msgBeanDaoConfig, this);
        chatRelationTableDao = new ChatRelationTableDao(chatRelationTableDaoConfig, this);
        groupDetailsBeanDao = new GroupDetailsBeanDao(groupDetailsBeanDaoConfig, this);
        collectionMsgBeanDao = new CollectionMsgBeanDao(collectionMsgBeanDaoConfig, this);
        groupUserTableDao = new GroupUserTableDao(groupUserTableDaoConfig, this);
        emojiCachedBeanDao = new EmojiCachedBeanDao(emojiCachedBeanDaoConfig, this);
        baseUserBeanDao = new BaseUserBeanDao(baseUserBeanDaoConfig, this);

        // Each DAO is keyed by its entity class, which is how base-class calls such as insert or
        // load, given an entity object or class, pick the right DAO; registering the same entity
        // class twice would replace the earlier DAO.
        registerDao(UserTable.class, userTableDao);
        registerDao(RecentChatListTable.class, recentChatListTableDao);
        registerDao(MsgBean.class, msgBeanDao);
        registerDao(ChatRelationTable.class, chatRelationTableDao);
        registerDao(GroupDetailsBean.class, groupDetailsBeanDao);
        registerDao(CollectionMsgBean.class, collectionMsgBeanDao);
        registerDao(GroupUserTable.class, groupUserTableDao);
        registerDao(EmojiCachedBean.class, emojiCachedBeanDao);
        registerDao(BaseUserBean.class, baseUserBeanDao);
    }

    /**
     * Drops every cached entity from all nine identity scopes without touching the database, so
     * later loads build fresh objects from the stored rows; objects already handed out are not
     * changed. With IdentityScopeType.None there is nothing to clear.
     */
    public void clear() {
        userTableDaoConfig.clearIdentityScope();
        recentChatListTableDaoConfig.clearIdentityScope();
        msgBeanDaoConfig.clearIdentityScope();
        chatRelationTableDaoConfig.clearIdentityScope();
        groupDetailsBeanDaoConfig.clearIdentityScope();
        collectionMsgBeanDaoConfig.clearIdentityScope();
        groupUserTableDaoConfig.clearIdentityScope();
        emojiCachedBeanDaoConfig.clearIdentityScope();
        baseUserBeanDaoConfig.clearIdentityScope();
    }

    /**
     * The getters only return the DAOs fixed in the constructor; none of them creates or replaces
     * one.
     */
    public UserTableDao getUserTableDao() {
        return userTableDao;
    }

    public RecentChatListTableDao getRecentChatListTableDao() {
        return recentChatListTableDao;
    }

    public MsgBeanDao getMsgBeanDao() {
        return msgBeanDao;
    }

    public ChatRelationTableDao getChatRelationTableDao() {
        return chatRelationTableDao;
    }

    public GroupDetailsBeanDao getGroupDetailsBeanDao() {
        return groupDetailsBeanDao;
    }

    public CollectionMsgBeanDao getCollectionMsgBeanDao() {
        return collectionMsgBeanDao;
    }

    public GroupUserTableDao getGroupUserTableDao() {
        return groupUserTableDao;
    }

    public EmojiCachedBeanDao getEmojiCachedBeanDao() {
        return emojiCachedBeanDao;
    }

    public BaseUserBeanDao getBaseUserBeanDao() {
        return baseUserBeanDao;
    }

}
