// Stand-in for the app's backend: news articles with their banners, likes and comments, and the
// recordings, worked from news.json and what users do to them.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Api.error;
import static standin.Api.ok;

/** Articles, comments, likes and recordings; replies as Api's. */
final class NewsApi {
    static final String FILE = "stubs/server/standin/news.json";
    /** Articles per page of article_list. */
    static final int PAGE = 5;

    private final State state;
    /** Articles (NewsBean fields, with cate and banner) and comments (CommentBean fields), oldest first. */
    final List<JSONObject> articles = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    /** Who liked what: "a<article id>" and "c<comment id>" to the uids. */
    final Map<String, Set<String>> likes = new java.util.HashMap<>();
    /** The Viewer tab's record categories (RecordCateBean) and records (RecordVideoBean, with cate and record). */
    final List<JSONObject> recordCates = new ArrayList<>();
    final List<JSONObject> records = new ArrayList<>();
    private int nextComment = 1;

    NewsApi(State state) {
        this.state = state;
        try {
            JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(FILE)), StandardCharsets.UTF_8));
            long now = System.currentTimeMillis() / 1000;
            for (Object item : file.getJSONArray("articles")) {
                JSONObject article = (JSONObject) item;
                // hours_ago dates each article back from the server's start.
                article.put("created_at", (int) (now - 3600L * article.getIntValue("hours_ago")));
                articles.add(article);
            }
            for (Object item : file.getJSONArray("comments")) {
                JSONObject comment = (JSONObject) item;
                comment.put("created_at", String.valueOf(now - 60L * comment.getIntValue("minutes_ago")));
                comments.add(comment);
                nextComment = Math.max(nextComment, comment.getIntValue("id") + 1);
            }
            for (Object item : file.getJSONArray("record_cates")) recordCates.add((JSONObject) item);
            for (Object item : file.getJSONArray("records")) records.add((JSONObject) item);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    Api.Reply handle(String name, String arg, State.User user, Map<String, String> params) {
        String id = params.getOrDefault("id", "");
        switch (name) {
            case "videos": return arg.equals("cate") ? ok(recordCates) : arg.contains("/") ? record(arg.split("/", 2)[1])
                    : recordList(arg, parse(params.get("page")));
            case "article_list": return articleList(user, id, parse(params.get("page")));
            case "article_banner": return articleBanner(id);
            case "article_detail": return article(id) == null ? error(404, "资讯不存在") : ok(news(user, article(id)));
            case "relevance_article": return relevance(user, id);
            case "article_comments": return commentList(user, id);
            case "quote_comments": return quoteComments(user, id);
            case "create_comment": return comment(user, params.get("list_id"), "0", params.get("content"));
            case "quote_comment": return comment(user, params.get("list_id"), id, params.get("content"));
            case "article_like": return like(user, "a", params.get("list_id"));
            case "comment_like": return like(user, "c", params.get("comment_id"));
            default: return error(404, "接口不存在: " + name);
        }
    }

    private JSONObject article(String id) {
        return articles.stream().filter(a -> a.getString("id").equals(id)).findFirst().orElse(null);
    }

    private JSONObject findComment(String id) {
        return comments.stream().filter(c -> c.getString("id").equals(id)).findFirst().orElse(null);
    }

    private Set<String> likers(String key) {
        return likes.computeIfAbsent(key, k -> new HashSet<>());
    }

    /** MemberUser of the author of an article or comment. */
    private static JSONObject member(JSONObject row) {
        JSONObject member = new JSONObject(true);
        member.put("member_id", row.getString("member_id"));
        member.put("nickname", row.getString("nickname"));
        member.put("username", row.getString("nickname"));
        member.put("face", row.getString("face"));
        return member;
    }

    private static JSONObject likeState(State.User user, Set<String> likers) {
        JSONObject like = new JSONObject(true);
        like.put("likes", user != null && likers.contains(user.uid) ? "1" : "0");
        return like;
    }

    /** NewsBean as the user sees it: is_like is the like count, likes their own like, comments the count of comments and replies. */
    private JSONObject news(State.User user, JSONObject article) {
        JSONObject row = new JSONObject(true);
        row.putAll(article);
        Set<String> likers = likers("a" + article.getString("id"));
        row.put("is_like", String.valueOf(likers.size()));
        row.put("likes", likeState(user, likers));
        row.put("comments", String.valueOf(comments.stream().filter(c -> c.getString("list_id").equals(article.getString("id"))).count()));
        row.put("memberid", member(article));
        return row;
    }

    /** CommentBean: comments is the count of its replies. */
    private JSONObject commentRow(State.User user, JSONObject comment) {
        JSONObject row = new JSONObject(true);
        row.putAll(comment);
        Set<String> likers = likers("c" + comment.getString("id"));
        row.put("is_like", String.valueOf(likers.size()));
        row.put("likes", likeState(user, likers));
        row.put("comments", comments.stream().filter(c -> c.getString("pid").equals(comment.getString("id"))).count());
        row.put("memberid", member(comment));
        return row;
    }

    private List<JSONObject> ofCategory(String cate) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject article : articles) {
            if (article.getString("cate").equals(cate)) rows.add(article);
        }
        rows.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("created_at")));
        return rows;
    }

    /** NewsData: one page of a category's articles, newest first. */
    private Api.Reply articleList(State.User user, String cate, int page) {
        List<JSONObject> rows = ofCategory(cate);
        int last = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) list.add(news(user, rows.get(i)));
        JSONObject data = new JSONObject(true);
        data.put("current_page", page);
        data.put("last_page", last);
        data.put("data", list);
        return ok(data);
    }

    /** BannerBean list: the category's articles marked banner. */
    private Api.Reply articleBanner(String cate) {
        JSONArray list = new JSONArray();
        for (JSONObject article : ofCategory(cate)) {
            if (article.getIntValue("banner") != 1) continue;
            JSONObject row = new JSONObject(true);
            for (String key : new String[]{"id", "title", "img", "member_id", "created_at"}) row.put(key, article.get(key));
            list.add(row);
        }
        return ok(list);
    }

    /** The other articles of the article's category, newest first, at most three. */
    private Api.Reply relevance(State.User user, String id) {
        JSONObject article = article(id);
        JSONArray list = new JSONArray();
        if (article != null) {
            for (JSONObject other : ofCategory(article.getString("cate"))) {
                if (!other.getString("id").equals(id) && list.size() < 3) list.add(news(user, other));
            }
        }
        return ok(list);
    }

    /** An article's comments and their replies, newest first. */
    private Api.Reply commentList(State.User user, String listId) {
        JSONArray list = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getString("list_id").equals(listId)) list.add(commentRow(user, comments.get(i)));
        }
        return ok(list);
    }

    /** The replies to one comment, newest first. */
    private Api.Reply quoteComments(State.User user, String pid) {
        JSONArray list = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getString("pid").equals(pid)) list.add(commentRow(user, comments.get(i)));
        }
        return ok(list);
    }

    /** A comment on an article (pid "0") or a reply to comment pid, by the token's user. */
    private Api.Reply comment(State.User user, String listId, String pid, String content) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        if (content == null || content.trim().isEmpty()) return error(400, "请输入您的观点");
        if (article(listId) == null || !pid.equals("0") && findComment(pid) == null) return error(404, "评论对象不存在");
        JSONObject comment = new JSONObject(true);
        comment.put("id", String.valueOf(nextComment++));
        comment.put("list_id", listId);
        comment.put("pid", pid);
        comment.put("member_id", user.uid);
        comment.put("nickname", user.nickname);
        comment.put("face", user.avatar);
        comment.put("content", content.trim());
        comment.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
        comments.add(comment);
        return ok(commentRow(user, comment));
    }

    /** Likes or, when the user already does, unlikes an article ("a") or comment ("c"); LikeBean. */
    private Api.Reply like(State.User user, String kind, String id) {
        if (user == null) return error(401, "登录已失效，请重新登录");
        JSONObject comment = kind.equals("c") ? findComment(id) : null;
        if (kind.equals("a") ? article(id) == null : comment == null) return error(404, "点赞对象不存在");
        Set<String> likers = likers(kind + id);
        if (!likers.remove(user.uid)) likers.add(user.uid);
        JSONObject like = likeState(user, likers);
        if (comment != null) {
            like.put("comment_id", id);
            like.put("pid", comment.getString("pid"));
        }
        return ok(like);
    }

    /** RecordVideoEntity: one page of a category's records ("qb": all); next 1 while more follow. */
    private Api.Reply recordList(String cate, int page) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : records) {
            if (cate.equals("qb") || record.getString("cate").equals(cate)) rows.add(record);
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) list.add(rows.get(i));
        JSONObject data = new JSONObject(true);
        data.put("count", rows.size());
        data.put("list", list);
        data.put("next", page * PAGE < rows.size() ? 1 : 0);
        return ok(data);
    }

    /** RecordListData: the record of a match (detail) and its videos (record). */
    private Api.Reply record(String matchId) {
        for (JSONObject record : records) {
            if (!record.getString("match_id").equals(matchId)) continue;
            JSONObject data = new JSONObject(true);
            data.put("detail", record);
            data.put("record", record.getJSONArray("record"));
            return ok(data);
        }
        return error(404, "录像不存在");
    }

    private static int parse(String text) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
