/*
 * Part of the stand-in server (see StubServer), not the real one: stored and generated files
 * (uploads, QR-code images, the update package) and the HOMEURL site: plain pages whose links
 * call the app's script bridges, news and share pages, and the QR log-in API.
 */
package com.allemex.stub.server;

import static com.allemex.stub.server.StubServer.obj;
import static com.allemex.stub.server.StubServer.put;

import com.allemex.stub.server.StubServer.Call;
import com.allemex.stub.server.StubServer.Reply;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

final class Pages {

    private final StubServer s;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> opinions = new ArrayList<>();
    /** Website log-in codes shown as QR codes: loginId -> {State, UserId, Expires} */
    private final Map<String, JSONObject> webLogins = new HashMap<>();

    Pages(StubServer s) {
        this.s = s;
        JSONObject given = s.data.optJSONObject("Files");
        if (given != null) {
            for (java.util.Iterator<String> it = given.keys(); it.hasNext(); ) {
                String path = it.next();
                files.put(path, Base64.getDecoder().decode(given.optString(path)));
            }
        }
        for (JSONObject o : s.items("Opinions")) opinions.add(o);
    }

    void register() {
        s.route("", c -> home());
        s.route("webpage/homepage.aspx", c -> home());
        s.route("VIPHome/Product_Home.aspx", c -> home());
        s.route("WebPage/Notification.aspx", c -> notices());
        s.route("WebPage/PersonPoint.aspx", this::personPoints);
        s.route("WebPage/OpinionDetail.aspx", this::opinion);
        s.route("WebPage/WriteContnet.aspx", this::write);
        s.route("VIPHome/Agreement.aspx", c -> page("服务协议", "<p>" + esc(s.data.optString("Agreement")).replace("\n", "</p><p>") + "</p>"));
        s.route("News/Detail.aspx", this::news);
        s.route("SharePlannerApp.aspx", this::sharePlanner);
        s.route("ShareApp.aspx", this::sharePlanner);
        s.route("ShareProduct.aspx", this::shareProduct);
        s.route("api/qrCodeService.ashx", this::qrCodeService);
    }

    // ---------------------------------------------------------------- files

    void store(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    byte[] bytes(String path) {
        return files.get(path);
    }

    /** A GET for a stored file, a QR-code image or the update package; null when it is none. */
    Reply file(String path, String origin) throws IOException {
        if (!files.containsKey(path)) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("/qrcode/(planner|customer)_(\\d+)\\.png").matcher(path);
            if (m.matches()) {
                String content = qrContent(m.group(1), m.group(2), origin);
                if (content == null) return null;
                return Reply.bytes(png(content), "image/png");
            }
            for (JSONObject r : s.items("NewestVersion")) {
                if (path.equals(r.optString("File"))) files.put(path, apk(r));
            }
        }
        byte[] bytes = files.get(path);
        if (bytes == null) return null;
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".amr") ? "audio/amr" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        return Reply.bytes(bytes, type);
    }

    /** What a planner's or customer's QR code says: the planner's share page, the customer's QrCode. */
    private String qrContent(String kind, String id, String origin) {
        if (kind.equals("planner")) {
            JSONObject p = s.accounts.planners.get(id);
            return p == null ? null : origin + "/SharePlannerApp.aspx?type=1&id=" + id;
        }
        JSONObject c = s.accounts.customers.get(id);
        return c == null || c.optString("QrCode").isEmpty() ? null : c.optString("QrCode");
    }

    /** The text's QR code (ZXing's encoder, with its quiet zone), 8 pixels a module. */
    private static byte[] png(String content) throws IOException {
        BitMatrix modules;
        try {
            modules = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            throw new IOException(e);
        }
        int scale = 8, size = modules.getWidth() * scale;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                img.setRGB(x, y, modules.get(x / scale, y / scale) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip named like the release; the app only downloads it and hands it to the installer. */
    private static byte[] apk(JSONObject release) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive holds no AndroidManifest.xml, classes.dex or signing files, so Android's
        // package installer cannot parse or install it the way it would a real release package; it
        // only lets the app's download and hand-off steps run.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(("Manifest-Version: 1.0\nImplementation-Version: " + release.optString("Version") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/release-notes.txt"));
            zip.write(release.optString("Version_describe").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    // ---------------------------------------------------------------- pages

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    /** A link that runs a bridge call, e.g. js("lclmJSBridge.gotoFundList()"). */
    private static String js(String label, String call) {
        return "<li><a href=\"javascript:void(0)\" onclick=\"" + esc(call) + "\">" + esc(label) + "</a></li>";
    }

    private Reply home() {
        StringBuilder b = new StringBuilder("<script>"
                + "window.lclm_js={handleGoBackRefresh:function(){location.reload();},"
                + "handleWebShare:function(){FATBridge.wvShareCenter(JSON.stringify({title:document.title,content:'理财师的移动工作台',wxIcon:'',url:location.href}),'done');},"
                + "handleRedDotChat:function(v){document.getElementById('chat').innerText=v=='1'?'●':'';},"
                + "handleRedDotNewCustomer:function(v){document.getElementById('cus').innerText=v=='1'?'●':'';}};"
                + "function done(r){} function GoOut(){}"
                + "if(window.lclmJSBridge)lclmJSBridge.wvSetTitle(document.title);"
                + "function scanned(r){document.getElementById('scan').innerText=JSON.stringify(r);}</script><ul>");
        b.append(js("产品中心", "lclmJSBridge.gotoProductCenter()"));
        b.append(js("银行理财", "lclmJSBridge.gotoProductList()"));
        b.append(js("基金", "lclmJSBridge.gotoFundList()"));
        b.append(js("信托", "lclmJSBridge.gotoTrustList()"));
        b.append(js("私募", "lclmJSBridge.gotoPrivateList()"));
        b.append(js("我的产品库", "lclmJSBridge.gotoFavorite()"));
        b.append(js("宝宝基金概览", "FATBridge.gotoAverageIncome('{\"averageID\":\"0\"}','done')"));
        b.append(js("30天以下理财产品概览", "FATBridge.gotoAverageIncome('{\"averageID\":\"5\"}','done')"));
        b.append(js("客户", "lclmJSBridge.gotoCustomerList()")).append("<span id=\"cus\"></span>");
        b.append(js("聊天", "lclmJSBridge.gotoChatList()")).append("<span id=\"chat\"></span>");
        b.append(js("添加客户", "lclmJSBridge.gotoAddCustomer()"));
        b.append(js("个人中心", "lclmJSBridge.gotoPersonalCenter()"));
        b.append(js("理财师动态", "lclmJSBridge.gotoNewsList()"));
        b.append(js("扫一扫", "FATBridge.scanQRCode('{\"needResult\":\"0\"}','scanned')"));
        b.append("</ul><p id=\"scan\"></p>");
        return page("理财联盟", b.toString());
    }

    private Reply notices() {
        StringBuilder b = new StringBuilder("<ul>");
        for (JSONObject n : s.items("Notices")) {
            if (Catalogue.day(n.optString("Date")) > System.currentTimeMillis()) continue;
            b.append("<li><b>").append(esc(n.optString("Title"))).append("</b> ")
                    .append(StubServer.format(Catalogue.day(n.optString("Date")), "yyyy-MM-dd")).append("<br>")
                    .append(esc(n.optString("Content"))).append("</li>");
        }
        return page("消息", b.append("</ul>").toString());
    }

    /** Without plannerid the page asks the app who is logged in and reloads with it. */
    private static final String WHO = "<script>if(!/plannerid=\\d/.test(location.search)&&window.lclmJSBridge){"
            + "var u=JSON.parse(lclmJSBridge.getCurrentUserInfo()||'{}');if(u.userid)location.replace(location.pathname+'?plannerid='+u.userid);}</script>";

    private Reply personPoints(Call c) {
        String pid = c.q("plannerid");
        JSONObject p = s.accounts.planners.get(pid);
        StringBuilder b = new StringBuilder(WHO);
        if (p != null) {
            b.append("<p>").append(esc(p.optString("Name"))).append("</p><ul>");
            for (int i = opinions.size() - 1; i >= 0; i--) {
                JSONObject o = opinions.get(i);
                if (!pid.equals(o.optString("PlannerId"))) continue;
                b.append("<li><a href=\"OpinionDetail.aspx?id=").append(esc(o.optString("Id"))).append("\">")
                        .append(esc(o.optString("Title"))).append("</a> ").append(when(o)).append("</li>");
            }
            b.append("</ul><a href=\"WriteContnet.aspx?plannerid=").append(esc(pid)).append("\">写观点</a>");
        }
        return page("观点", b.toString());
    }

    private static String when(JSONObject opinion) {
        return StubServer.format(Catalogue.day(opinion.optString("Date")), "yyyy-MM-dd HH:mm");
    }

    private JSONObject opinionById(String id) {
        for (JSONObject o : opinions) if (o.optString("Id").equals(id)) return o;
        return null;
    }

    private Reply opinion(Call c) {
        return opinionPage(c.q("id"));
    }

    private Reply opinionPage(String id) {
        JSONObject o = opinionById(id);
        if (o == null) return Reply.status(404, obj("ExceptionStatus", "观点不存在"));
        JSONObject p = s.accounts.planners.get(o.optString("PlannerId"));
        return page(o.optString("Title"), "<p>" + esc(p == null ? "" : p.optString("Name")) + " " + when(o)
                + "</p><p>" + esc(o.optString("Content")).replace("\n", "<br>") + "</p>");
    }

    /** GET shows the form; POST (form-encoded plannerid, title, content) saves the opinion. */
    private Reply write(Call c) throws Exception {
        if (c.ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String pair : c.text().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) form.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String pid = form.getOrDefault("plannerid", "");
            if (!s.accounts.planners.containsKey(pid) || form.getOrDefault("title", "").trim().isEmpty()) {
                return Reply.status(400, obj("ExceptionStatus", "请填写标题"));
            }
            JSONObject o = obj("Id", String.valueOf(opinions.size() + 1), "PlannerId", pid, "Title", form.get("title").trim(),
                    "Content", form.getOrDefault("content", ""), "Date", StubServer.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
            opinions.add(o);
            return opinionPage(o.optString("Id"));
        }
        return page("写观点", WHO + "<form method=\"post\">"
                + "<input type=\"hidden\" name=\"plannerid\" value=\"" + esc(c.q("plannerid")) + "\">"
                + "<p><input name=\"title\" placeholder=\"标题\"></p><p><textarea name=\"content\" rows=\"8\"></textarea></p>"
                + "<p><button type=\"submit\">发布</button></p></form>");
    }

    /** News/Detail.aspx?id= : the Url the news replies give, relative to KJPCServerURL. */
    private Reply news(Call c) {
        JSONObject n = s.catalogue.byKey("News", "Id", c.q("id"));
        if (n == null) return Reply.status(404, obj("ExceptionStatus", "资讯不存在"));
        return page(n.optString("Title"), "<p>" + StubServer.format(Catalogue.day(n.optString("CreateDate")), "yyyy-MM-dd HH:mm")
                + "</p><p>" + esc(n.optString("Content")).replace("\n", "</p><p>") + "</p>");
    }

    private Reply sharePlanner(Call c) {
        JSONObject p = s.accounts.planners.get(c.q("id"));
        if (p == null) return Reply.status(404, obj("ExceptionStatus", "理财师不存在"));
        return page(p.optString("Name") + "的名片", "<p>" + esc(p.optString("Signature")) + "</p><p>"
                + esc(p.optString("Description")) + "</p><p><img src=\"/qrcode/planner_" + esc(p.optString("Id")) + ".png\" width=\"200\"></p>");
    }

    /** ptype 1 is a bank product, 2 a fund; pcode is its code. */
    private Reply shareProduct(Call c) {
        boolean fund = c.q("ptype").equals("2");
        JSONObject item = fund ? s.catalogue.byKey("Funds", "FundCode", c.q("pcode")) : s.catalogue.byKey("Products", "ProductCode", c.q("pcode"));
        if (item == null) return Reply.status(404, obj("ExceptionStatus", "产品不存在"));
        String body = fund
                ? "<p>" + esc(item.optString("FundCode")) + " 近一月 " + String.format("%.2f%%", Catalogue.growth(item, 30) * 100) + "</p>"
                : "<p>预期收益 " + String.format("%.2f%%", item.optDouble("ExpectedIncome") * 100) + "，期限 "
                        + esc(item.optString("InvestmentHorizon")) + esc(item.optString("InvestmentHorizonUnit")) + "，起购 "
                        + esc(item.optString("DelegateAmount")) + "万</p>";
        return page(fund ? item.optString("FundName") : item.optString("ProductName"), body);
    }

    // ---------------------------------------------------------------- QR log-in to the website

    /**
     * switch=NewLoginId: the website side, a new code {loginId, Url} to show as a QR code.
     * switch=LoginQrCode: the app, isLogin 0 after the scan and 1 to confirm; answers {Status, Text}.
     * switch=LoginStatus&loginId=: the website polling, {Status, Text, UserId}.
     */
    private Reply qrCodeService(Call c) {
        webLogins.values().removeIf(l -> l.optLong("Expires") < System.currentTimeMillis());
        String loginId = c.q("loginId");
        JSONObject login = webLogins.get(loginId);
        switch (c.q("switch")) {
            case "NewLoginId": {
                String id = UUID.randomUUID().toString().replace("-", "");
                webLogins.put(id, obj("State", "new", "Expires", System.currentTimeMillis() + 300000));
                return Reply.json(obj("loginId", id, "Url", s.data.optString("WebLoginBase", "http://login.host-one.example/qr/") + id));
            }
            case "LoginStatus":
                if (login == null) return Reply.json(obj("Status", "0", "Text", "二维码已失效"));
                return Reply.json(obj("Status", login.optString("State").equals("confirmed") ? "1" : "0",
                        "Text", login.optString("State"), "UserId", login.optString("UserId")));
            case "LoginQrCode":
                break;
            default:
                return Reply.status(400, obj("Status", "0", "Text", "switch"));
        }
        JSONObject p = s.accounts.byPhone(c.q("phone"));
        if (p == null || !StubServer.same(p.optString("Password"), c.q("pwd"))
                || !c.q("userid").isEmpty() && !c.q("userid").equals(p.optString("Id"))) {
            return Reply.json(obj("Status", "0", "Text", "账号或密码错误，请重新登录"));
        }
        if (login == null) return Reply.json(obj("Status", "0", "Text", "二维码已失效，请刷新网页后重新扫描"));
        if (c.q("isLogin").equals("1")) {
            if (!p.optString("Id").equals(login.optString("UserId"))) return Reply.json(obj("Status", "0", "Text", "请先扫描二维码"));
            put(login, "State", "confirmed");
            return Reply.json(obj("Status", "1", "Text", "登录成功"));
        }
        put(login, "State", "scanned");
        put(login, "UserId", p.optString("Id"));
        return Reply.json(obj("Status", "1", "Text", "扫描成功，请在手机上确认登录网页版"));
    }
}
