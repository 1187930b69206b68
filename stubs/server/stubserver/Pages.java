/*
 * Stand-in for the web pages and pictures of the app's backend service, which can't be had: plain
 * HTML made from the stand-in's data, calling the page bridges the app offers (android.* and
 * detail.*, /work/shared/API.md section 4), and a generated PNG for every picture path. Not the
 * real service.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Pages {
    /** Escapes &lt; &gt; &amp; = ' so data can sit inside a script element. */
    private static final Gson SAFE = new Gson();

    private static final String CSS = "body{font-family:sans-serif;margin:0;padding:8px;color:#222}"
            + ".row{padding:8px 0;border-bottom:1px solid #eee}.row img{width:100%;max-height:180px;object-fit:cover}"
            + ".t{font-size:16px}.m{font-size:12px;color:#999}a{color:#c00;margin-right:12px}"
            + "video,.pic{width:100%}.bar{padding:12px 0}";

    /** Helpers every page script uses. */
    private static final String JS = "function el(t,c,x){var e=document.createElement(t);if(c)e.className=c;"
            + "if(x!=null)e.textContent=x;return e;}"
            + "function link(x,f){var a=el('a',null,x);a.href='javascript:void(0)';"
            + "a.onclick=function(ev){ev.stopPropagation();f();};return a;}"
            + "function row(a){var r=el('div','row');if(a.photo){var i=el('img');i.src=a.photo;r.appendChild(i);}"
            + "r.appendChild(el('div','t',a.title));r.appendChild(el('div','m',a.date+'  '+a.read_amount+'阅'));"
            + "r.onclick=function(){if(window.android)android.goDetail(a.url,a.title,a.globalid,0,a.type);};return r;}";

    static Backend.Out page(Backend b, String path, Map<String, String> p) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")
                || lower.contains("image_td.php")) {
            return new Backend.Out("image/png", png(path));
        }
        if (path.startsWith("/apk/")) {
            return new Backend.Out("application/vnd.android.package-archive",
                    "stand-in apk".getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/")) {
            return html("首页", "<div class=\"t\">首页</div>", "");
        }
        if (path.equals("/html/about.html")) {
            return html("关于我们", "<div class=\"t\">关于我们</div><p>新闻资讯与视频客户端。</p>"
                    + "<p class=\"m\">当前版本：<span id=\"ver\"></span></p>",
                    "function getVersion(v){document.getElementById('ver').textContent=v;}");
        }
        if (path.equals("/appinfomation.php")) {
            return html("用户协议", "<div class=\"t\">用户协议</div><p>注册即表示您同意遵守本应用的使用规则，"
                    + "不发布违法违规内容，并对所发布内容负责。</p>"
                    + "<div class=\"bar\"><a href=\"javascript:void(0)\" onclick=\"android.goBack()\">返回</a></div>", "");
        }
        if (path.equals("/html/shoucang.html")) {
            return collections(b, p);
        }
        if (path.equals("/page/baoliao.html")) {
            return tipsPage(b);
        }
        String id = between(path, "/article/", ".html");
        if (id != null && b.article(num(id)) != null) {
            return article(b, b.article(num(id)));
        }
        id = between(path, "/videotest/", ".html");
        if (id != null && b.article(num(id)) != null) {
            Backend.Article a = b.article(num(id));
            return html(a.title, "<video id=\"v\" src=\"" + a.video + "\" poster=\"" + a.photo + "\" controls></video>"
                    + "<div class=\"t\">" + esc(a.title) + "</div>"
                    + "<div class=\"bar\"><a href=\"javascript:void(0)\" onclick=\"android.goBack()\">返回</a></div>",
                    "function autoPlay(){var v=document.getElementById('v');var r=v.play();if(r&&r.catch)r.catch(function(){});}");
        }
        String key = between(path, "/page/more/", ".html");
        if (key != null && pageName(b, key) != null) {
            return html(pageName(b, key), "<div class=\"bar\"><a href=\"javascript:void(0)\" onclick=\"android.goBack()\">返回</a></div>"
                    + "<div id=\"list\"></div>", JS + "var items=" + SAFE.toJson(pageArticles(b, key)) + ";"
                    + "for(var k=0;k<items.length;k++)document.getElementById('list').appendChild(row(items[k]));");
        }
        key = between(path, "/page/", ".html");
        if (key != null && pageName(b, key) != null) {
            return tabPage(b, key);
        }
        Backend.Out out = new Backend.Out("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        out.code = 404;
        return out;
    }

    /** A tab page: its articles, 4 more on each androidLoad(). */
    private static Backend.Out tabPage(Backend b, String key) {
        String more = Backend.HOST + "/page/more/" + key + ".html";
        return html(pageName(b, key), "<div id=\"list\"></div><div class=\"bar\"><a href=\"javascript:void(0)\" "
                        + "onclick=\"android.goToMoreProgram('" + more + "')\">更多</a></div>",
                JS + "var items=" + SAFE.toJson(pageArticles(b, key)) + ",shown=0;"
                        + "function render(n){var l=document.getElementById('list');var end=Math.min(items.length,shown+n);"
                        + "for(;shown<end;shown++){var a=items[shown],r=row(a);"
                        + "if(a.type==3)r.appendChild(link('全屏播放',function(u){return function(){android.goVideoTest(u);};}"
                        + "('" + Backend.HOST + "/videotest/'+a.globalid+'.html')));l.appendChild(r);}}"
                        + "function androidLoad(){render(4);if(window.android)android.hasMoreData(shown<items.length);}"
                        + "render(4);if(window.android)android.cancelLoading();");
    }

    private static Backend.Out tipsPage(Backend b) {
        List<JsonObject> list = new ArrayList<>();
        for (int k = b.tips.size() - 1; k >= 0; k--) {
            Backend.Tip t = b.tips.get(k);
            list.add(Backend.o("title", t.title, "content", t.content, "time", t.time));
        }
        return html(pageName(b, "baoliao"), "<div class=\"bar\"><a href=\"javascript:void(0)\" "
                        + "onclick=\"android.goToBaoLiao()\">我要爆料</a></div><div id=\"list\"></div>",
                JS + "var items=" + SAFE.toJson(list) + ";for(var k=0;k<items.length;k++){var r=el('div','row');"
                        + "r.appendChild(el('div','t',items[k].content));r.appendChild(el('div','m',items[k].time));"
                        + "document.getElementById('list').appendChild(r);}"
                        + "function androidLoad(){if(window.android)android.hasMoreData(false);}"
                        + "if(window.android)android.cancelLoading();");
    }

    /** An article: calls detail.getJs on load, lists its comment threads. */
    private static Backend.Out article(Backend b, Backend.Article a) {
        StringBuilder body = new StringBuilder("<div class=\"t\">").append(esc(a.title)).append("</div><div class=\"m\">")
                .append(esc(a.date)).append("  ").append(a.read_amount).append("阅</div>");
        if (a.type == 3) {
            body.append("<video id=\"v\" src=\"").append(a.video).append("\" poster=\"").append(a.photo)
                    .append("\" controls></video>");
        } else {
            String[] pics = a.type == 2 ? new String[]{a.photo, a.photo2, a.photo3} : new String[]{a.photo};
            for (String pic : pics) {
                if (!pic.isEmpty()) {
                    body.append("<img class=\"pic\" src=\"").append(pic).append("\">");
                }
            }
        }
        body.append("<p>").append(esc(a.summary)).append("</p><div class=\"t\">评论</div><div id=\"comments\"></div>");
        List<JsonObject> threads = new ArrayList<>();
        int count = 0;
        for (Backend.Comment c : b.comments) {
            if (c.globalid != a.globalid) {
                continue;
            }
            count++;
            if (c.id == c.topicid) {
                int replies = 0;
                for (Backend.Comment r : b.comments) {
                    replies += r.topicid == c.id && r.id != c.id ? 1 : 0;
                }
                threads.add(Backend.o("id", c.id, "userid", c.userid, "username", b.name(c), "content", c.content,
                        "date", c.date, "count", replies));
            }
        }
        JsonElement data = Backend.o("globalid", a.globalid, "title", a.title, "type", a.type, "summary", a.summary,
                "photo", a.photo, "url", a.url(), "sitecode", b.seed.sitecode);
        String script = JS + "var A=" + SAFE.toJson(data) + ",C=" + SAFE.toJson(threads) + ",N=" + count + ";"
                + "var v=document.getElementById('v'),timer=null;"
                + "function report(){if(window.detail&&v)detail.getPlayTime(Math.floor(v.currentTime||0),Math.floor(v.duration||0));}"
                + "function playVideo(s){if(!v)return;try{v.currentTime=s;}catch(e){}var r=v.play();"
                + "if(r&&r.catch)r.catch(function(){});if(!timer)timer=setInterval(report,5000);}"
                + "function stopPlay(){if(!v)return;v.pause();report();clearInterval(timer);timer=null;}"
                + "for(var k=0;k<C.length;k++)(function(c){var r=el('div','row');r.appendChild(el('div','m',c.username+'  '+c.date));"
                + "r.appendChild(el('div','t',c.content));"
                + "r.appendChild(link('查看回复('+c.count+')',function(){detail.goToCommentDetail(c.id);}));"
                + "r.appendChild(link('回复',function(){detail.replyComment(c.username,c.id,c.userid,c.id,''+c.userid);}));"
                + "document.getElementById('comments').appendChild(r);})(C[k]);"
                + "if(window.detail){detail.getJs(A.title,A.globalid,A.type,A.summary,A.photo,A.url,A.sitecode);"
                + "detail.getCommentNum(N);if(A.type!=3)detail.getPlayTime(0,0);detail.cancelLoading();}";
        return html(a.title, body.toString(), script);
    }

    /** Asks the app for the session (android.getSessionId → getSessionId(s)), then lists that user's collections. */
    private static Backend.Out collections(Backend b, Map<String, String> p) {
        String back = "<div class=\"bar\"><a href=\"javascript:void(0)\" onclick=\"android.goBack()\">返回</a></div>";
        if (!p.containsKey("session")) {
            return html("我的收藏", back + "<div class=\"m\">加载中…</div>",
                    "function getSessionId(s){location.replace('/html/shoucang.html?session='+s);}"
                            + "if(window.android)android.getSessionId();");
        }
        Backend.User u = b.session(p);
        if (u == null) {
            return html("我的收藏", back + "<div class=\"m\">请先登录</div>", "");
        }
        List<JsonObject> list = new ArrayList<>();
        for (Backend.Collect c : b.collectsOf(u)) {
            list.add(Backend.o("globalid", c.id, "title", c.title, "url", c.url, "type", num(c.type), "photo", c.photo,
                    "date", "", "read_amount", ""));
        }
        return html("我的收藏", back + "<div id=\"list\"></div>", JS + "var items=" + SAFE.toJson(list) + ";"
                + "if(!items.length)document.getElementById('list').appendChild(el('div','m','暂无收藏'));"
                + "for(var k=0;k<items.length;k++){var r=row(items[k]);r.removeChild(r.lastChild);"
                + "document.getElementById('list').appendChild(r);}");
    }

    private static List<JsonObject> pageArticles(Backend b, String key) {
        List<JsonObject> r = new ArrayList<>();
        for (Backend.Article a : b.articles) {
            if (a.page.equals(key)) {
                r.add(Backend.o("globalid", a.globalid, "title", a.title, "url", a.url(), "type", a.type,
                        "photo", a.photo, "date", a.date, "read_amount", a.read_amount));
            }
        }
        return r;
    }

    /** The name the navigation gives the page /page/&lt;key&gt;.html, or null. */
    private static String pageName(Backend b, String key) {
        for (JsonElement nav : b.seed.navigationList) {
            for (JsonElement pg : nav.getAsJsonObject().getAsJsonArray("pageList")) {
                JsonObject o = pg.getAsJsonObject();
                if (o.get("navigationUrl").getAsString().endsWith("/page/" + key + ".html")) {
                    return o.get("navigationName").getAsString();
                }
            }
        }
        return null;
    }

    private static Backend.Out html(String title, String body, String script) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                + "</title><style>" + CSS + "</style></head><body>" + body + "<script>" + script + "</script></body></html>";
        return new Backend.Out("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A small picture whose colour follows the path. */
    private static byte[] png(String path) {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 160, 100);
        g.setColor(Color.WHITE);
        g.fillOval(55, 25, 50, 50);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String between(String s, String start, String end) {
        return s.startsWith(start) && s.endsWith(end) && s.length() > start.length() + end.length()
                ? s.substring(start.length(), s.length() - end.length()) : null;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
