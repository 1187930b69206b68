/*
 * Stand-in for the app's backend service, which can't be had: the state (seeded from seed.json,
 * kept in memory) and the rules of each path in /work/shared/API.md. Not the real service.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Backend {
    /** Host of the links this server hands out (the only host DetailActivity accepts in deep links). */
    static final String HOST = "http://app.newsportal.example";
    static final String STATIC = "http://static.videohub.example";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class User {
        int id;
        String phone = "", password = "", username = "", avatar = "", email = "", platform = "", openid = "";
        int unreadComment, unreadDisclose;
    }

    static class Article {
        int globalid, type, read_amount;
        String title = "", page = "", date = "", summary = "", photo = "", photo2 = "", photo3 = "", video = "";

        String url() {
            return HOST + "/article/" + globalid + ".html";
        }
    }

    static class Comment {
        int id, globalid, userid, topicid, parent, touserid;
        String content = "", date = "", title = "", item_pic = "", url = "", sitecode = "";
    }

    static class TipReply {
        String replyPerson = "", replyContent = "", replyTime = "";
    }

    static class Tip {
        int contentID, userid;
        String title = "", content = "", type = "0", time = "", sitecode = "", video = "";
        List<String> photos = new ArrayList<>();
        List<TipReply> replies = new ArrayList<>();
    }

    static class Collect {
        int userid, id;
        String title, url, type, photo, sitecode;
    }

    static class History {
        int userid;
        String globalid, url, title, progress, watch_length, total_length, date, photo, type, sitecode;
    }

    static class Hot {
        String title;
        int globalid;
    }

    static class Seed {
        JsonArray navigationList;
        JsonObject updateinfo, shareinfo;
        String uuid, sitecode;
        List<User> users;
        List<Article> articles;
        List<Hot> hotwords;
        List<Tip> tips;
        List<Comment> comments;
    }

    static class Upload {
        String filename, contentType;
        byte[] bytes;
    }

    static class Out {
        int code = 200;
        String type;
        byte[] body;

        Out(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    final Seed seed;
    final List<User> users;
    final List<Article> articles;
    final List<Tip> tips;
    final List<Comment> comments;
    final List<Collect> collects = new ArrayList<>();
    final List<History> histories = new ArrayList<>();
    final List<String[]> feedbacks = new ArrayList<>();
    final List<byte[]> logs = new ArrayList<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private Backend(Seed seed) {
        this.seed = seed;
        users = seed.users;
        articles = seed.articles;
        tips = seed.tips;
        comments = seed.comments;
    }

    static Backend fromSeed() {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("stubserver/seed.json is not on the class path");
            }
            return new Backend(GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accessors for tests ----

    synchronized void setUpdateVersionCode(int versionCode) {
        seed.updateinfo.addProperty("versionCode", versionCode);
    }

    synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** An editor's reply to a tip; raises the tip owner's "disclose" counter. */
    synchronized void addTipReply(int contentID, String person, String content) {
        Tip t = tip(contentID);
        TipReply r = new TipReply();
        r.replyPerson = person;
        r.replyContent = content;
        r.replyTime = now();
        t.replies.add(r);
        User u = user(t.userid);
        if (u != null) {
            u.unreadDisclose++;
        }
    }

    // ---- dispatch ----

    synchronized Out handle(String path, Map<String, String> p, Map<String, Upload> up) {
        switch (path) {
            case "/api/append_nodes.php":
                return json(o("status", 1, "navigationList", seed.navigationList));
            case "/app/init.php":
                return json(o("status", 1, "updateinfo", seed.updateinfo, "updatemanger", seed.updateinfo,
                        "shareinfo", seed.shareinfo, "uuid", seed.uuid));
            case "/api/login_verify.php": {
                User u = session(p);
                return json(u == null ? o("status", 0, "message", "登录已失效") : o("status", 1, "result", userJson(u, s(p, "session"))));
            }
            case "/api/login.php":
                return login(p);
            case "/api/code.php":
                return code(p);
            case "/api/register.php":
                return register(p);
            case "/api/find_passwd.php":
                return findPasswd(p);
            case "/api/third_login.php":
                return thirdLogin(p);
            case "/api/third_register.php":
                return thirdRegister(p);
            case "/api/unbind.php": {
                User u = session(p);
                if (u == null) {
                    return fail("登录已失效");
                }
                u.phone = "";
                return ok("解绑成功");
            }
            case "/api/bind_phone.php":
                return bindPhone(p);
            case "/api/userinfo_modify.php": {
                User u = session(p);
                if (u == null) {
                    return fail("登录已失效");
                }
                if (p.containsKey("photo")) {
                    u.avatar = p.get("photo");
                }
                if (p.containsKey("username") && !p.get("username").isEmpty()) {
                    u.username = p.get("username");
                }
                if (p.containsKey("email")) {
                    u.email = p.get("email");
                }
                return json(o("status", 1, "message", "修改成功", "result", userJson(u, s(p, "session"))));
            }
            case "/api/logout.php":
                return sessions.remove(s(p, "session")) != null ? ok("注销成功") : fail("注销失败");
            case "/api/file_upload.php":
                return fileUpload(up);
            case "/api/baoliao.php":
                return baoliao(p);
            case "/api/baoliao_list_info.php":
                return baoliaoList(p);
            case "/api/baoliao_detail.php":
                return baoliaoDetail(p);
            case "/api/baoliaoreply_list.php":
                return baoliaoReplyList(p);
            case "/api/comment_v2.php":
                return comment(p);
            case "/api/comment_list_v2.php": {
                int total = 0;
                JsonArray list = new JsonArray();
                for (Comment c : comments) {
                    if (c.globalid == i(p, "globalid")) {
                        total++;
                        if (c.id == c.topicid) {
                            // the rows CommentListActivity shows (CommentBean, replies as CommentReplyBean)
                            JsonArray reply = new JsonArray();
                            for (Comment r : replies(c)) {
                                User rw = user(r.userid);
                                reply.add(o("id", r.id, "avatar_reply", rw == null ? "" : rw.avatar, "username_reply", name(r),
                                        "content_reply", r.content, "time", r.date, "touserid", r.touserid, "parent", r.parent,
                                        "topicid", r.topicid, "userid_reply", String.valueOf(r.userid)));
                            }
                            User w = user(c.userid);
                            list.add(o("id", c.id, "userid", c.userid, "username", w == null ? "" : w.username,
                                    "avatar", w == null ? "" : w.avatar, "content", c.content, "date", c.date,
                                    "comment_count", reply.size(), "item_pic", c.item_pic, "url", c.url, "title", c.title,
                                    "reply", reply));
                        }
                    }
                }
                return json(o("status", 1, "result", o("total", total, "list", list)));
            }
            case "/api/comment_detail_v2.php":
                return commentDetail(p);
            case "/api/my_comment.php":
                return myComment(p);
            case "/api/my_comment_all.php":
                return myCommentAll(p);
            case "/api/watch_record.php":
                return watchRecord(p);
            case "/api/watch_history_all.php":
                return watchHistoryAll(p);
            case "/api/history_del.php": {
                User u = session(p);
                if (u == null) {
                    return fail("登录已失效");
                }
                List<String> ids = java.util.Arrays.asList(s(p, "globalid").split(","));
                histories.removeIf(h -> h.userid == u.id && ids.contains(h.globalid));
                return ok("删除成功");
            }
            case "/api/has_collect.php": {
                User u = session(p);
                return json(o("status", u != null && collect(u.id, i(p, "id")) != null ? 1 : 0));
            }
            case "/api/collect.php":
                return addCollect(p);
            case "/api/del_collect.php": {
                User u = session(p);
                Collect c = u == null ? null : collect(u.id, i(p, "globalid"));
                if (c == null) {
                    return fail("取消收藏失败");
                }
                collects.remove(c);
                return ok("取消收藏成功");
            }
            case "/api/search_result.php":
                return search(p);
            case "/api/search_init.php": {
                JsonArray list = new JsonArray();
                for (Hot h : seed.hotwords) {
                    list.add(o("title", h.title, "url", article(h.globalid).url()));
                }
                return json(o("status", 1, "result", o("list", list)));
            }
            case "/api/checknewmsg.php": {
                User u = session(p);
                if (u == null) {
                    return json(o("status", 0, "message", "登录已失效"));
                }
                int unread = u.unreadComment > 0 || u.unreadDisclose > 0 ? 1 : 0;
                return json(o("status", 1, "result", unread, "comment", String.valueOf(u.unreadComment),
                        "disclose", String.valueOf(u.unreadDisclose)));
            }
            case "/api/feedback.php": {
                User u = session(p);
                if (u == null) {
                    return fail("请先登录");
                }
                if (s(p, "content").isEmpty()) {
                    return fail("反馈内容不能为空");
                }
                feedbacks.add(new String[]{String.valueOf(u.id), p.get("content"), s(p, "contact"), s(p, "sitecode")});
                return ok("感谢您的反馈");
            }
            case "/info/postcorrection.php": {
                Upload f = up.get("file");
                if (f == null) {
                    return json(o("rType", 1, "message", "没有文件"));
                }
                logs.add(f.bytes);
                return json(o("rType", 0, "message", "上传成功"));
            }
            default:
                Upload f = files.get(path);
                if (f != null) {
                    return new Out(f.contentType, f.bytes);
                }
                return Pages.page(this, path, p);
        }
    }

    // ---- account ----

    private Out login(Map<String, String> p) {
        String phone = s(p, "phone");
        String password = p.containsKey("password") ? p.get("password") : "";
        if (phone.isEmpty() || password.isEmpty()) {
            return fail("手机号或密码不能为空");
        }
        User u = byPhone(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!u.password.equals(password)) {
            return fail("密码错误");
        }
        return json(o("status", 1, "message", "登录成功", "result", userJson(u, newSession(u))));
    }

    private Out code(Map<String, String> p) {
        String phone = s(p, "phone");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return json(o("status", 1, "message", "验证码已发送"));
    }

    private Out register(Map<String, String> p) {
        String phone = s(p, "phone");
        String password = p.containsKey("password") ? p.get("password") : "";
        if (phone.isEmpty() || password.isEmpty()) {
            return fail("手机号或密码不能为空");
        }
        if (byPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!codeMatches(phone, s(p, "code"))) {
            return fail("验证码错误");
        }
        if (!password.equals(p.get("re_password"))) {
            return fail("两次输入的密码不一致");
        }
        codes.remove(phone);
        User u = new User();
        u.id = ++nextId;
        u.phone = phone;
        u.password = password;
        u.username = phone;
        u.avatar = STATIC + "/avatar/" + u.id + ".png";
        users.add(u);
        JsonObject r = userJson(u, newSession(u));
        r.addProperty("id", u.id);
        return json(o("status", 1, "message", "注册成功", "result", r));
    }

    private Out findPasswd(Map<String, String> p) {
        String phone = s(p, "phone");
        String pw = p.containsKey("new") ? p.get("new") : "";
        User u = byPhone(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!codeMatches(phone, s(p, "code"))) {
            return fail("验证码错误");
        }
        if (pw.isEmpty()) {
            return fail("密码不能为空");
        }
        if (!pw.equals(p.get("confirm"))) {
            return fail("两次输入的密码不一致");
        }
        codes.remove(phone);
        u.password = pw;
        return ok("密码重置成功");
    }

    private Out thirdLogin(Map<String, String> p) {
        if (s(p, "platform").isEmpty() || s(p, "openid").isEmpty()) {
            return fail("登录失败");
        }
        User u = third(p);
        JsonObject r = o("username", u.username, "photo", u.avatar, "id", String.valueOf(u.id),
                "phone", u.phone, "sessionid", newSession(u));
        return json(o("status", 1, "message", "登录成功", "result", r));
    }

    private Out thirdRegister(Map<String, String> p) {
        String phone = s(p, "phone");
        if (s(p, "platform").isEmpty() || s(p, "openid").isEmpty()) {
            return fail("绑定失败");
        }
        if (!codeMatches(phone, s(p, "code"))) {
            return fail("验证码错误");
        }
        User u = third(p);
        User other = byPhone(phone);
        if (other != null && other != u) {
            return fail("该手机号已被绑定");
        }
        codes.remove(phone);
        u.phone = phone;
        JsonObject r = o("sessionid", newSession(u), "id", String.valueOf(u.id), "username", u.username);
        return json(o("status", 1, "message", "绑定成功", "result", r));
    }

    private Out bindPhone(Map<String, String> p) {
        User u = session(p);
        String phone = s(p, "phone");
        if (u == null) {
            return fail("登录已失效");
        }
        if (!codeMatches(phone, s(p, "code"))) {
            return fail("验证码错误");
        }
        User other = byPhone(phone);
        if (other != null && other != u) {
            return fail("该手机号已被绑定");
        }
        codes.remove(phone);
        u.phone = phone;
        return ok("绑定成功");
    }

    /** Finds or creates the account of (platform, openid). */
    private User third(Map<String, String> p) {
        for (User u : users) {
            if (u.platform.equals(s(p, "platform")) && u.openid.equals(s(p, "openid"))) {
                return u;
            }
        }
        User u = new User();
        u.id = ++nextId;
        u.platform = s(p, "platform");
        u.openid = s(p, "openid");
        u.username = s(p, "nick_name");
        u.avatar = s(p, "photo");
        users.add(u);
        return u;
    }

    // ---- tips ----

    private Out fileUpload(Map<String, Upload> up) {
        Upload f = up.get("file");
        if (f == null || f.bytes.length == 0) {
            return fail("上传失败");
        }
        String name = f.filename == null ? "" : f.filename;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot).replaceAll("[^.A-Za-z0-9]", "") : "";
        String path = "/upload/" + (++nextId) + ext;
        files.put(path, f);
        return json(o("status", 1, "message", "上传成功", "result", o("url", STATIC + path)));
    }

    private Out baoliao(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return fail("请先登录");
        }
        if (s(p, "content").isEmpty()) {
            return fail("爆料内容不能为空");
        }
        Tip t = new Tip();
        t.contentID = ++nextId;
        t.userid = u.id;
        t.title = s(p, "title");
        t.content = p.get("content");
        t.type = s(p, "type");
        t.time = now();
        t.sitecode = s(p, "sitecode");
        for (String f : s(p, "file").split(",")) {
            if (!f.trim().isEmpty() && t.photos.size() < 5) {
                t.photos.add(f.trim());
            }
        }
        tips.add(t);
        return ok("提交成功，等待审核");
    }

    private Out baoliaoList(Map<String, String> p) {
        User u = null;
        if (p.containsKey("session")) {
            u = session(p);
            if (u == null) {
                return json(o("status", 0, "message", "登录已失效", "result", o("list", new JsonArray())));
            }
        }
        List<Tip> all = new ArrayList<>();
        for (int k = tips.size() - 1; k >= 0; k--) {
            if (u == null || tips.get(k).userid == u.id) {
                all.add(tips.get(k));
            }
        }
        int page = Math.max(1, i(p, "page"));
        int per = i(p, "per_num") > 0 ? i(p, "per_num") : 36;
        JsonArray list = new JsonArray();
        for (int k = (page - 1) * per; k < all.size() && k < page * per; k++) {
            Tip t = all.get(k);
            User w = user(t.userid);
            JsonObject j = o("contentID", t.contentID, "title", t.title, "content", t.content, "time", t.time,
                    "username", w == null ? "" : w.username, "avatar", w == null ? "" : w.avatar, "video", t.video,
                    "replyCount", t.replies.isEmpty() ? "" : String.valueOf(t.replies.size()),
                    "replyTime", t.replies.isEmpty() ? "" : t.replies.get(t.replies.size() - 1).replyTime);
            for (int n = 0; n < 5; n++) {
                j.addProperty("photo" + (n + 1), n < t.photos.size() ? t.photos.get(n) : "");
            }
            list.add(j);
        }
        return json(o("status", list.size() > 0 ? 1 : 0, "result", o("list", list)));
    }

    private Out baoliaoDetail(Map<String, String> p) {
        Tip t = tip(i(p, "id"));
        if (t == null) {
            return json(o("status", 0, "message", "爆料不存在"));
        }
        return json(o("status", 1, "result", o("replylist", GSON.toJsonTree(t.replies))));
    }

    private Out baoliaoReplyList(Map<String, String> p) {
        User u = session(p);
        JsonArray list = new JsonArray();
        if (u != null) {
            u.unreadDisclose = 0;
            for (int k = tips.size() - 1; k >= 0; k--) {
                Tip t = tips.get(k);
                if (t.userid != u.id || t.replies.isEmpty()) {
                    continue;
                }
                JsonArray replies = new JsonArray();
                for (TipReply r : t.replies) {
                    replies.add(o("replyname", r.replyPerson, "replycontent", r.replyContent, "replydate", r.replyTime));
                }
                list.add(o("avatar", u.avatar, "username", u.username, "time", t.time, "content", t.content,
                        "photo", photo(t, 0), "photo2", photo(t, 1), "photo3", photo(t, 2),
                        "replynum", String.valueOf(t.replies.size()), "replylist", replies));
            }
        }
        return json(o("status", list.size() > 0 ? "1" : "0", "result", o("list", list)));
    }

    private static String photo(Tip t, int n) {
        return n < t.photos.size() ? t.photos.get(n) : "";
    }

    // ---- comments ----

    private Out comment(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return fail("请先登录");
        }
        String content = s(p, "content");
        if (content.isEmpty()) {
            return fail("评论内容不能为空");
        }
        Comment c = new Comment();
        c.id = ++nextId;
        c.userid = u.id;
        c.content = content;
        c.date = now();
        c.globalid = i(p, "globalid");
        c.title = "null".equals(s(p, "title")) ? "" : s(p, "title");
        c.item_pic = s(p, "item_pic");
        c.url = s(p, "url");
        c.sitecode = s(p, "sitecode");
        c.topicid = i(p, "topicid");
        c.parent = i(p, "parent");
        c.touserid = i(p, "touserid");
        if (c.topicid <= 0 && c.parent > 0 && comment(c.parent) != null) {
            // the GET form names only the parent
            c.topicid = comment(c.parent).topicid;
            c.touserid = comment(c.parent).userid;
        }
        if (c.topicid <= 0) {
            if (c.globalid <= 0) {
                return fail("数据有误");
            }
            Article a = article(c.globalid);
            if (c.title.isEmpty() && a != null) {
                c.title = a.title;
            }
            c.topicid = c.id;
            c.parent = 0;
            c.touserid = 0;
        } else {
            Comment top = comment(c.topicid);
            if (top == null || top.id != top.topicid) {
                return fail("评论不存在");
            }
            c.globalid = top.globalid;
            if (c.parent <= 0) {
                c.parent = top.id;
            }
            if (c.title.isEmpty()) {
                c.title = top.title;
            }
            User to = user(c.touserid);
            if (to != null && to != u) {
                to.unreadComment++;
            }
        }
        comments.add(c);
        return ok("评论成功");
    }

    private Out commentDetail(Map<String, String> p) {
        Comment top = comment(i(p, "topicid"));
        if (top == null || top.id != top.topicid || top.globalid != i(p, "globalid")) {
            return json(o("status", 0, "message", "评论不存在"));
        }
        JsonArray reply = new JsonArray();
        for (Comment r : replies(top)) {
            reply.add(o("id", r.id, "content", r.content, "date", r.date, "username", name(r),
                    "userid", String.valueOf(r.userid), "topicid", r.topicid, "touserid", r.touserid, "parent", r.parent));
        }
        User w = user(top.userid);
        JsonObject j = o("id", top.id, "userid", top.userid, "username", w == null ? "" : w.username,
                "avatar", w == null ? "" : w.avatar, "content", top.content, "date", top.date,
                "comment_count", reply.size(), "item_pic", top.item_pic, "url", top.url, "Title", top.title, "reply", reply);
        JsonArray list = new JsonArray();
        list.add(j);
        return json(o("status", 1, "result", o("list", list)));
    }

    private Out myComment(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return json(o("status", 0, "message", "登录已失效"));
        }
        u.unreadComment = 0;
        JsonArray list = new JsonArray();
        for (int k = comments.size() - 1; k >= 0; k--) {
            Comment top = comments.get(k);
            if (top.id != top.topicid) {
                continue;
            }
            Comment mine = top.userid == u.id ? top : null;
            boolean answered = false;
            for (Comment r : replies(top)) {
                if (mine == null && r.userid == u.id) {
                    mine = r;
                }
                answered |= r.userid != u.id && (top.userid == u.id || r.touserid == u.id);
            }
            if (mine == null || !answered) {
                continue;
            }
            JsonArray sec = new JsonArray();
            for (Comment r : replies(top)) {
                if (r != mine) {
                    sec.add(o("secusername", name(r), "secuserid", String.valueOf(r.userid),
                            "sectouserid", String.valueOf(r.touserid), "seccontent", r.content, "secdate", r.date,
                            "secparent", String.valueOf(r.parent)));
                }
            }
            JsonObject j = itemJson(mine, top, u);
            j.addProperty("seccommentnum", sec.size());
            j.add("seclist", sec);
            list.add(j);
        }
        return json(o("status", list.size() > 0 ? 1 : 0, "message", "", "result", o("list", list)));
    }

    private Out myCommentAll(Map<String, String> p) {
        User u = session(p);
        Comment mine = comment(i(p, "globalid"));
        if (u == null || mine == null) {
            return json(o("status", 0, "message", "暂无数据"));
        }
        Comment top = comment(mine.topicid);
        JsonArray list = new JsonArray();
        for (Comment r : replies(top)) {
            if (r != mine) {
                list.add(o("secusername", name(r), "secuserid", String.valueOf(r.userid),
                        "sectouserid", String.valueOf(r.touserid), "seccontent", r.content, "secdate", r.date,
                        "sectopicid", String.valueOf(r.topicid), "sectparent", String.valueOf(r.parent)));
            }
        }
        JsonObject r = itemJson(mine, top, user(mine.userid));
        r.addProperty("total", list.size());
        r.add("list", list);
        return json(o("status", 1, "result", r));
    }

    private JsonObject itemJson(Comment c, Comment top, User w) {
        return o("id", String.valueOf(c.id), "item_gid", String.valueOf(top.globalid),
                "topicid", String.valueOf(top.id), "site_code", top.sitecode, "title", top.title, "picurl", top.item_pic,
                "url", top.url, "username", w == null ? "" : w.username, "userpic", w == null ? "" : w.avatar,
                "date", c.date, "content", c.content);
    }

    private List<Comment> replies(Comment top) {
        List<Comment> r = new ArrayList<>();
        for (Comment c : comments) {
            if (c.topicid == top.id && c.id != top.id) {
                r.add(c);
            }
        }
        return r;
    }

    /** "author@addressee" for a reply to someone, as the screens split it. */
    String name(Comment c) {
        User w = user(c.userid);
        User to = user(c.touserid);
        return (w == null ? "" : w.username) + (to == null ? "" : "@" + to.username);
    }

    // ---- history, collections, search ----

    private Out watchRecord(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return fail("登录已失效");
        }
        History h = new History();
        h.userid = u.id;
        h.globalid = s(p, "globalid");
        h.url = s(p, "url");
        h.title = s(p, "title");
        h.progress = s(p, "progress");
        h.watch_length = s(p, "watch_length");
        h.total_length = s(p, "total_length");
        h.date = p.containsKey("date") ? p.get("date") : "";
        h.photo = s(p, "photo");
        h.type = s(p, "type");
        h.sitecode = s(p, "sitecode");
        histories.removeIf(x -> x.userid == u.id && x.globalid.equals(h.globalid));
        histories.add(0, h);
        return ok("记录成功");
    }

    private Out watchHistoryAll(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return json(o("status", 0, "message", "登录已失效"));
        }
        JsonArray list = new JsonArray();
        for (History h : histories) {
            if (h.userid == u.id) {
                list.add(o("globalId", h.globalid, "title", h.title, "url", h.url, "date", h.date, "photo", h.photo,
                        "type", h.type, "progress", h.progress, "watch_length", h.watch_length,
                        "total_length", h.total_length));
            }
        }
        return json(o("status", 1, "result", o("list", list)));
    }

    private Out addCollect(Map<String, String> p) {
        User u = session(p);
        if (u == null) {
            return fail("请先登录");
        }
        int id = i(p, "id");
        if (id <= 0) {
            return fail("添加收藏失败");
        }
        if (collect(u.id, id) == null) {
            Collect c = new Collect();
            c.userid = u.id;
            c.id = id;
            c.title = s(p, "title");
            c.url = s(p, "url");
            c.type = s(p, "type");
            c.photo = s(p, "photo");
            c.sitecode = s(p, "sitecode");
            collects.add(c);
        }
        return ok("添加收藏成功");
    }

    private Out search(Map<String, String> p) {
        String key = s(p, "key_word");
        JsonArray list = new JsonArray();
        for (Article a : articles) {
            if (key.isEmpty() || !a.title.contains(key)) {
                continue;
            }
            // page types: 0/1 text, 2 pictures, 3 video; search rows: 0 text, 1 video, 3 pictures
            int type = a.type == 3 ? 1 : a.type == 2 ? 3 : 0;
            list.add(o("type", type, "title", a.title, "date", a.date, "read_amount", String.valueOf(a.read_amount),
                    "url", a.url(), "sphoto", a.photo, "dphoto", a.photo, "photo", a.photo, "photo2", a.photo2,
                    "photo3", a.photo3));
        }
        return json(o("status", list.size() > 0 ? 1 : 0, "result", o("list", list)));
    }

    // ---- lookups ----

    User session(Map<String, String> p) {
        Integer id = sessions.get(s(p, "session"));
        return id == null ? null : user(id);
    }

    User user(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    Article article(int id) {
        for (Article a : articles) {
            if (a.globalid == id) {
                return a;
            }
        }
        return null;
    }

    private Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private Tip tip(int id) {
        for (Tip t : tips) {
            if (t.contentID == id) {
                return t;
            }
        }
        return null;
    }

    List<Collect> collectsOf(User u) {
        List<Collect> r = new ArrayList<>();
        for (Collect c : collects) {
            if (c.userid == u.id) {
                r.add(c);
            }
        }
        return r;
    }

    private Collect collect(int userid, int id) {
        for (Collect c : collects) {
            if (c.userid == userid && c.id == id) {
                return c;
            }
        }
        return null;
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private String newSession(User u) {
        String s = new java.math.BigInteger(128, random).toString(16);
        sessions.put(s, u.id);
        return s;
    }

    private static JsonObject userJson(User u, String session) {
        return o("username", u.username, "avatar", u.avatar, "id", String.valueOf(u.id), "sessionid", session,
                "phone", u.phone, "email", u.email);
    }

    // ---- helpers ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    static int i(Map<String, String> p, String k) {
        try {
            return Integer.parseInt(s(p, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            j.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    private static Out ok(String message) {
        return json(o("status", 1, "message", message));
    }

    private static Out fail(String message) {
        return json(o("status", 0, "message", message));
    }

    static Out json(JsonObject j) {
        return new Out("application/json; charset=utf-8", GSON.toJson(j).getBytes(StandardCharsets.UTF_8));
    }
}
