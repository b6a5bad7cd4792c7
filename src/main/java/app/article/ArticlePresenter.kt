/*
 * Sends article requests for related articles, comments, details, quote comments, new comments and
 * likes through OkClientHelper, and reports each outcome to the InteractionListener passed in.
 * Every method builds a relative path or form body, names the response class, and handles the
 * callback the same way. The object given to onError is cast to that class. A code of 200 forwards
 * its data to one listener method, and any other code forwards msg to view.onError, while
 * onSuccess passes its data to view.onError as text. The presenter holds no state beyond the
 * activity and the listener.
 */
package app.article

import android.app.Activity
import com.meltabex.station01.core.App
import com.meltabex.station01.entity.AboutNewsListData
import com.meltabex.station01.entity.CommentListData
import com.meltabex.station01.entity.LikeData
import com.meltabex.station01.entity.NewSDetailsData
import com.meltabex.station01.entity.PushCommentData
import com.meltabex.station01.net.OkClientHelper
import app.feed.listener.InteractionListener
import app.net.ResultCallback
import okhttp3.FormBody

/**
 * context is only handed on to OkClientHelper, and view receives every result and every error from
 * all methods.
 */
class ArticlePresenter(private val context: Activity, val view:InteractionListener){
    fun loadRelevantArticles(id:String?){
        // A null id is written into the query as the text null, since Kotlin string templates
        // print null that way.
        OkClientHelper.get(context,"relevance_article?id=$id",AboutNewsListData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                // The cast throws if onError receives null or any type other than
                // AboutNewsListData, and the same holds for the casts in the other methods.
                val baseData = error as AboutNewsListData
                if (baseData.code == 200){
                    view.onNewsLoaded(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    fun loadComments(id:String?){
        // When App.userId is null the uid parameter is sent empty, so an id of 7 gives the path
        // article_comments?id=7&uid=.
        OkClientHelper.get(context,"article_comments?id=${id}&uid=${App.userId ?: ""}",CommentListData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as CommentListData
                if (baseData.code == 200){
                    view.onCommentsLoaded(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    fun loadArticleDetail(id:String?){
        OkClientHelper.get(context,"article_detail?id=${id}&uid=${App.userId ?: ""}",NewSDetailsData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as NewSDetailsData
                if (baseData.code == 200){
                    view.onNewsOpened(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    fun loadQuoteComments(id:String?){
        // Uses the same query shape as loadComments, with a different path.
        OkClientHelper.get(context,"quote_comments?id=${id}&uid=${App.userId ?: ""}",CommentListData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as CommentListData
                if (baseData.code == 200){
                    // Unlike the other loaders, this one passes the requested id back with the
                    // list, so the listener can match the result to the id it asked for.
                    view.onCommentsFetched(id,baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    /**
     * The caller builds the whole form body, and nothing is added here, not even uid.
     */
    fun createComment(formBody: FormBody){
        OkClientHelper.post(context,"create_comment",formBody,PushCommentData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as PushCommentData
                if (baseData.code == 200){
                    // A 200 here is reported through onCommentRemoved, while createQuoteComment
                    // reports its 200 through onCommentAdded.
                    view.onCommentRemoved(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }



    fun createQuoteComment(formBody: FormBody){

        OkClientHelper.post(context,"quote_comment",formBody,PushCommentData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as PushCommentData
                if (baseData.code == 200){
                    view.onCommentAdded(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    /**
     * Posts list_id and uid as form fields. id.toString() sends a null id as the text null, and a
     * null App.userId becomes an empty uid.
     */
    fun likeArticle(id:String?){
        val requestBody = FormBody.Builder()
            .add("list_id", id.toString())
            .add("uid",  (App.userId ?: ""))
            .build()
        OkClientHelper.post(context,"article_like",requestBody,LikeData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as LikeData
                if (baseData.code == 200){
                    // A 200 goes to onLikeRemoved here and to onLikeAdded in likeComment, and both
                    // pass LikeData.data on unchanged.
                    view.onLikeRemoved(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }

    /**
     * Builds the same request as likeArticle, but uses the field comment_id and the path
     * comment_like.
     */
    fun likeComment(commentId:String?){
        val requestBody = FormBody.Builder()
            .add("comment_id", commentId.toString())
            .add("uid",  (App.userId ?: ""))
            .build()
        OkClientHelper.post(context,"comment_like",requestBody,LikeData::class.java,object :
            ResultCallback {
            override fun onSuccess(data: Any?) {
                view.onError("$data")
            }

            override fun onError(error: Any?) {
                val baseData = error as LikeData
                if (baseData.code == 200){
                    view.onLikeAdded(baseData.data)
                }else{
                    view.onError(baseData.msg)
                }
            }
        })
    }
}
