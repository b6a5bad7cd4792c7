/*
 * Callbacks for feed events on news items, comments and likes, each passing the affected bean or
 * list, with onError taking message text. onCommentsFetched differs from onCommentsLoaded by also
 * naming the news id.
 */
package app.feed.listener;

import com.meltabex.station01.entity.CommentBean;
import com.meltabex.station01.entity.LikeBean;
import com.meltabex.station01.entity.NewsBean;

import java.util.List;

/**
 * 用户互动回调接口
 */
public interface InteractionListener {
    
    void onNewsOpened(NewsBean news);
    
    void onNewsLoaded(List<NewsBean> news);
    
    void onCommentsLoaded(List<CommentBean> news);
    
    void onLikeAdded(LikeBean like);
    
    void onLikeRemoved(LikeBean like);
    
    void onCommentAdded(CommentBean comment);
    
    void onCommentRemoved(CommentBean comment);
    
    void onCommentsFetched(String newsId, List<CommentBean> comment);
    
    void onError(String errorMsg);
}
