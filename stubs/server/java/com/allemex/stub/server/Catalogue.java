/*
 * Part of the stand-in server (see StubServer), not the real one: bank products, funds, trusts,
 * private funds, price series, news, adverts and the newest app version, read from the data file
 * and filtered, sorted, paged and averaged per request.
 */
package com.allemex.stub.server;

import static com.allemex.stub.server.StubServer.obj;
import static com.allemex.stub.server.StubServer.put;

import com.allemex.stub.server.StubServer.Call;
import com.allemex.stub.server.StubServer.Reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class Catalogue {

    static final String PRODUCT = "Service/Products/ProductCusService.svc/";
    static final String FUND = "Service/Products/FundCusService.svc/";
    static final String PRICE = "Service/Common/CProductsPriceService.svc/";
    static final long DAY = 86400000L;

    /** Field, row and part separators of the bulk feeds the app's caches split. */
    private static final String COL = "¤", ROW = "＠", PART = "卐";
    /** Upper bounds in days of the bank-product terms FPWMA001..005 (compare types 5..9). */
    private static final int[] BANDS = {30, 90, 180, 365, Integer.MAX_VALUE};
    private static final String[] BAND_DEPOSIT = {"Demand", "3M", "6M", "1Y", "2Y"};

    private final StubServer s;

    Catalogue(StubServer s) {
        this.s = s;
    }

    void register() {
        s.route(PRODUCT + "GetCusProductDetail", this::productDetail);
        s.route(PRODUCT + "GetContrastExpectedReturn", this::compare);
        s.route(PRODUCT + "GetTrustPeDetail", this::trustDetail);
        s.route(PRODUCT + "GetTrustPEInfoList", this::trustFeed);
        s.route(PRODUCT + "GetCusProduct", this::productFeed);
        s.route(FUND + "GetFundDetail", this::fundDetail);
        s.route(FUND + "GetFundManager", this::fundManagers);
        s.route(FUND + "GetFundCompany", this::fundCompany);
        s.route(FUND + "GetCusFund", c -> fundFeed(c, false));
        s.route(FUND + "GetCusBabyFund", c -> fundFeed(c, true));
        s.route(PRICE + "GetProductPrice", this::prices);
        s.route(PRICE + "GetRemoveProduct", this::removed);
        s.route(Accounts.COMMON + "GetFinanceBaseData", this::baseData);
        s.route(Accounts.COMMON + "GetProductAttention", this::attention);
        s.route(Accounts.PLANNER + "GetPlannerNewsMoreList", c -> Reply.json(groups(news("planner"))));
        s.route(Accounts.PLANNER + "GetPlannerCouncilNewsMoreList", c -> Reply.json(groups(news("council"))));
        s.route(Accounts.PLANNER + "GetPlannerNewsList_All", this::newsPage);
        s.route(Accounts.PLANNER + "GetPlannerNewsList", c -> latestNews(c, "planner"));
        s.route(Accounts.PLANNER + "GetPlannerCouncilNewsList", c -> latestNews(c, "council"));
        s.route(Accounts.PLANNER + "GetAdvertisementList", this::adverts);
        s.route(Accounts.PLANNER + "GetPlannerAudioNewsByDay", this::audio);
        s.route("Service/Common/OnlineInfoService.svc/GetNewClient", this::newClient);
    }

    // ---------------------------------------------------------------- dates

    /** "yyyy-MM-dd[ HH:mm]" or "today", "today-3", "today+30 09:30" (days from today, Beijing). */
    static long day(String text) {
        if (text == null) return 0;
        text = text.trim();
        if (!text.startsWith("today")) return StubServer.parseDate(text);
        String rest = text.substring(5);
        String time = "";
        int space = rest.indexOf(' ');
        if (space >= 0) {
            time = rest.substring(space);
            rest = rest.substring(0, space);
        }
        long offset = rest.isEmpty() ? 0 : Long.parseLong(rest.replace("+", ""));
        String date = StubServer.format(System.currentTimeMillis() + offset * DAY, "yyyy-MM-dd");
        return StubServer.parseDate(date + time);
    }

    static long today() {
        return day("today");
    }

    // ---------------------------------------------------------------- bank products

    private JSONObject product(String code) {
        for (JSONObject p : s.items("Products")) {
            if (p.optString("ProductCode").equalsIgnoreCase(code.trim())) return p;
        }
        return null;
    }

    private static int days(JSONObject p) {
        return p.optInt("InvestmentHorizonDay", Integer.MAX_VALUE);
    }

    private static int band(JSONObject p) {
        int d = days(p);
        for (int i = 0; i < BANDS.length; i++) if (d < BANDS[i] || (i == BANDS.length - 1)) return i;
        return BANDS.length - 1;
    }

    /** Still on sale or before sale: the end of sale is not past. */
    private static boolean onSale(JSONObject p) {
        long end = day(p.optString("EndSaleDate"));
        return end == 0 || end >= today();
    }

    private static String millis(String date) {
        long ms = day(date);
        return ms == 0 ? "" : String.valueOf(ms);
    }

    private Reply productDetail(Call c) {
        JSONObject p = product(c.value());
        if (p == null) return Reply.status(404, obj("ExceptionStatus", "产品不存在"));
        JSONObject out = obj("ProductCode", p.optString("ProductCode"), "ProductName", p.optString("ProductName"),
                "RiskTip", p.optString("RiskTip"), "ProductEvaluate", p.optDouble("ProductEvaluate", 0),
                "DelegateAmount", p.optString("DelegateAmount"), "Currency", p.optString("Currency", "CNY"),
                "IsPreservation", p.optString("BreakEvenProportion", "0").equals("0") ? "0" : "1",
                "ProductType", p.optString("ProductType"),
                "StartSaleDate", day(p.optString("StartSaleDate")) / 1000);
        return Reply.json(out);
    }

    /** The 23 fields of MProduct.InitServiceModel; dates in epoch ms, which its ConverLongToDate turns into seconds. */
    private String productRow(JSONObject p) {
        String state;
        long now = today(), start = day(p.optString("StartSaleDate")), end = day(p.optString("EndSaleDate"));
        long due = day(p.optString("EndDate"));
        if (start > now || start == 0 && end == 0) state = "预售";
        else if (end != 0 && now > end) state = due != 0 && now > due ? "过期" : "停售";
        else state = "在售";
        return row(p.optString("ProductCode"), p.optString("ProductName"), p.optString("ProductType"),
                p.optString("ExpectedIncome"), p.optString("DelegateAmount"), p.optString("Currency", "CNY"),
                p.optString("InvestmentHorizon", "--"), p.optString("InvestmentHorizonUnit"),
                p.optString("InvestmentHorizonDay"), millis(p.optString("EndSaleDate")),
                millis(p.optString("EndDate")), millis(p.optString("StartCalDate")),
                millis(p.optString("StartSaleDate")), p.optString("BankCode"), p.optString("ProfitType"),
                p.optString("BreakEvenProportion"), p.optString("RiskTypeName"), p.optString("PdtCode"),
                p.optString("IssAreaRelCodes"), StubServer.format(version(p), "yyyy-MM-dd HH:mm:ss"),
                p.optString("Attention"), p.optString("AttentionPercentage"), state);
    }

    private Reply productFeed(Call c) {
        return Reply.text(feed(c, s.items("Products"), "ProductName", this::productRow));
    }

    // ---------------------------------------------------------------- funds

    private JSONObject fund(String code) {
        for (JSONObject f : s.items("Funds")) {
            if (f.optString("FundCode").equals(code.trim())) return f;
        }
        return null;
    }

    static boolean isMoney(JSONObject f) {
        return f.optInt("FundType") == 3;
    }

    /** Dated values of a "Prices" array [[date, value], ...], oldest first. */
    static TreeMap<Long, Double> series(JSONObject item) {
        TreeMap<Long, Double> out = new TreeMap<>();
        JSONArray prices = item.optJSONArray("Prices");
        for (int i = 0; prices != null && i < prices.length(); i++) {
            JSONArray point = prices.optJSONArray(i);
            if (point != null) out.put(day(point.optString(0)), point.optDouble(1));
        }
        return out;
    }

    /** Value on or before a day; the first value when the series starts later. */
    private static double at(TreeMap<Long, Double> series, long when) {
        Map.Entry<Long, Double> e = series.floorEntry(when);
        return e != null ? e.getValue() : series.firstEntry().getValue();
    }

    /** Net-value growth over the last n days, or for a money fund the income per unit. */
    static double growth(JSONObject f, int days) {
        TreeMap<Long, Double> series = series(f);
        if (series.isEmpty()) return 0;
        long last = series.lastKey();
        if (isMoney(f)) {
            double sum = 0;
            for (double v : series.subMap(last - days * DAY, false, last, true).values()) sum += v;
            return sum / 10000;
        }
        return series.lastEntry().getValue() / at(series, last - days * DAY) - 1;
    }

    /** Seven-day annualised yield of a money fund from its income per 10,000 units. */
    static double sevenDay(JSONObject f, long until) {
        TreeMap<Long, Double> series = series(f);
        double sum = 0;
        for (double v : series.subMap(until - 7 * DAY, false, until, true).values()) sum += v;
        return sum / 10000 * 365 / 7;
    }

    private static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    /**
     * The 16 fields of MFund.InitModel (the baby-fund feed adds the seven-day yield). A money fund
     * has its income per 10,000 units and its seven-day yield where other funds have their unit and
     * accumulated net values (the fund list shows them as 万份收益 and 七日年化); a baby fund is type 7.
     */
    private String fundRow(JSONObject f, boolean baby) {
        TreeMap<Long, Double> series = series(f);
        boolean money = isMoney(f);
        double nav = series.isEmpty() ? 1.0 : series.lastEntry().getValue();
        String date = series.isEmpty() ? "" : StubServer.format(series.lastKey(), "yyyy-MM-dd");
        String value = String.format(Locale.ROOT, "%.4f", nav);
        String accumulated = money ? String.valueOf(round(sevenDay(f, series.isEmpty() ? 0 : series.lastKey()), 6))
                : String.format(Locale.ROOT, "%.4f", nav + f.optDouble("Dividends", 0));
        List<String> fields = StubServer.listOf(f.optString("FundCode"), f.optString("FundName"),
                f.optBoolean("IsBaby") ? "7" : f.optString("FundType"), f.optString("FundTypeChar"),
                String.valueOf(round(growth(f, 30), 6)),
                String.valueOf(round(growth(f, 91), 6)), String.valueOf(round(growth(f, 182), 6)),
                value, accumulated, date,
                sizeBand(f.optDouble("FundSize", 0)), f.optString("FundCompanyCode"), f.optString("InvestmentStyle"),
                f.optString("Attention"), f.optString("AttentionPercentage"), f.optString("PurchaseState", "1"));
        if (baby) fields.add(String.valueOf(round(sevenDay(f, series.isEmpty() ? 0 : series.lastKey()), 6)));
        return row(fields.toArray(new String[0]));
    }

    /**
     * The list feed carries a fund's size (亿) as the band that the fund filter's scale keys name and
     * FundCache matches: 1 under 5, 2 under 30, 3 under 50, 4 up to 100, 5 above.
     */
    private static String sizeBand(double size) {
        return size < 5 ? "1" : size < 30 ? "2" : size < 50 ? "3" : size <= 100 ? "4" : "5";
    }

    private Reply fundFeed(Call c, boolean baby) {
        List<JSONObject> funds = new ArrayList<>();
        for (JSONObject f : s.items("Funds")) if (!baby || f.optBoolean("IsBaby")) funds.add(f);
        return Reply.text(feed(c, funds, "FundName", f -> fundRow(f, baby)));
    }

    private Reply fundDetail(Call c) {
        JSONObject j = c.json();
        JSONObject f = fund(j.optString("Code"));
        if (f == null) return Reply.status(404, obj("ExceptionStatus", "基金不存在"));
        JSONArray managers = new JSONArray();
        for (String id : strings(f.optJSONArray("Managers"))) {
            JSONObject m = byKey("FundManagers", "Id", id);
            if (m != null) managers.put(obj("Id", id, "Name", m.optString("Name")));
        }
        JSONObject company = byKey("FundCompanies", "Code", f.optString("FundCompanyCode"));
        JSONObject out = obj("FundCode", f.optString("FundCode"), "FundName", f.optString("FundName"),
                "PurchaseStateChar", f.optString("PurchaseStateChar"), "RedemptionStateChar", f.optString("RedemptionStateChar"),
                "FundSize", f.optString("FundSize"), "AttentionPercent", f.optDouble("AttentionPercentage", 0),
                "Attention", f.optString("Attention", "0"), "ManageRate", f.optString("ManageRate"),
                "PurchaseRate", f.optString("PurchaseRate"), "FundManagerList", managers,
                "FundCompanyName", company == null ? "" : company.optString("Name"));
        String type = j.optString("Type", f.optString("FundType"));
        if (!type.equals("3") && !type.equals("7")) {
            put(out, "FundFundUnitChngs", or(f.optJSONArray("UnitChanges")));
            put(out, "FundPortfolioDic", or(f.optJSONArray("Portfolio")));
            put(out, "FundHeatInvestments", or(f.optJSONArray("HeatInvestments")));
            put(out, "FundStockInvestments", or(f.optJSONArray("StockInvestments")));
            put(out, "FundBondInvestments", or(f.optJSONArray("BondInvestments")));
        }
        return Reply.json(out);
    }

    /** StringValue holds one manager id or several joined with ',' or ';'. */
    private Reply fundManagers(Call c) throws Exception {
        JSONArray list = new JSONArray();
        for (String id : StubServer.split(c.json().optString("StringValue"), "[,;]")) {
            JSONObject m = byKey("FundManagers", "Id", id);
            if (m == null) continue;
            JSONArray funds = new JSONArray();
            for (JSONObject f : s.items("Funds")) {
                if (strings(f.optJSONArray("Managers")).contains(id)) {
                    funds.put(obj("FundCode", f.optString("FundCode"), "FundName", f.optString("FundName"),
                            "Yield", round(growth(f, 365), 6)));
                }
            }
            list.put(put(new JSONObject(m.toString()), "Funds", funds));
        }
        return Reply.json(obj("List", list, "TotalCount", list.length()));
    }

    private Reply fundCompany(Call c) throws Exception {
        JSONObject company = byKey("FundCompanies", "Code", c.json().optString("StringValue"));
        if (company == null) return Reply.status(404, obj("ExceptionStatus", "基金公司不存在"));
        JSONObject out = new JSONObject(company.toString());
        int count = 0;
        for (JSONObject f : s.items("Funds")) if (company.optString("Code").equals(f.optString("FundCompanyCode"))) count++;
        return Reply.json(put(out, "FundCount", count));
    }

    // ---------------------------------------------------------------- trusts and private funds

    private JSONObject trust(String code) {
        for (String key : new String[] {"Trusts", "PrivateFunds"}) {
            for (JSONObject t : s.items(key)) if (t.optString("InnerCode").equals(code.trim())) return t;
        }
        return null;
    }

    /** Trust detail strings in the order TrustDetailController reads them; "--" hides a section. */
    private Reply trustDetail(Call c) {
        JSONObject t = trust(c.value());
        if (t == null) return Reply.status(404, obj("ExceptionStatus", "产品不存在"));
        JSONObject out = new JSONObject();
        for (String key : new String[] {"UpdateDate", "CityName", "ActuIssSize", "TrustManager", "PlanYldRmk",
            "PlanCapOpera", "PrdView", "OpenMatu", "ContactNo", "TrustMng", "PeOrgName"}) {
            String v = key.equals("UpdateDate") ? StubServer.format(version(t), "yyyy-MM-dd") : t.optString(key);
            put(out, key, v.isEmpty() ? "--" : v);
        }
        return Reply.json(out);
    }

    /** The 21 fields of MTrustPEInfo.InitModel plus the date of the last net value (ms). */
    private String trustRow(JSONObject t) {
        TreeMap<Long, Double> series = series(t);
        String net = t.optString("UntNet"), m1 = "", m3 = "", m6 = "", y1 = "", date = "";
        if (!series.isEmpty()) {
            long last = series.lastKey();
            double v = series.lastEntry().getValue();
            net = String.format(Locale.ROOT, "%.4f", v);
            m1 = String.valueOf(round(v / at(series, last - 30 * DAY) - 1, 6));
            m3 = String.valueOf(round(v / at(series, last - 91 * DAY) - 1, 6));
            m6 = String.valueOf(round(v / at(series, last - 182 * DAY) - 1, 6));
            y1 = String.valueOf(round(v / at(series, last - 365 * DAY) - 1, 6));
            date = String.valueOf(last);
        }
        return row(t.optString("TrustName"), t.optString("BankName"), t.optString("PinYin"),
                t.optString("InnerCode"), t.optString("IsPe", "0"), t.optString("IsStru", "0"),
                t.optString("TrustPeri"), t.optString("TrustPeriUnit"), t.optString("TrustPeriDay"),
                t.optString("TrustType"), net, t.optString("OrgCode"), m1, m3, m6, y1, t.optString("MinCap"),
                t.optString("YldDisRate"), t.optString("InvFld"), t.optString("ExpectAmountMin"),
                t.optString("ExpectAmountMax"), date);
    }

    /** version卐private rows卐trust rows, as TrustCache.UpdateProductForWebService splits it. */
    private Reply trustFeed(Call c) {
        String privates = feed(c, s.items("PrivateFunds"), "TrustName", this::trustRow);
        String trusts = feed(c, s.items("Trusts"), "TrustName", this::trustRow);
        String[] a = privates.split(PART, -1), b = trusts.split(PART, -1);
        long version = Math.max(Long.parseLong(a[0]), Long.parseLong(b[0]));
        return Reply.text(version + PART + a[1] + PART + b[1]);
    }

    // ---------------------------------------------------------------- feeds

    interface Row {
        String of(JSONObject item);
    }

    /** Last change of an item: its UpdateDate, else its start of sale, else its last price (ms). */
    private static long version(JSONObject item) {
        long v = day(item.optString("UpdateDate"));
        if (v == 0) v = day(item.optString("StartSaleDate"));
        if (v == 0 && !series(item).isEmpty()) v = series(item).lastKey();
        return Math.max(v, 1);
    }

    private static String row(String... fields) {
        StringBuilder b = new StringBuilder();
        for (String f : fields) {
            if (b.length() > 0) b.append(COL);
            b.append(f == null ? "" : f.replace(COL, " ").replace(ROW, " ").replace(PART, " ").replace("\"", "'"));
        }
        return b.toString();
    }

    /**
     * version卐rows for the items changed after the request's VersionDate. The body is the bare
     * version or {VersionDate, Key, OrderBy, Asc, PageSize, PageIndex}; Key matches name, code or
     * pinyin, OrderBy names a data field.
     */
    private String feed(Call c, List<JSONObject> items, String nameKey, Row row) {
        Object body = c.jsonValue();
        JSONObject j = body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        long since;
        try {
            since = body instanceof JSONObject ? Long.parseLong(j.optString("VersionDate", "0").trim()) : Long.parseLong(c.value());
        } catch (NumberFormatException e) {
            since = 0;
        }
        String key = j.optString("Key").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> picked = new ArrayList<>();
        long version = since;
        for (JSONObject item : items) {
            long v = version(item);
            version = Math.max(version, v);
            String text = (item.optString(nameKey) + " " + item.optString("PinYin") + " " + item.optString("ProductCode")
                    + item.optString("FundCode") + item.optString("InnerCode")).toLowerCase(Locale.ROOT);
            if (v > since && (key.isEmpty() || text.contains(key))) picked.add(item);
        }
        String order = j.optString("OrderBy");
        if (!order.isEmpty()) {
            Comparator<JSONObject> by = Comparator.comparingDouble(o -> o.optDouble(order, Double.NEGATIVE_INFINITY));
            picked.sort(j.optBoolean("Asc", false) ? by : by.reversed());
        }
        List<String> rows = new ArrayList<>();
        for (JSONObject item : StubServer.page(picked, j.optInt("PageSize", 0), j.optInt("PageIndex", 1))) rows.add(row.of(item));
        return version + PART + String.join(ROW, rows);
    }

    /** Codes taken off sale: marked Removed, or bank products past their due date. */
    private Reply removed(Call c) {
        List<String> codes = new ArrayList<>();
        for (JSONObject p : s.items("Products")) {
            long due = day(p.optString("EndDate"));
            if (p.optBoolean("Removed") || due != 0 && due < today()) codes.add(p.optString("ProductCode"));
        }
        for (JSONObject f : s.items("Funds")) if (f.optBoolean("Removed")) codes.add(f.optString("FundCode"));
        for (String key : new String[] {"Trusts", "PrivateFunds"}) {
            for (JSONObject t : s.items(key)) if (t.optBoolean("Removed")) codes.add(t.optString("InnerCode"));
        }
        return Reply.text(String.join(COL, codes));
    }

    /** code¤Attention¤AttentionPercentage rows for products and funds. */
    private Reply attention(Call c) {
        List<String> rows = new ArrayList<>();
        for (JSONObject p : s.items("Products")) rows.add(row(p.optString("ProductCode"), p.optString("Attention"), p.optString("AttentionPercentage")));
        for (JSONObject f : s.items("Funds")) rows.add(row(f.optString("FundCode"), f.optString("Attention"), f.optString("AttentionPercentage")));
        return Reply.text(String.join(ROW, rows));
    }

    // ---------------------------------------------------------------- prices and comparisons

    private JSONObject priceItem(String code, String type, long when, double price, double original, double rate) {
        return obj("ProductCode", code, "ProductType", type, "Price", round(price, 6), "OriginalPrice", round(original, 6),
                "DateTime", StubServer.netDate(when), "DateTimeText", StubServer.format(when, "yyyy-MM-dd"),
                "PriductRate", round(rate, 6), "IsVisibility", true, "IsAddByClient", false);
    }

    /** Net values of a fund or index; a money fund's OriginalPrice is its income per 10,000 units. */
    private JSONArray valueSeries(JSONObject item, String code, String type) {
        JSONArray out = new JSONArray();
        TreeMap<Long, Double> series = series(item);
        if (series.isEmpty()) return out;
        boolean money = isMoney(item);
        TreeMap<Long, Double> growth = growthSeries(item);
        for (Map.Entry<Long, Double> e : series.entrySet()) {
            double v = e.getValue();
            out.put(priceItem(code, type, e.getKey(), money ? v / 10000 + 1 : v, v, growth.get(e.getKey())));
        }
        return out;
    }

    /** Growth since the first day: the net value over the first one, or a money fund's income per unit compounded. */
    private static TreeMap<Long, Double> growthSeries(JSONObject f) {
        TreeMap<Long, Double> series = series(f), out = new TreeMap<>();
        double total = 1;
        for (Map.Entry<Long, Double> e : series.entrySet()) {
            total = isMoney(f) ? total * (1 + e.getValue() / 10000) : e.getValue() / series.firstEntry().getValue();
            out.put(e.getKey(), total - 1);
        }
        return out;
    }

    /** Average growth since the first day of the funds of one type, on the days of the first fund. */
    private JSONArray sameTypeSeries(String fundType) {
        List<TreeMap<Long, Double>> all = new ArrayList<>();
        for (JSONObject f : s.items("Funds")) {
            if (f.optString("FundType").equals(fundType) && !series(f).isEmpty()) all.add(growthSeries(f));
        }
        JSONArray out = new JSONArray();
        if (all.isEmpty()) return out;
        for (long when : all.get(0).keySet()) {
            double sum = 0;
            for (TreeMap<Long, Double> one : all) sum += at(one, when);
            double rate = sum / all.size();
            out.put(priceItem(fundType, "38", when, 1 + rate, 1 + rate, rate));
        }
        return out;
    }

    /** Average seven-day yield of money funds (all, or the baby funds only) per day. */
    private JSONArray moneySeries(boolean babyOnly, String code, String type) {
        List<JSONObject> funds = moneyFunds(babyOnly);
        TreeMap<Long, Double> days = funds.isEmpty() ? new TreeMap<>() : series(funds.get(0));
        JSONArray out = new JSONArray();
        for (long when : days.keySet()) {
            if (when - days.firstKey() < 7 * DAY) continue;
            double sum = 0;
            for (JSONObject f : funds) sum += sevenDay(f, when);
            double y = sum / funds.size();
            out.put(priceItem(code, type, when, y, y, y));
        }
        return out;
    }

    private List<JSONObject> moneyFunds(boolean babyOnly) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : s.items("Funds")) {
            if (isMoney(f) && (!babyOnly || f.optBoolean("IsBaby")) && !series(f).isEmpty()) out.add(f);
        }
        return out;
    }

    /** Average expected return of the bank products of one term band, by week of start of sale. */
    private JSONArray bandSeries(int band, String code) {
        TreeMap<Long, double[]> weeks = new TreeMap<>();
        for (JSONObject p : s.items("Products")) {
            long start = day(p.optString("StartSaleDate"));
            if (band(p) != band || start == 0) continue;
            long week = start - Math.floorMod(start - day("1970-01-05"), 7 * DAY);
            double[] sum = weeks.computeIfAbsent(week, k -> new double[2]);
            sum[0] += p.optDouble("ExpectedIncome", 0);
            sum[1]++;
        }
        JSONArray out = new JSONArray();
        weeks.forEach((week, sum) -> out.put(priceItem(code, "46", week, sum[0] / sum[1], sum[0] / sum[1], sum[0] / sum[1])));
        return out;
    }

    private Reply prices(Call c) {
        JSONArray result = new JSONArray();
        for (JSONObject para : StubServer.list(c.json().optJSONArray("productPara"))) {
            String code = para.optString("ProductCode");
            String type = para.optString("ProductType");
            JSONArray items = new JSONArray();
            if (type.equals("2") && fund(code) != null) {
                items = valueSeries(fund(code), code, type);
            } else if (type.equals("38")) {
                items = sameTypeSeries(code);
            } else if (type.equals("1") && byKey("Indexes", "Code", code) != null) {
                items = valueSeries(byKey("Indexes", "Code", code), code, type);
            } else if (type.equals("0") || type.equals("11")) {
                items = moneySeries(type.equals("0"), code, type);
            } else if (type.equals("46") && code.matches("FPWMA00[1-5]")) {
                items = bandSeries(code.charAt(7) - '1', code);
            }
            result.put(obj("ProductType", para.optInt("ProductType"), "PriceItemList", items));
        }
        return Reply.json(result);
    }

    private double deposit(String term) {
        JSONObject rates = s.data.optJSONObject("DepositRates");
        return rates == null ? 0 : rates.optDouble(term, 0);
    }

    /** Types: 0 baby funds, 5..9 bank products by term band, 11 money funds. */
    private Reply compare(Call c) {
        int type;
        try {
            type = Integer.parseInt(c.value());
        } catch (NumberFormatException e) {
            type = -1;
        }
        List<Double> values = new ArrayList<>();
        List<Double> baby = new ArrayList<>();
        for (JSONObject f : moneyFunds(true)) baby.add(sevenDay(f, series(f).lastKey()));
        double bank;
        if (type == 0 || type == 11) {
            for (JSONObject f : moneyFunds(type == 0)) values.add(sevenDay(f, series(f).lastKey()));
            bank = deposit("Demand");
        } else if (type >= 5 && type <= 9) {
            List<JSONObject> inBand = new ArrayList<>();
            for (JSONObject p : s.items("Products")) if (band(p) == type - 5) inBand.add(p);
            boolean anyOnSale = inBand.stream().anyMatch(Catalogue::onSale);
            for (JSONObject p : inBand) if (!anyOnSale || onSale(p)) values.add(p.optDouble("ExpectedIncome", 0));
            bank = deposit(BAND_DEPOSIT[type - 5]);
        } else {
            return Reply.status(404, obj("ExceptionStatus", "未知类型"));
        }
        double max = values.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        double avg = values.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        double third = type == 0 ? values.stream().mapToDouble(Double::doubleValue).min().orElse(0)
                : baby.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        return Reply.json(obj("MaxExpectedReturn", String.valueOf(round(max, 6)), "AvgExpectedReturn", String.valueOf(round(avg, 6)),
                "AvgSevenYearReturns", String.valueOf(round(third, 6)), "BankExpectedReturn", String.valueOf(round(bank, 6))));
    }

    /** Averages of fund performance by type (0 mixed, 1 stock, 2 bond) and against the index. */
    private Reply baseData(Call c) {
        JSONObject index = byKey("Indexes", "Code", "SH000300");
        double i1 = index == null ? 0 : growth(index, 365), i3 = index == null ? 0 : growth(index, 91);
        double i6 = index == null ? 0 : growth(index, 30);
        List<Double> money = new ArrayList<>(), baby = new ArrayList<>();
        for (JSONObject f : moneyFunds(false)) {
            double y = sevenDay(f, series(f).lastKey());
            money.add(y);
            if (f.optBoolean("IsBaby")) baby.add(y);
        }
        return Reply.json(obj("MoneyFundAvg", avg(money), "AboveAvg", avgGrowth(0, 365),
                "Above1Avg", avgGrowth(2, 365), "Above3Avg", avgGrowth(2, 91), "Above6Avg", avgGrowth(2, 182),
                "Above12InAvg", avgGrowth(1, 365), "Above12OutAvg", round(avgGrowth(1, 365) - i1, 6),
                "Above1Market", round(avgGrowth(0, 365) - i1, 6), "Above3Market", round(avgGrowth(0, 91) - i3, 6),
                "Above6Market", round(avgGrowth(0, 30) - i6, 6), "AboveBabyFund", avg(baby)));
    }

    private double avgGrowth(int fundType, int days) {
        List<Double> values = new ArrayList<>();
        for (JSONObject f : s.items("Funds")) if (f.optInt("FundType") == fundType && !series(f).isEmpty()) values.add(growth(f, days));
        return avg(values);
    }

    private static double avg(List<Double> values) {
        return round(values.stream().mapToDouble(Double::doubleValue).average().orElse(0), 6);
    }

    // ---------------------------------------------------------------- news, adverts, audio

    /** News of one feed ("planner" or "council") already published, newest first. */
    private List<JSONObject> news(String feed) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : s.items("News")) {
            if (n.optString("Feed").equals(feed) && day(n.optString("CreateDate")) <= System.currentTimeMillis()) out.add(n);
        }
        out.sort(Comparator.comparingLong((JSONObject n) -> day(n.optString("CreateDate"))).reversed());
        return out;
    }

    private static JSONObject newsItem(JSONObject n) {
        return obj("CreateDate", StubServer.netDate(day(n.optString("CreateDate"))), "Title", n.optString("Title"),
                "Url", "News/Detail.aspx?id=" + n.optString("Id"), "TitleImage", n.optString("TitleImage"));
    }

    /** NewsGroup[]: one group per day, its items as JSON text in Value. */
    private static JSONArray groups(List<JSONObject> items) {
        Map<String, JSONArray> byDay = new LinkedHashMap<>();
        for (JSONObject n : items) {
            byDay.computeIfAbsent(StubServer.format(day(n.optString("CreateDate")), "yyyy-MM-dd"), k -> new JSONArray()).put(newsItem(n));
        }
        JSONArray out = new JSONArray();
        byDay.forEach((key, value) -> out.put(obj("Key", key, "Value", value.toString())));
        return out;
    }

    private Reply newsPage(Call c) {
        JSONObject j = c.json();
        List<JSONObject> all = news("planner");
        int size = Math.max(1, j.optInt("PageSize", 20));
        int pages = (all.size() + size - 1) / size;
        return Reply.json(obj("PageCount", pages, "NewsDic", groups(StubServer.page(all, size, j.optInt("PageIndex", 1)))));
    }

    /** The body is the count wanted, e.g. 3. */
    private Reply latestNews(Call c, String feed) {
        int count;
        try {
            count = Integer.parseInt(c.value());
        } catch (NumberFormatException e) {
            count = 3;
        }
        JSONArray out = new JSONArray();
        for (JSONObject n : StubServer.page(news(feed), count, 1)) out.put(newsItem(n));
        return Reply.json(out);
    }

    /** The body is the planner id, or -1 when nobody is logged in (no login-only adverts then). */
    private Reply adverts(Call c) {
        boolean loggedIn = s.accounts.planners.containsKey(c.value());
        List<JSONObject> active = new ArrayList<>();
        for (JSONObject a : s.items("Advertisements")) {
            long start = day(a.optString("StartDate")), end = day(a.optString("EndDate"));
            boolean live = (start == 0 || start <= System.currentTimeMillis()) && (end == 0 || end + DAY > System.currentTimeMillis());
            if (live && (loggedIn || !a.optBoolean("LoginOnly"))) active.add(a);
        }
        active.sort(Comparator.comparingInt(a -> a.optInt("Sort")));
        JSONArray out = new JSONArray();
        for (JSONObject a : active) {
            out.put(obj("Id", a.optString("Id"), "Title", a.optString("Title"), "ImageUrl", a.optString("ImageUrl"),
                    "LinkUrl", a.optString("LinkUrl"), "Sort", a.optInt("Sort")));
        }
        return Reply.json(out);
    }

    /** The newest daily audio already out; FileSize is the served file's exact length. */
    private Reply audio(Call c) {
        JSONObject newest = null;
        for (JSONObject a : s.items("AudioNews")) {
            long d = day(a.optString("Date"));
            if (d <= System.currentTimeMillis() && (newest == null || d > day(newest.optString("Date")))) newest = a;
        }
        byte[] file = newest == null ? null : s.pages.bytes(newest.optString("File"));
        if (file == null) return Reply.status(404, obj("ExceptionStatus", "暂无语音"));
        return Reply.json(obj("Title", newest.optString("Title"), "Date", StubServer.format(day(newest.optString("Date")), "yyyy-MM-dd"),
                "DownLoadUrl", newest.optString("File"), "FileSize", file.length));
    }

    // ---------------------------------------------------------------- version check

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private static long parse(String n) {
        try {
            return Long.parseLong(n.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The newest release of the asking package, or the asking version itself when none is newer. */
    private Reply newClient(Call c) {
        JSONObject j = c.json();
        String version = j.optString("Version", "0.0.0.0");
        for (JSONObject r : s.items("NewestVersion")) {
            if (r.optInt("PackageType") != j.optInt("PackageType") || r.optInt("Type") != j.optInt("Type")) continue;
            if (compareVersions(r.optString("Version"), version) <= 0) continue;
            boolean must = r.optInt("MustUp") != 0 || compareVersions(version, r.optString("MinVersion", "0")) < 0;
            return Reply.json(obj("Version", r.optString("Version"), "DownAddress", c.origin() + r.optString("File"),
                    "MustUp", must ? 1 : 0, "PackageType", r.optInt("PackageType"), "Type", r.optInt("Type"),
                    "Version_describe", r.optString("Version_describe")));
        }
        return Reply.json(obj("Version", version, "DownAddress", "", "MustUp", 0,
                "PackageType", j.optInt("PackageType"), "Type", j.optInt("Type"), "Version_describe", ""));
    }

    // ---------------------------------------------------------------- helpers

    JSONObject byKey(String array, String key, String value) {
        for (JSONObject o : s.items(array)) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    private static JSONArray or(JSONArray a) {
        return a == null ? new JSONArray() : a;
    }
}
