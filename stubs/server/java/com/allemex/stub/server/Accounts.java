/*
 * Part of the stand-in server (see StubServer), not the real one: planner accounts, customers and
 * their ties to planners, evaluations, points and gold, uploads and the usage log, all in memory.
 */
package com.allemex.stub.server;

import static com.allemex.stub.server.StubServer.obj;
import static com.allemex.stub.server.StubServer.put;

import com.allemex.stub.server.StubServer.Call;
import com.allemex.stub.server.StubServer.Reply;

import java.security.SecureRandom;
import java.text.Collator;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {

    static final String COMMON = "Service/Common/CommonDataService.svc/";
    static final String PLANNER = "Service/Planner/PlannerInfoService.svc/";
    static final String CUSTOMER = "Service/Customer/CustomerService.svc/";
    static final String HEAD = "Service/Common/HeadImageService.svc/";

    /** PlannerWS keys in the order MUser.GetModelWs reads them. */
    private static final String[] PLANNER_WS = {"CardNo", "CardType", "CertificateUrl", "CityCode",
        "Description", "FastQrcodeUrl", "FastImageUrl", "Gold", "WhereTheDot", "HeadOfficeCode", "Id",
        "UId", "JobNumber", "LoginToKen", "Name", "MobilePhoneNo", "QualificationCertification",
        "Signature", "Interest", "Star", "Special", "IsSound", "IsVibration", "ImageUrl",
        "CertificateSourceUrl", "Industry", "InviteCode", "IntroducerInviteCode", "Source",
        "CertificationOrg", "CustomerCount", "EvaluationRate", "VipLevel", "RegistrationID"};
    /** PlannerUpdate keys a planner may change; Gold, Star, counts and VIP level are the server's. */
    private static final String[] PLANNER_EDITABLE = {"Name", "CityCode", "HeadOfficeCode",
        "WhereTheDot", "JobNumber", "Special", "Signature", "Interest", "Industry", "CertificationOrg",
        "RegistrationID"};
    private static final String[] LEVEL_DESC = {"好评", "中评", "差评"};

    private final StubServer s;
    private final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> planners = new LinkedHashMap<>();
    final Map<String, JSONObject> customers = new LinkedHashMap<>();
    /** planner id -> customer id -> tie {CustomerName, CustomerComment, Version, Deleted} */
    private final Map<String, Map<String, JSONObject>> ties = new HashMap<>();
    private final List<JSONObject> evaluations = new ArrayList<>();
    private final Map<String, JSONObject> codes = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> favourites = new HashMap<>();
    final List<JSONObject> logs = new ArrayList<>();
    final List<JSONObject> suggestions = new ArrayList<>();
    private final List<JSONObject> browse;
    private final JSONObject settings;
    private long clock;
    private int seq;

    Accounts(StubServer s) {
        this.s = s;
        JSONObject set = s.data.optJSONObject("Settings");
        settings = set == null ? new JSONObject() : set;
        for (JSONObject p : s.items("Planners")) planners.put(p.optString("Id"), copy(p));
        for (JSONObject c : s.items("Customers")) customers.put(c.optString("Id"), copy(c));
        for (JSONObject f : s.items("Follows")) {
            JSONObject tie = tie(f.optString("PlannerId"), f.optString("CustomerId"), true);
            put(tie, "Version", Catalogue.day(f.optString("CreateDate")));
            put(tie, "CustomerName", f.optString("CustomerName", null));
            put(tie, "CustomerComment", f.optString("CustomerComment", null));
        }
        for (JSONObject e : s.items("Evaluations")) evaluations.add(copy(e));
        browse = s.items("Browse");
    }

    void register() {
        s.route(COMMON + "LoginPlanner", this::login);
        s.route(COMMON + "LoginPlannerCheck", this::loginCheck);
        s.route(COMMON + "VerificationPlannerPhoneExists", c -> Reply.ok(byPhone(c.json().optString("Phone")) != null));
        s.route(COMMON + "GetValCode", this::sendCode);
        s.route(COMMON + "RegisterPlannerOne", this::registerOne);
        s.route(COMMON + "ForgetPwd", this::forgetPassword);
        s.route(COMMON + "UpdateDeviceToken", this::deviceToken);
        s.route(COMMON + "SaveSuggestInfo", this::suggest);
        s.route(COMMON + "GetEvaluationToMe", c -> evaluationPage(c.json(), null, c.json().optString("UserId")));
        s.route(COMMON + "GetEvaluationFromTo", c -> evaluationPage(c.json(), c.json().optString("FromId"), c.json().optString("ToId")));
        s.route(COMMON + "GetNewestEvaluationFromTo", c -> newestEvaluation(c.json().optString("FromId"), c.json().optString("ToId")));
        s.route(COMMON + "GetNewestEvaluationToMe", c -> newestEvaluation(null, c.json().optString("UserId")));
        s.route(COMMON + "DeletePointById", this::deleteEvaluation);
        s.route(COMMON + "UploadFile", this::uploadFile);
        s.route(COMMON + "UpdateCustomerBanks", c -> savePlannerData(c, "Banks"));
        s.route(COMMON + "UpdateCustomerCity", c -> savePlannerData(c, "City"));
        s.route(COMMON + "UpdateCustomerBranch", c -> savePlannerData(c, "Branch"));
        s.route(COMMON + "GetSystemPara", c -> Reply.json(s.data.optJSONObject("SystemPara") == null ? new JSONObject() : s.data.optJSONObject("SystemPara")));

        s.route(PLANNER + "RegisterPlannerTwo", this::registerTwo);
        s.route(PLANNER + "PlannerAuthentication", this::authenticate);
        s.route(PLANNER + "GetPlannerById", this::plannerById);
        s.route(PLANNER + "UpdatePlanner", this::updatePlanner);
        s.route(PLANNER + "UpdatePlannerProperty", this::updateProperty);
        s.route(PLANNER + "UpdatePlannerPassWord", this::changePassword);
        s.route(PLANNER + "UpdatePlannerLoginoutDate", this::logoutDate);
        s.route(PLANNER + "GetPlannerAttentionCustomer", this::customerList);
        s.route(PLANNER + "AddPlannerAttentionCustomer", this::addCustomer);
        s.route(PLANNER + "GetCustomerByQrCodeUrl", this::customerByQrCode);
        s.route(PLANNER + "UpdateCustomerValue", this::updateCustomerValue);
        s.route(PLANNER + "DeletePlannerAttentionCustomer", this::deleteCustomer);
        s.route(PLANNER + "UpdatePlannerAddress", this::addressBook);
        s.route(PLANNER + "GetPeerAcquaintance", this::peers);
        s.route(PLANNER + "GetPointByUserId", this::points);
        s.route(PLANNER + "GetBrowsePlannerCount", this::browseCount);

        s.route(CUSTOMER + "FindCustomerInfoById", this::customerById);
        s.route(CUSTOMER + "CustomerAddGold", this::addGold);
        s.route(CUSTOMER + "GetCustomerFavorites", this::favouriteList);
        s.route(CUSTOMER + "SaveCustomerFavorites", this::saveFavourites);
        s.route(CUSTOMER + "DeleteFavorites", this::deleteFavourites);

        s.route(HEAD + "SaveHeadImage", this::saveHeadImage);
        s.route(HEAD + "SavePlannerCertificate", this::saveCertificate);
        s.route("FALog/FALogService/addFALog", this::addLog);
    }

    // ---------------------------------------------------------------- planners

    JSONObject byPhone(String phone) {
        for (JSONObject p : planners.values()) {
            if (StubServer.same(p.optString("MobilePhoneNo"), phone)) return p;
        }
        return null;
    }

    /** PlannerWS for the app; withToken is false where one planner sees another one. */
    JSONObject plannerWs(JSONObject p, boolean withToken) {
        JSONObject out = new JSONObject();
        for (String key : PLANNER_WS) {
            if (key.equals("CustomerCount")) {
                put(out, key, activeTies(p.optString("Id")).size());
            } else if (key.equals("EvaluationRate")) {
                put(out, key, evaluationRate(p.optString("Id")));
            } else if (!p.isNull(key) && (withToken || !key.equals("LoginToKen"))) {
                put(out, key, p.opt(key));
            }
        }
        return out;
    }

    /** Registration is complete by the app's own rule: an industry and a city. */
    private static boolean complete(JSONObject p) {
        return p.optInt("Industry") > 0 && !p.optString("CityCode").isEmpty();
    }

    private Reply login(Call c) {
        JSONObject j = c.json();
        JSONObject p = byPhone(j.optString("Phone"));
        if (p == null || !StubServer.same(p.optString("Password"), j.optString("Password"))) {
            // The app reads anything but a JSON object with a 2xx status as a refused login.
            return Reply.status(401, obj("ExceptionStatus", "用户/密码输入错误"));
        }
        put(p, "DeviceToKen", j.optString("DeviceToKen", null));
        put(p, "ResourceID", j.optString("ResourceID", null));
        put(p, "LastLogin", System.currentTimeMillis());
        return Reply.json(plannerWs(p, true));
    }

    /** 1 = the login still holds, 0 = the password was changed elsewhere (the app logs out). */
    private Reply loginCheck(Call c) {
        JSONObject j = c.json();
        JSONObject p = byPhone(j.optString("Phone"));
        boolean ok = p != null && StubServer.same(p.optString("Password"), j.optString("Password"));
        return Reply.text(ok ? "1" : "0");
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** Type "1" is for registering, "3" for a forgotten password. */
    private Reply sendCode(Call c) {
        JSONObject j = c.json();
        String phone = j.optString("Phone");
        String type = j.optString("Type");
        JSONObject p = byPhone(phone);
        boolean allowed = validPhone(phone) && (type.equals("3") ? p != null : p == null || !complete(p));
        if (!allowed) return Reply.ok(false);
        String code = String.format("%06d", random.nextInt(1000000));
        long minutes = settings.optLong("CodeMinutes", 10);
        codes.put(phone, obj("Code", code, "Type", type, "Expires", System.currentTimeMillis() + minutes * 60000));
        System.out.println("SMS to " + phone + ": " + code);
        return Reply.ok(true);
    }

    String lastCode(String phone) {
        JSONObject code = codes.get(phone);
        return code == null ? null : code.optString("Code");
    }

    private boolean codeOk(String phone, String code) {
        JSONObject sent = codes.get(phone);
        return sent != null && sent.optString("Code").equals(code)
                && sent.optLong("Expires") >= System.currentTimeMillis();
    }

    private static Reply fail(String message) {
        return Reply.json(obj("ExceptionStatus", message));
    }

    private Reply registerOne(Call c) {
        JSONObject j = c.json();
        String phone = j.optString("MobilePhoneNo");
        String password = j.optString("PassWord");
        if (!validPhone(phone)) return fail("手机号码格式不正确");
        if (!codeOk(phone, j.optString("ValCode"))) return fail("验证码错误或已过期");
        if (password.isEmpty()) return fail("密码不能为空");
        JSONObject p = byPhone(phone);
        if (p != null && (complete(p) || !StubServer.same(p.optString("Password"), password))) {
            return fail("该手机号已注册");
        }
        if (p == null) {
            // A repeated step one (a Volley retry, or back from step two) gets the same account.
            String id = String.valueOf(nextPlannerId());
            p = obj("Id", id, "UId", UUID.randomUUID().toString(), "MobilePhoneNo", phone,
                    "Password", password, "LoginToKen", UUID.randomUUID().toString().replace("-", ""),
                    "Gold", 0, "Star", 0, "IsSound", true, "IsVibration", true, "VipLevel", 0,
                    "CreateDate", System.currentTimeMillis());
            planners.put(id, p);
        }
        return Reply.json(obj("ExceptionStatus", "", "Id", p.optString("Id"),
                "LoginToken", p.optString("LoginToKen"), "UId", p.optString("UId")));
    }

    private int nextPlannerId() {
        int max = settings.optInt("FirstPlannerId", 10001) - 1;
        for (String id : planners.keySet()) {
            try {
                max = Math.max(max, Integer.parseInt(id));
            } catch (NumberFormatException ignored) {
            }
        }
        return max + 1;
    }

    private Reply registerTwo(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        if (p == null) return fail("用户不存在，请重新注册");
        int industry;
        try {
            industry = Integer.parseInt(j.optString("Industry").trim());
        } catch (NumberFormatException e) {
            industry = 0;
        }
        if (j.optString("Name").trim().isEmpty()) return fail("请填写真实姓名");
        if (j.optString("CityCode").isEmpty()) return fail("请选择城市");
        if (industry <= 0) return fail("请选择行业");
        for (String key : new String[] {"Name", "CityCode", "HeadOfficeCode", "WhereTheDot", "JobNumber", "DeviceToKen", "ResourceID"}) {
            put(p, key, j.optString(key, null));
        }
        put(p, "Industry", industry);
        if (p.isNull("InviteCode")) {
            put(p, "InviteCode", newInviteCode());
            put(p, "Gold", p.optInt("Gold") + settings.optInt("RegisterGold", 0));
        }
        put(p, "FastQrcodeUrl", "/qrcode/planner_" + p.optString("Id") + ".png");
        put(p, "Star", star(p));
        return Reply.json(obj("QrCode", p.optString("FastQrcodeUrl"), "ExceptionStatus", ""));
    }

    private String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(letters.charAt(random.nextInt(letters.length())));
            boolean used = false;
            for (JSONObject p : planners.values()) used |= b.toString().equals(p.optString("InviteCode"));
            if (!used) return b.toString();
        }
    }

    /** Star level: a base for a finished profile plus one step per certificate still valid. */
    private int star(JSONObject p) {
        int star = complete(p) ? settings.optInt("StarBase", 1) : 0;
        String today = StubServer.format(System.currentTimeMillis(), "yyyy-MM-dd");
        for (String entry : StubServer.split(p.optString("QualificationCertification"), "\\|")) {
            String[] f = entry.split(":");
            if (f.length >= 3 && f[1].compareTo(today) >= 0) star += settings.optInt("StarPerCertificate", 1);
        }
        return Math.min(star, settings.optInt("StarMax", 5));
    }

    /** Looks the ID up in the data file's certificate register ("Certificates"). */
    private Reply authenticate(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        String cardNo = j.optString("CardNo").trim().toUpperCase(Locale.ROOT);
        JSONObject found = null;
        for (JSONObject cert : s.items("Certificates")) {
            boolean typeOk = cert.isNull("CardType") || cert.optString("CardType").equals(j.optString("CardType"));
            if (typeOk && cert.optString("CardNo").toUpperCase(Locale.ROOT).equals(cardNo)
                    && cert.optString("Name").equals(j.optString("Name").trim())) {
                found = cert;
            }
        }
        if (p == null || found == null || cardNo.isEmpty()) return Reply.json(obj("StringValue", ""));
        String certificates = found.optString("Certificates");
        for (JSONObject other : planners.values()) {
            if (other != p && cardNo.equals(other.optString("CardNo"))
                    && !other.optString("QualificationCertification").isEmpty()) {
                return Reply.json(obj("StringValue", certificates + "卍" + p.optInt("Star") + "卍" + p.optInt("Gold") + "卍1"));
            }
        }
        put(p, "Name", j.optString("Name").trim());
        put(p, "CardType", j.optString("CardType"));
        put(p, "CardNo", cardNo);
        put(p, "QualificationCertification", certificates);
        put(p, "CertificationOrg", found.optString("CertificationOrg", null));
        JSONArray credited = p.optJSONArray("CreditedCertificates");
        if (credited == null) credited = new JSONArray();
        for (String entry : StubServer.split(certificates, "\\|")) {
            String no = entry.substring(entry.lastIndexOf(':') + 1);
            if (!credited.toString().contains("\"" + no + "\"")) {
                credited.put(no);
                put(p, "Gold", p.optInt("Gold") + settings.optInt("CertificateGold", 0));
            }
        }
        put(p, "CreditedCertificates", credited);
        put(p, "Star", star(p));
        return Reply.json(obj("StringValue", certificates + "卍" + p.optInt("Star") + "卍" + p.optInt("Gold") + "卍0"));
    }

    private Reply plannerById(Call c) {
        JSONObject p = planners.get(c.json().optString("Id"));
        if (p == null) return Reply.status(404, obj("ExceptionStatus", "用户不存在"));
        return Reply.json(plannerWs(p, true));
    }

    private Reply updatePlanner(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        if (p == null) return Reply.ok(false);
        for (String key : PLANNER_EDITABLE) {
            if (!j.has(key)) continue;
            put(p, key, key.equals("Industry") ? (Object) j.optInt(key) : j.optString(key));
        }
        String introducer = j.optString("IntroducerInviteCode");
        if (p.optString("IntroducerInviteCode").isEmpty() && !introducer.isEmpty()
                && !introducer.equals(p.optString("InviteCode"))) {
            for (JSONObject other : planners.values()) {
                if (introducer.equals(other.optString("InviteCode"))) put(p, "IntroducerInviteCode", introducer);
            }
        }
        put(p, "Star", star(p));
        return Reply.ok(true);
    }

    private Reply updateProperty(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        String field;
        switch (j.optString("key")) {
            case "UpdatePlannerDescription": field = "Description"; break;
            case "UpdatePlannerSignature": field = "Signature"; break;
            case "UpdatePlannerInterest": field = "Interest"; break;
            case "DeleteCertificateUrl": field = "CertificateUrl"; break;
            default: field = null;
        }
        if (p == null || field == null) return Reply.ok(false);
        put(p, field, j.optString("value"));
        return Reply.ok(true);
    }

    private Reply changePassword(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        if (p == null) return fail("用户不存在");
        if (!StubServer.same(p.optString("Password"), j.optString("Password"))) return fail("原密码错误");
        if (j.optString("newPassword").isEmpty()) return fail("新密码不能为空");
        put(p, "Password", j.optString("newPassword"));
        return fail("");
    }

    private Reply forgetPassword(Call c) {
        JSONObject j = c.json();
        String phone = j.optString("Phone");
        JSONObject p = byPhone(phone);
        if (p == null || !codeOk(phone, j.optString("ValCode")) || j.optString("NewPassword").isEmpty()) {
            return Reply.ok(false);
        }
        put(p, "Password", j.optString("NewPassword"));
        codes.remove(phone);
        return Reply.ok(true);
    }

    private Reply deviceToken(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("UserId"));
        if (p == null) return Reply.ok(false);
        put(p, "DeviceToKen", j.optString("DeviceToken"));
        return Reply.ok(true);
    }

    private Reply logoutDate(Call c) {
        JSONObject p = planners.get(c.json().optString("Id"));
        if (p == null) return Reply.ok(false);
        put(p, "LoginoutDate", System.currentTimeMillis());
        return Reply.ok(true);
    }

    private Reply suggest(Call c) {
        JSONObject j = c.json();
        if (j.optString("Content").trim().isEmpty()) return Reply.ok(false);
        suggestions.add(put(j, "CreateDate", System.currentTimeMillis()));
        return Reply.ok(true);
    }

    /** Pass-through uploads of the planner's bank, city or branch choice, kept on the planner. */
    private Reply savePlannerData(Call c, String key) {
        Object body = c.jsonValue();
        JSONObject first = body instanceof JSONArray ? ((JSONArray) body).optJSONObject(0) : (JSONObject) (body instanceof JSONObject ? body : null);
        String id = first == null ? "" : first.optString("Id", first.optString("UserId"));
        JSONObject p = planners.get(id);
        if (p == null) return Reply.ok(false);
        put(p, key, body);
        return Reply.ok(true);
    }

    private Reply peers(Call c) {
        String uid = c.value();
        JSONObject me = planners.get(uid);
        if (me == null) return Reply.json(new JSONArray());
        List<Object[]> scored = new ArrayList<>();
        for (JSONObject p : planners.values()) {
            if (p == me || !complete(p)) continue;
            int score = 0;
            for (String cid : activeTies(p.optString("Id")).keySet()) {
                if (activeTies(uid).containsKey(cid)) score += 10;
            }
            if (StubServer.same(p.optString("HeadOfficeCode"), me.optString("HeadOfficeCode"))) score += 2;
            if (StubServer.same(p.optString("CityCode"), me.optString("CityCode"))) score += 1;
            if (score > 0) scored.add(new Object[] {score, p});
        }
        scored.sort((a, b) -> (Integer) b[0] - (Integer) a[0]);
        JSONArray out = new JSONArray();
        for (Object[] e : StubServer.page(scored, settings.optInt("PeerCount", 20), 1)) out.put(plannerWs((JSONObject) e[1], false));
        return Reply.json(out);
    }

    /** Points from evaluations, certificates and customers; the level is how many thresholds it passed. */
    private Reply points(Call c) {
        Object body = c.jsonValue();
        String uid = body instanceof JSONObject ? ((JSONObject) body).optString("UserId") : c.value();
        JSONObject p = planners.get(uid);
        if (p == null) return Reply.status(404, obj("ExceptionStatus", "用户不存在"));
        JSONObject rules = settings.optJSONObject("PointRules");
        if (rules == null) rules = new JSONObject();
        int point = 0;
        for (JSONObject e : evaluationsTo(uid)) {
            point += rules.optInt(new String[] {"Good", "Mid", "Bad"}[Math.min(2, Math.max(0, e.optInt("Level")))]);
        }
        point += rules.optInt("Certificate") * StubServer.split(p.optString("QualificationCertification"), "\\|").size();
        point += rules.optInt("Customer") * activeTies(uid).size();
        JSONArray levels = settings.optJSONArray("PointLevels");
        int level = 0;
        for (int i = 0; levels != null && i < levels.length(); i++) {
            if (point >= levels.optInt(i)) level = i + 1;
        }
        return Reply.json(obj("UserId", uid, "Point", point, "Level", level, "Gold", p.optInt("Gold"), "Star", p.optInt("Star")));
    }

    private Reply browseCount(Call c) {
        String uid = c.json().optString("Id");
        List<String> people = new ArrayList<>();
        int count = 0;
        for (JSONObject b : browse) {
            if (!uid.equals(b.optString("PlannerId"))) continue;
            count++;
            if (!people.contains(b.optString("CustomerId"))) people.add(b.optString("CustomerId"));
        }
        return Reply.text(obj("BrowseCount", count, "PersonCount", people.size()).toString());
    }

    // ---------------------------------------------------------------- customers

    private JSONObject tie(String plannerId, String customerId, boolean create) {
        Map<String, JSONObject> mine = ties.computeIfAbsent(plannerId, k -> new LinkedHashMap<>());
        JSONObject tie = mine.get(customerId);
        if (tie == null && create) {
            tie = obj("Version", tick(), "Deleted", false);
            mine.put(customerId, tie);
        }
        return tie;
    }

    private Map<String, JSONObject> activeTies(String plannerId) {
        Map<String, JSONObject> out = new LinkedHashMap<>();
        Map<String, JSONObject> mine = ties.get(plannerId);
        if (mine != null) {
            mine.forEach((cid, t) -> {
                if (!t.optBoolean("Deleted") && customers.containsKey(cid)) out.put(cid, t);
            });
        }
        return out;
    }

    /** A customer follows a planner from the customer app (not part of this app's traffic). */
    boolean follow(String plannerId, String customerId) {
        if (!planners.containsKey(plannerId) || !customers.containsKey(customerId)) return false;
        JSONObject tie = tie(plannerId, customerId, true);
        put(tie, "Deleted", false);
        put(tie, "Version", tick());
        return true;
    }

    /** A version stamp that only grows, in ms. */
    private long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    /** CustomerWS in the order MCustomer.getModelFromServerModel reads it. */
    JSONObject customerWs(JSONObject c, JSONObject tie) {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"Sex", "PinYin", "NickName", "Phone", "FastImageUrl"}) put(out, key, c.opt(key));
        if (!c.optString("QrCode").isEmpty()) put(out, "FastQrcodeUrl", "/qrcode/customer_" + c.optString("Id") + ".png");
        put(out, "CityCode", c.opt("CityCode"));
        put(out, "Gold", String.valueOf(c.optInt("Gold")));
        put(out, "Id", c.optString("Id"));
        if (!c.isNull("RiskPoint")) {
            put(out, "MCustomerRiskTest", obj("RiskPoint", c.optString("RiskPoint")));
            put(out, "RiskPoint", c.optString("RiskPoint"));
        }
        if (tie != null) {
            put(out, "CustomerName", tie.opt("CustomerName"));
            put(out, "CustomerComment", tie.opt("CustomerComment"));
        }
        return out;
    }

    private Reply customerList(Call c) {
        JSONObject j = c.json();
        String pid = j.optString("Id");
        long since;
        try {
            since = Long.parseLong(j.optString("VersionDate").trim());
        } catch (NumberFormatException e) {
            since = 0;
        }
        JSONArray list = new JSONArray();
        JSONArray deleted = new JSONArray();
        long version = since;
        Map<String, JSONObject> mine = ties.get(pid);
        if (mine != null) {
            for (Map.Entry<String, JSONObject> e : mine.entrySet()) {
                long v = e.getValue().optLong("Version");
                version = Math.max(version, v);
                JSONObject customer = customers.get(e.getKey());
                if (v <= since || customer == null) continue;
                if (e.getValue().optBoolean("Deleted")) {
                    deleted.put(e.getKey());
                } else {
                    list.put(customerWs(customer, e.getValue()));
                }
            }
        }
        return Reply.json(obj("CreateDate", String.valueOf(version), "List", list, "DelList", deleted));
    }

    /** Serves both the search by phone and the add: a known planner id also ties the customer. */
    private Reply addCustomer(Call c) {
        JSONObject j = c.json();
        JSONObject customer = null;
        for (JSONObject cu : customers.values()) {
            if (StubServer.same(cu.optString("Phone"), j.optString("MobilePhoneNo").trim())) customer = cu;
        }
        if (customer == null) return Reply.status(404, obj("ExceptionStatus", "没有找到当前客户"));
        String pid = j.optString("Id");
        JSONObject tie = null;
        if (planners.containsKey(pid)) {
            tie = tie(pid, customer.optString("Id"), true);
            if (tie.optBoolean("Deleted")) {
                put(tie, "Deleted", false);
                put(tie, "Version", tick());
            }
        }
        return Reply.json(customerWs(customer, tie));
    }

    /** The scanned text is matched against each customer's QR content, then by its id= value. */
    private Reply customerByQrCode(Call c) {
        String url = c.value();
        JSONObject customer = null;
        for (JSONObject cu : customers.values()) {
            if (StubServer.same(cu.optString("QrCode"), url)) customer = cu;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]id=(\\d+)").matcher(url);
        if (customer == null && m.find()) customer = customers.get(m.group(1));
        if (customer == null || customer.optString("Id").equals("0")) {
            return Reply.status(404, obj("ExceptionStatus", "获取客户信息失败"));
        }
        return Reply.json(customerWs(customer, null));
    }

    private Reply customerById(Call c) {
        JSONObject customer = customers.get(c.value());
        if (customer == null) return Reply.status(404, obj("ExceptionStatus", "1"));
        return Reply.json(customerWs(customer, null));
    }

    private Reply updateCustomerValue(Call c) {
        JSONObject j = c.json();
        JSONObject tie = tie(j.optString("PlannerId"), j.optString("CustomerId"), false);
        JSONObject customer = customers.get(j.optString("CustomerId"));
        if (tie == null || tie.optBoolean("Deleted") || customer == null) {
            return Reply.status(404, obj("ExceptionStatus", "客户不存在"));
        }
        String key = j.optString("Key");
        if (!key.equals("CustomerName") && !key.equals("CustomerComment")) return Reply.status(400, obj("ExceptionStatus", "Key"));
        put(tie, key, j.optString("Value"));
        put(tie, "Version", tick());
        if (key.equals("CustomerComment")) return Reply.text("true");
        String name = j.optString("Value").trim();
        return Reply.json(name.isEmpty() ? customer.optString("PinYin") : pinyinInitials(name));
    }

    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static final String FIRSTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";

    /** Sort key of a name: letters and digits as they are, common Chinese characters by pinyin initial. */
    static String pinyinInitials(String name) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        Charset gb = Charset.forName("GB2312");
        StringBuilder out = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (ch < 128) {
                if (Character.isLetterOrDigit(ch)) out.append(Character.toUpperCase(ch));
                continue;
            }
            byte[] b = String.valueOf(ch).getBytes(gb);
            // Only GB2312 level one (0xB0A1-0xD7F9) is ordered by pinyin.
            if (b.length != 2 || (b[0] & 0xff) < 0xB0 || (b[0] & 0xff) > 0xD7) {
                out.append('#');
                continue;
            }
            int i = FIRSTS.length() - 1;
            while (i > 0 && collator.compare(String.valueOf(ch), String.valueOf(FIRSTS.charAt(i))) < 0) i--;
            out.append(LETTERS.charAt(i));
        }
        return out.toString();
    }

    private Reply deleteCustomer(Call c) {
        JSONObject j = c.json();
        JSONObject tie = tie(j.optString("PlannerId"), j.optString("CustomerId"), false);
        if (tie == null || tie.optBoolean("Deleted")) return Reply.text("false");
        put(tie, "Deleted", true);
        put(tie, "Version", tick());
        return Reply.text("true");
    }

    /** Keeps the planner's address book; answers with the numbers that belong to customers. */
    private Reply addressBook(Call c) {
        JSONObject j = c.json();
        JSONObject p = planners.get(j.optString("Id"));
        JSONArray book = j.optJSONArray("MPlannerAddress");
        if (p == null || book == null) return Reply.status(400, obj("ExceptionStatus", "参数错误"));
        put(p, "Address", book);
        JSONArray registered = new JSONArray();
        for (JSONObject entry : StubServer.list(book)) {
            String phone = entry.optString("MobilePhoneNo");
            for (JSONObject cu : customers.values()) {
                if (phone.equals(cu.optString("Phone"))) registered.put(phone);
            }
        }
        return Reply.json(registered);
    }

    /** Type 6 is a planner's reward to a customer, paid from the planner's gold; others are grants. */
    private Reply addGold(Call c) {
        JSONObject j = c.json();
        int gold = j.optInt("Gold");
        JSONObject to = account(j.optString("ToId"));
        JSONObject from = account(j.optString("FromId"));
        if (to == null || gold < 0) return Reply.ok(false);
        if (j.optString("Type").equals("6")) {
            if (from == null || from.optInt("Gold") < gold) return Reply.ok(false);
            put(from, "Gold", from.optInt("Gold") - gold);
        }
        put(to, "Gold", to.optInt("Gold") + gold);
        return Reply.json(obj("BoolValue", true, "StringValue", String.valueOf(to.optInt("Gold"))));
    }

    private JSONObject account(String id) {
        return planners.containsKey(id) ? planners.get(id) : customers.get(id);
    }

    // ---------------------------------------------------------------- favourites (no caller in the tree)

    /** Body: {UserId} or the bare id; the reply lists {ProductCode, ProductType, CreateDate}. */
    private Reply favouriteList(Call c) {
        Object body = c.jsonValue();
        String uid = body instanceof JSONObject ? ((JSONObject) body).optString("UserId") : c.value();
        Map<String, JSONObject> mine = favourites.get(uid);
        return Reply.json(StubServer.array(mine == null ? new ArrayList<>() : new ArrayList<>(mine.values())));
    }

    /** Body: {UserId, ProductCode, ProductType} or an array of them. */
    private Reply saveFavourites(Call c) {
        Object body = c.jsonValue();
        List<JSONObject> items = body instanceof JSONArray ? StubServer.list((JSONArray) body)
                : body instanceof JSONObject ? StubServer.list(new JSONArray().put(body)) : new ArrayList<>();
        int saved = 0;
        for (JSONObject item : items) {
            String uid = item.optString("UserId");
            String code = item.optString("ProductCode");
            if (account(uid) == null || code.isEmpty()) continue;
            favourites.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(code,
                    obj("ProductCode", code, "ProductType", item.optString("ProductType"),
                            "CreateDate", StubServer.netDate(System.currentTimeMillis())));
            saved++;
        }
        return Reply.ok(saved > 0);
    }

    private Reply deleteFavourites(Call c) {
        JSONObject j = c.json();
        Map<String, JSONObject> mine = favourites.get(j.optString("UserId"));
        boolean removed = false;
        for (String code : StubServer.split(j.optString("ProductCode"), ",")) {
            removed |= mine != null && mine.remove(code) != null;
        }
        return Reply.ok(removed);
    }

    // ---------------------------------------------------------------- evaluations

    private List<JSONObject> evaluationsTo(String toId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : evaluations) {
            if (e.optString("ToId").equals(toId)) out.add(e);
        }
        return out;
    }

    private String evaluationRate(String plannerId) {
        List<JSONObject> all = evaluationsTo(plannerId);
        if (all.isEmpty()) return "";
        int good = 0;
        for (JSONObject e : all) if (e.optInt("Level") == 0) good++;
        return String.valueOf(Math.round(good * 100.0 / all.size()));
    }

    private JSONObject evaluationWs(JSONObject e) {
        JSONObject from = customers.get(e.optString("FromId"));
        JSONObject to = planners.get(e.optString("ToId"));
        long date = Catalogue.day(e.optString("CreateDate"));
        int level = Math.min(2, Math.max(0, e.optInt("Level")));
        return obj("Id", e.optString("Id"), "CreateDate", StubServer.netDate(date),
                "CreateDateString", StubServer.format(date, "yyyy-MM-dd HH:mm"),
                "FromId", e.optLong("FromId"), "FromName", from == null ? "" : from.optString("NickName"),
                "FromPhoneNo", from == null ? "" : from.optString("Phone"), "ToId", e.optLong("ToId"),
                "ToName", to == null ? "" : to.optString("Name"),
                "ImageURL", from == null ? "" : from.optString("FastImageUrl"),
                "Level", level, "LevelDesc", LEVEL_DESC[level], "Content", e.optString("Content"));
    }

    private List<JSONObject> evaluationsFor(String fromId, String toId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : evaluationsTo(toId)) {
            if (fromId == null || e.optString("FromId").equals(fromId)) out.add(e);
        }
        out.sort(Comparator.comparingLong((JSONObject e) -> Catalogue.day(e.optString("CreateDate"))).reversed());
        return out;
    }

    private Reply evaluationPage(JSONObject j, String fromId, String toId) {
        List<JSONObject> all = evaluationsFor(fromId, toId);
        JSONArray list = new JSONArray();
        for (JSONObject e : StubServer.page(all, j.optInt("PageSize", 20), j.optInt("PageIndex", 1))) list.put(evaluationWs(e));
        return Reply.json(obj("List", list, "TotalCount", all.size()));
    }

    private Reply newestEvaluation(String fromId, String toId) {
        List<JSONObject> all = evaluationsFor(fromId, toId);
        JSONArray list = new JSONArray();
        if (!all.isEmpty()) list.put(evaluationWs(all.get(0)));
        int[] counts = new int[3];
        for (JSONObject e : all) counts[Math.min(2, Math.max(0, e.optInt("Level")))]++;
        return Reply.json(obj("List", list, "TotalCount", all.size(), "GoodCount", counts[0],
                "MidCount", counts[1], "BadCount", counts[2], "EvaluationRate", evaluationRate(toId)));
    }

    private Reply deleteEvaluation(Call c) {
        String id = c.value();
        boolean removed = evaluations.removeIf(e -> e.optString("Id").equals(id));
        return Reply.text(String.valueOf(removed));
    }

    // ---------------------------------------------------------------- uploads and the log

    private String storeUpload(String folder, String name, String ext, byte[] bytes) {
        String path = "/upload/" + folder + "/" + name.replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + (++seq) + "." + ext.replaceAll("[^A-Za-z0-9]", "");
        s.pages.store(path, bytes);
        return path;
    }

    /** UploadFile/{name}/{ext}: raw bytes in, the file's path back as a JSON string. */
    private Reply uploadFile(Call c) {
        if (c.args.size() < 2 || c.body.length == 0) return Reply.text("");
        return Reply.json(storeUpload("chat", c.args.get(0), c.args.get(1), c.body));
    }

    /** SaveHeadImage/{uid}/{name}/{ext} */
    private Reply saveHeadImage(Call c) {
        JSONObject p = c.args.size() < 3 ? null : planners.get(c.args.get(0));
        if (p == null || c.body.length == 0) return fail("上传失败");
        String path = storeUpload("head", p.optString("Id") + "_" + c.args.get(1), c.args.get(2), c.body);
        put(p, "FastImageUrl", path);
        put(p, "ImageUrl", path);
        return Reply.json(obj("StringValue", path));
    }

    /** SavePlannerCertificate/{uid}/{fileName}/png/{index}: inserted into the honour list at index. */
    private Reply saveCertificate(Call c) {
        JSONObject p = c.args.size() < 4 ? null : planners.get(c.args.get(0));
        if (p == null || c.body.length == 0) return Reply.text("");
        String path = storeUpload("honour", p.optString("Id") + "_" + c.args.get(1), c.args.get(2), c.body);
        List<String> honours = StubServer.split(p.optString("CertificateUrl"), ";");
        int index;
        try {
            index = (int) Double.parseDouble(c.args.get(3));
        } catch (NumberFormatException e) {
            index = honours.size();
        }
        honours.add(Math.max(0, Math.min(index, honours.size())), path);
        put(p, "CertificateUrl", String.join(";", honours));
        return Reply.json(path);
    }

    /** The usage log: "1" tells the app it may clear its copy. */
    private Reply addLog(Call c) {
        JSONObject j = c.json();
        if (j.optString("content").isEmpty()) return Reply.text("0");
        logs.add(put(j, "Received", System.currentTimeMillis()));
        return Reply.text("1");
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
