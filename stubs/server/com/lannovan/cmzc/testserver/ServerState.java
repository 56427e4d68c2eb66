// Server replacement (a stand-in for the app's back-end, which can't be had): the in-memory state it answers from,
// seeded from /seed.json (stubs/server-data). Pure Java: no android.* here.
package com.lannovan.cmzc.testserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ServerState {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** Price steps of the market, one per tick (product i starts at offset i); they sum to 0 so prices swing. */
    private static final int[] STEPS = {1, 1, -1, 2, -1, -2, 1, -1};
    static final int TOKEN_SECONDS = 7200;
    private static final int LAST_MINUTE = 241; // 09:30..11:30 = 0..120, 13:00..15:00 = 121..241

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();

    JsonObject app;
    List<JsonObject> types, products, accounts, underwritings, subscriptions, analysts, standpoints, topics, news,
            banners, funds, received;
    JsonObject goldService;
    boolean tradingOpen;
    long tickMillis;
    int clock, ticks, nextId;
    final Map<String, Session> sessions = new HashMap<>();   // access token -> session
    final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> access token
    final Map<String, String> captchas = new HashMap<>();     // HyId ("" when anonymous) -> code
    final Map<String, byte[]> uploads = new HashMap<>();      // path -> image
    final Map<String, List<Bar>> bars = new HashMap<>();      // code -> minute bars of the day
    final Map<String, List<Trade>> tape = new HashMap<>();    // code -> trades, oldest first
    final Map<String, Integer> failures = new HashMap<>();    // lower-case path -> errcode or HTTP status

    static final class Session { int userid; long expires; String refresh; }
    static final class Bar { int minute; double open, close, high, low; long volume; }
    static final class Trade { long ts; String time; double price; long count; int side; }

    ServerState() {
        try (InputStream in = ServerState.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json not on the class path (stubs/server-data)");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        reset();
    }

    // ------------------------------------------------------------------ seed

    synchronized void reset() {
        JsonObject s = seed.deepCopy();
        app = s.getAsJsonObject("app");
        types = list(s, "types");
        products = list(s, "products");
        accounts = list(s, "accounts");
        underwritings = list(s, "underwritings");
        subscriptions = list(s, "subscriptions");
        analysts = list(s, "analysts");
        standpoints = list(s, "standpoints");
        topics = list(s, "topics");
        news = list(s, "news");
        banners = list(s, "banners");
        funds = list(s, "funds");
        goldService = s.getAsJsonObject("goldservice");
        received = new ArrayList<>();
        JsonObject market = s.getAsJsonObject("market");
        tickMillis = l(market, "tickMillis");
        String[] hm = s(market, "clock").split(":");
        clock = minuteIndex(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
        tradingOpen = true;
        ticks = 0;
        nextId = 1000;
        sessions.clear();
        refreshTokens.clear();
        captchas.clear();
        uploads.clear();
        failures.clear();
        for (JsonObject sub : subscriptions) sub.addProperty("id", ++nextId);
        for (int i = 0; i < standpoints.size(); i++) standpoints.get(i).addProperty("id", i + 1);
        for (JsonObject t : topics) {
            t.addProperty("topicid", ++nextId);
            for (JsonElement r : t.getAsJsonArray("replies")) r.getAsJsonObject().addProperty("replyid", ++nextId);
        }
        for (int i = 0; i < products.size(); i++) seedMarket(products.get(i), i);
        for (JsonObject a : accounts) seedTrading(a);
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Seed entrusts/deals carry code, price, volume, daysAgo, time: fill in the fields the app reads. */
    private void seedTrading(JsonObject a) {
        JsonArray entrusts = new JsonArray(), deals = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject p = product(s(in, "code"));
            entrusts.add(entrust(a, p, i(in, "direction"), d(in, "price"), i(in, "volume"),
                    LocalDate.now().minusDays(i(in, "daysAgo")), s(in, "time"), i(in, "filled"), i(in, "status")));
        }
        for (JsonElement e : a.getAsJsonArray("deals")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject p = product(s(in, "code"));
            deals.add(deal(a, p, i(in, "direction"), d(in, "price"), i(in, "volume"), "",
                    LocalDate.now().minusDays(i(in, "daysAgo")), s(in, "time")));
        }
        a.add("entrusts", entrusts);
        a.add("deals", deals);
    }

    // ------------------------------------------------------------------ helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        try { return v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException x) { return 0; }
    }

    static int i(JsonObject o, String k) { return (int) d(o, k); }
    static long l(JsonObject o, String k) { return (long) d(o, k); }
    static boolean b(JsonObject o, String k) { return "true".equals(s(o, k)); }

    static double r2(double v) { return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }
    static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static String now() { return LocalDateTime.now().format(DATE_TIME); }
    static long millis() { return Instant.now().toEpochMilli(); } // real time (Robolectric's clock is per sandbox)

    int id() { return ++nextId; }

    static <T> List<T> page(List<T> rows, int index, int size) {
        if (size <= 0) return new ArrayList<>();
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    // ------------------------------------------------------------------ lookups

    JsonObject product(String idOrCode) {
        String key = idOrCode == null ? "" : idOrCode.trim();
        for (JsonObject p : products) if (s(p, "id").equals(key)) return p;
        for (JsonObject p : products) if (s(p, "tradecode").equals(key)) return p;
        if (key.matches("\\d{1,5}")) return product(String.format("%06d", Integer.parseInt(key)));
        return null;
    }

    JsonObject account(String phoneOrId) {
        for (JsonObject a : accounts) if (s(a, "phone").equals(phoneOrId) || s(a, "userid").equals(phoneOrId)) return a;
        return null;
    }

    static String userName(JsonObject a) {
        if (a == null) return "";
        String name = s(a, "realname"), phone = s(a, "phone");
        return !name.isEmpty() ? name : phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    JsonObject analyst(int id) {
        for (JsonObject a : analysts) if (i(a, "id") == id) return a;
        return null;
    }

    // ------------------------------------------------------------------ sessions

    /** Session data of a fresh log-in: tokens, their lifetime and the account. */
    synchronized JsonObject login(JsonObject a) {
        Session se = new Session();
        se.userid = i(a, "userid");
        se.expires = millis() + TOKEN_SECONDS * 1000L;
        se.refresh = token();
        String access = token();
        sessions.put(access, se);
        refreshTokens.put(se.refresh, access);
        JsonObject data = tokens(access, se);
        data.addProperty("phone", s(a, "phone"));
        data.addProperty("account", s(a, "phone"));
        data.addProperty("userid", s(a, "userid"));
        data.addProperty("realname", s(a, "realname"));
        data.addProperty("cookie", "XJBSESSION=" + access);
        return data;
    }

    private JsonObject tokens(String access, Session se) {
        JsonObject data = new JsonObject();
        data.addProperty("access_token", access);
        data.addProperty("refresh_token", se.refresh);
        data.addProperty("expires_in", TOKEN_SECONDS);
        return data;
    }

    /** New token pair for a refresh token, or null when it is unknown (used once). */
    synchronized JsonObject refresh(String refreshToken) {
        String access = refreshTokens.remove(refreshToken);
        Session old = access == null ? null : sessions.remove(access);
        if (old == null) return null;
        Session se = new Session();
        se.userid = old.userid;
        se.expires = millis() + TOKEN_SECONDS * 1000L;
        se.refresh = token();
        String fresh = token();
        sessions.put(fresh, se);
        refreshTokens.put(se.refresh, fresh);
        return tokens(fresh, se);
    }

    /** Account of a valid, unexpired access token, else null. */
    synchronized JsonObject user(String accessToken) {
        Session se = accessToken == null ? null : sessions.get(accessToken);
        if (se == null || se.expires <= millis()) return null;
        return account(String.valueOf(se.userid));
    }

    synchronized void expireTokens() {
        for (Session se : sessions.values()) se.expires = 0;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < digits; k++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    // ------------------------------------------------------------------ market

    static int minuteIndex(int h, int m) {
        int t = h * 60 + m;
        if (t <= 11 * 60 + 30) return Math.max(0, t - (9 * 60 + 30));
        if (t < 13 * 60) return 120;
        return Math.min(LAST_MINUTE, 121 + t - 13 * 60);
    }

    static String minuteTime(int minute) {
        int t = minute <= 120 ? 9 * 60 + 30 + minute : 13 * 60 + minute - 121;
        return String.format("%02d:%02d", t / 60, t % 60);
    }

    static double limitUp(JsonObject p) { return r2(d(p, "prevclose") * 1.1); }
    static double limitDown(JsonObject p) { return r2(d(p, "prevclose") * 0.9); }

    /** Minute bars from the open to the market clock, ending at the seed's last price; the opening trades. */
    private void seedMarket(JsonObject p, int index) {
        double open = d(p, "open"), last = d(p, "last");
        long volume = l(p, "volume"), perBar = Math.max(100, volume / (clock + 1) / 100 * 100);
        List<Bar> list = new ArrayList<>();
        double prev = open, high = Math.max(open, last), low = Math.min(open, last), amount = 0;
        long left = volume;
        for (int m = 0; m <= clock; m++) {
            double price = m == clock ? last
                    : r2(open + (last - open) * m / Math.max(1, clock) + 0.02 * STEPS[(m + index) % STEPS.length]);
            Bar b = new Bar();
            b.minute = m;
            b.open = prev;
            b.close = price;
            b.high = Math.max(prev, price);
            b.low = Math.min(prev, price);
            b.volume = m == clock ? Math.max(0, left) : Math.min(perBar, left);
            left -= b.volume;
            amount += b.volume * price;
            high = Math.max(high, b.high);
            low = Math.min(low, b.low);
            list.add(b);
            prev = price;
        }
        bars.put(s(p, "tradecode"), list);
        p.addProperty("high", high);
        p.addProperty("low", low);
        p.addProperty("amount", r2(amount));
        List<Trade> trades = new ArrayList<>();
        tape.put(s(p, "tradecode"), trades);
        for (int m = Math.max(0, clock - 11); m <= clock; m++) {
            Bar b = list.get(m);
            addTrade(p, b.close, Math.max(100, b.volume / 4 / 100 * 100), b.close >= b.open ? 1 : 2, m);
        }
    }

    private void addTrade(JsonObject p, double price, long count, int side, int minute) {
        List<Trade> trades = tape.get(s(p, "tradecode"));
        Trade t = new Trade();
        int second = trades.size() % 60;
        t.time = minuteTime(minute) + String.format(":%02d", second);
        t.ts = LocalDate.now().atTime(LocalTime.parse(t.time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (!trades.isEmpty() && t.ts <= trades.get(trades.size() - 1).ts) t.ts = trades.get(trades.size() - 1).ts + 1;
        t.price = price;
        t.count = count;
        t.side = side;
        trades.add(t);
    }

    /** One step of the market: the clock advances a minute, every price moves, a trade prints per product. */
    synchronized void tick() {
        ticks++;
        if (clock < LAST_MINUTE) clock++;
        for (int k = 0; k < products.size(); k++) {
            JsonObject p = products.get(k);
            double last = d(p, "last");
            double step = Math.max(0.01, r2(d(p, "prevclose") * 0.005));
            double price = r2(Math.min(limitUp(p), Math.max(limitDown(p), last + STEPS[(ticks + k) % STEPS.length] * step)));
            long lots = 100L * (1 + (ticks * 7 + k * 3) % 9);
            trade(p, price, lots, price >= last ? 1 : 2);
            for (JsonObject a : accounts)   // open orders the new price reaches fill at it; a buy's held cash comes back first
                for (JsonElement e : a.getAsJsonArray("entrusts")) {
                    JsonObject o = e.getAsJsonObject();
                    boolean buy = i(o, "direction") == 1;
                    if (!open(o) || !s(o, "pCode").equals(s(p, "tradecode"))
                            || (buy ? d(o, "orderPrice") < price - 1e-9 : d(o, "orderPrice") > price + 1e-9)) continue;
                    if (buy) a.addProperty("cash", r2(d(a, "cash") + d(o, "orderPrice") * (i(o, "orderVolume") - i(o, "volume"))));
                    fill(a, p, o, price);
                }
        }
    }

    /** Books a trade at the market clock: last price, day range, volume, amount, the minute bar and the tape. */
    private void trade(JsonObject p, double price, long count, int side) {
        List<Bar> list = bars.get(s(p, "tradecode"));
        Bar b = list.get(list.size() - 1);
        if (b.minute != clock) {
            Bar n = new Bar();
            n.minute = clock;
            n.open = n.high = n.low = b.close;
            list.add(n);
            b = n;
        }
        b.close = price;
        b.high = Math.max(b.high, price);
        b.low = Math.min(b.low, price);
        b.volume += count;
        p.addProperty("last", price);
        p.addProperty("high", Math.max(d(p, "high"), price));
        p.addProperty("low", Math.min(d(p, "low"), price));
        p.addProperty("volume", l(p, "volume") + count);
        p.addProperty("amount", r2(d(p, "amount") + price * count));
        addTrade(p, price, count, side, clock);
    }

    static double changePercent(JsonObject p) {
        double pre = d(p, "prevclose");
        return pre == 0 ? 0 : r2((d(p, "last") - pre) * 100 / pre);
    }

    /** Market record "code,name,price,range,change". */
    static String marketRow(JsonObject p) {
        return s(p, "tradecode") + "," + s(p, "title") + "," + f2(d(p, "last")) + "," + f2(changePercent(p)) + ","
                + f2(d(p, "last") - d(p, "prevclose"));
    }

    /** "total#row;row…" of the given products, sorted by change (range) or by code, one page. */
    static String marketPage(List<JsonObject> rows, boolean byRange, boolean asc, int page, int size) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Comparator<JsonObject> c = byRange ? Comparator.comparingDouble(ServerState::changePercent)
                : Comparator.comparing(p -> s(p, "tradecode"));
        sorted.sort(byRange && !asc ? c.reversed() : c);
        StringBuilder sb = new StringBuilder().append(rows.size()).append('#');
        for (JsonObject p : page(sorted, page, size)) sb.append(marketRow(p)).append(';');
        return sb.toString();
    }

    /** The quote push of /product/market: 40 comma fields. */
    String quoteFrame(JsonObject p) {
        double last = d(p, "last"), pre = d(p, "prevclose"), tickSize = 0.01;
        long volume = l(p, "volume"), shares = Math.max(1, l(p, "shares"));
        double total = 0;
        for (JsonObject q : products) total += d(q, "amount");
        String[] f = new String[40];
        f[0] = f2(changePercent(p));
        f[1] = s(p, "tradecode");
        f[2] = s(p, "title");
        f[3] = f2(d(p, "open"));
        f[4] = f2(pre);
        f[5] = f2(last);
        f[6] = f2(d(p, "high"));
        f[7] = f2(d(p, "low"));
        f[8] = f2(last - pre);
        f[9] = f2(pre == 0 ? 0 : (d(p, "high") - d(p, "low")) * 100 / pre);
        f[10] = String.valueOf(volume);
        f[11] = f2(d(p, "amount"));
        long bidTotal = 0, askTotal = 0;
        for (int k = 1; k <= 5; k++) {
            long bid = 100L * (1 + (volume / 100 + 3 * k) % 20), ask = 100L * (1 + (volume / 100 + 7 * k) % 20);
            f[10 + 2 * k] = f2(Math.max(limitDown(p), last - k * tickSize));
            f[11 + 2 * k] = String.valueOf(bid);
            f[20 + 2 * k] = f2(Math.min(limitUp(p), last + k * tickSize));
            f[21 + 2 * k] = String.valueOf(ask);
            bidTotal += bid;
            askTotal += ask;
        }
        f[32] = String.valueOf(bidTotal);
        f[33] = String.valueOf(askTotal);
        f[34] = f2(limitUp(p));
        f[35] = f2(limitDown(p));
        f[36] = f2(volume * 100.0 / shares);
        f[37] = f2(total == 0 ? 0 : d(p, "amount") * 100 / total);
        f[38] = String.valueOf(volume / 100);
        f[39] = f2(last * shares);
        return String.join(",", f);
    }

    /** "name,reference,open,change%,high,low,change,volume,amount,last,inSelfSelect". */
    String quoteDetail(JsonObject p, JsonObject user) {
        boolean self = user != null && selfSelect(user).contains(s(p, "tradecode"));
        return s(p, "title") + "," + f2(d(p, "prevclose")) + "," + f2(d(p, "open")) + "," + f2(changePercent(p)) + ","
                + f2(d(p, "high")) + "," + f2(d(p, "low")) + "," + f2(d(p, "last") - d(p, "prevclose")) + ","
                + l(p, "volume") + "," + f2(d(p, "amount")) + "," + f2(d(p, "last")) + "," + (self ? 1 : 0);
    }

    /** Minute rows "time,close,open,max,min,count,amount,price" after HHmm (all when empty). */
    String minuteRows(JsonObject p, String after) {
        StringBuilder sb = new StringBuilder();
        long volume = 0;
        double amount = 0;
        for (Bar b : bars.get(s(p, "tradecode"))) {
            volume += b.volume;
            amount += b.volume * b.close;
            String time = minuteTime(b.minute);
            if (!after.isEmpty() && time.replace(":", "").compareTo(after) <= 0) continue;
            sb.append(time).append(',').append(f2(b.close)).append(',').append(f2(b.open)).append(',')
                    .append(f2(b.high)).append(',').append(f2(b.low)).append(',').append(b.volume).append(',')
                    .append(f2(b.volume * b.close)).append(',').append(f2(volume == 0 ? b.close : amount / volume)).append(';');
        }
        return sb.toString();
    }

    /** K-line rows "date,open,max,min,close,count", oldest first; the last row is today's (or this week's/month's). */
    String kline(JsonObject p, String period) {
        int n = "month".equals(period) ? 12 : "week".equals(period) ? 20 : 30;
        int index = products.indexOf(p);
        LocalDate date = LocalDate.now();
        List<String> rows = new ArrayList<>();
        double close = d(p, "last"), open = d(p, "open"), high = d(p, "high"), low = d(p, "low");
        long count = l(p, "volume");
        for (int k = 0; k < n; k++) {
            rows.add(0, date + "," + f2(open) + "," + f2(high) + "," + f2(low) + "," + f2(close) + "," + count);
            date = "month".equals(period) ? date.minusMonths(1) : "week".equals(period) ? date.minusWeeks(1) : date.minusDays(1);
            while ("day".equals(period) && (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY))
                date = date.minusDays(1);
            close = k == 0 ? d(p, "prevclose") : open;
            open = r2(close * (1 - 0.01 * STEPS[(k + index) % STEPS.length]));
            high = r2(Math.max(open, close) * 1.01);
            low = r2(Math.min(open, close) * 0.99);
            count = Math.max(100, count * (9 + STEPS[(k + index + 3) % STEPS.length]) / 10 / 100 * 100);
        }
        return String.join(";", rows);
    }

    /** Trade-by-trade page: newest first, 10 rows; cursor > 0 gives the rows older than it. */
    JsonObject trades(JsonObject p, long cursor) {
        List<Trade> all = tape.get(s(p, "tradecode"));
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int k = all.size() - 1; k >= 0 && n < 10; k--) {
            Trade t = all.get(k);
            if (cursor > 0 && t.ts >= cursor) continue;
            sb.append(t.ts).append(',').append(t.time).append(',').append(f2(t.price)).append(',').append(t.count)
                    .append(',').append(t.side).append(';');
            n++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("rows", sb.toString());
        data.addProperty("total", all.size());
        return data;
    }

    // ------------------------------------------------------------------ accounts

    static List<String> selfSelect(JsonObject a) {
        List<String> codes = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("selfselect")) codes.add(e.getAsString());
        return codes;
    }

    List<JsonObject> selfSelectProducts(JsonObject a) {
        List<JsonObject> rows = new ArrayList<>();
        for (String code : selfSelect(a)) if (product(code) != null) rows.add(product(code));
        return rows;
    }

    JsonObject holding(JsonObject a, String code) {
        for (JsonElement e : a.getAsJsonArray("holdings"))
            if (s(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** Status as ApiConstants.ORDER_STATUS_NAMES: 0 未报, 1 已报, 2 部成 are open; 3 已成, 4 部撤, 5 已撤. */
    static boolean open(JsonObject entrust) { return i(entrust, "status") <= 2; }

    /** Holding quantity not tied up in open sell orders. */
    int availableEquity(JsonObject a, String code) {
        JsonObject h = holding(a, code);
        int free = h == null ? 0 : i(h, "equity");
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (open(o) && i(o, "direction") == 2 && s(o, "pCode").equals(code)) free -= i(o, "orderVolume") - i(o, "volume");
        }
        return Math.max(0, free);
    }

    synchronized JsonObject accountInfo(JsonObject a) {
        double cash = d(a, "cash"), frozen = 0, value = 0, profit = 0;
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (open(o) && i(o, "direction") == 1) frozen += d(o, "orderPrice") * (i(o, "orderVolume") - i(o, "volume"));
        }
        for (JsonElement e : a.getAsJsonArray("holdings")) {
            JsonObject h = e.getAsJsonObject();
            double last = d(product(s(h, "code")), "last");
            value += last * i(h, "equity");
            profit += (last - d(h, "cost")) * i(h, "equity");
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalassets", r2(cash + frozen + value));
        data.addProperty("totalmarketvalue", r2(value));
        data.addProperty("availableamount", r2(cash));
        data.addProperty("totalprofit", r2(profit));
        data.addProperty("desirableamount", r2(cash));
        data.addProperty("bankcardisexists", a.getAsJsonArray("bankcards").size() > 0);
        data.addProperty("realname", s(a, "realname"));
        data.addProperty("userid", s(a, "userid"));
        int org = a.has("org") ? i(a.getAsJsonObject("org"), "status") : 0;
        data.addProperty("bjigou", org == 3 ? 0 : org);
        return data;
    }

    JsonObject holdingRow(JsonObject a, JsonObject h) {
        JsonObject p = product(s(h, "code"));
        double last = d(p, "last"), cost = d(h, "cost");
        int equity = i(h, "equity");
        JsonObject o = new JsonObject();
        o.addProperty("holdProductId", i(p, "id"));
        o.addProperty("hyid", i(a, "userid"));
        o.addProperty("pName", s(p, "title"));
        o.addProperty("pCode", s(p, "tradecode"));
        o.addProperty("equity", equity);
        o.addProperty("availableEquity", availableEquity(a, s(p, "tradecode")));
        o.addProperty("floatingProfitLoss", r2((last - cost) * equity));
        o.addProperty("costPrice", r2(cost));
        o.addProperty("price", last);
        o.addProperty("marketValue", r2(last * equity));
        o.addProperty("proportionProfitLoss", cost == 0 ? 0 : r2((last - cost) * 100 / cost));
        return o;
    }

    // ------------------------------------------------------------------ trading

    private JsonObject entrust(JsonObject a, JsonObject p, int direction, double price, int volume, LocalDate date,
                               String time, int filled, int status) {
        JsonObject o = new JsonObject();
        int id = id();
        o.addProperty("orderId", id);
        o.addProperty("orderNum", date.toString().replace("-", "") + String.format("%06d", id));
        o.addProperty("hyid", i(a, "userid"));
        o.addProperty("pName", s(p, "title"));
        o.addProperty("pCode", s(p, "tradecode"));
        o.addProperty("direction", direction);
        o.addProperty("orderPrice", price);
        o.addProperty("orderVolume", volume);
        o.addProperty("volume", filled);
        o.addProperty("reason", "");
        o.addProperty("status", status);
        o.addProperty("orderDate", date.toString());
        o.addProperty("orderTime", time);
        return o;
    }

    private JsonObject deal(JsonObject a, JsonObject p, int direction, double price, int volume, String orderNum,
                            LocalDate date, String time) {
        double amount = r2(price * volume);
        JsonObject o = new JsonObject();
        int id = id();
        o.addProperty("dealOrderId", id);
        o.addProperty("hyid", i(a, "userid"));
        o.addProperty("orderNum", orderNum.isEmpty() ? date.toString().replace("-", "") + String.format("%06d", id) : orderNum);
        o.addProperty("pName", s(p, "title"));
        o.addProperty("pCode", s(p, "tradecode"));
        o.addProperty("direction", direction);
        o.addProperty("price", price);
        o.addProperty("volume", volume);
        o.addProperty("amount", amount);
        o.addProperty("commission", r2(amount * 0.0003));
        o.addProperty("otherFee", direction == 2 ? r2(amount * 0.001) : 0);
        o.addProperty("transferFee", r2(amount * 0.00002));
        o.addProperty("status", 3);
        o.addProperty("contractDate", date.toString());
        o.addProperty("contractTime", time);
        return o;
    }

    static double fees(JsonObject deal) { return d(deal, "commission") + d(deal, "otherFee") + d(deal, "transferFee"); }

    /**
     * A buy (direction 1) or sell (2) order. It fills at once at the current price when a buy is at or above it
     * (a sell at or below it); otherwise it stays open, a buy holding back its cash, a sell its quantity, until a
     * market tick reaches its price.
     * Returns 0 or an errcode.
     */
    synchronized int order(JsonObject a, int direction, String code, double price, int volume) {
        if (!tradingOpen) return 20190;
        JsonObject p = product(code);
        if (p == null) return 10201;
        if (volume <= 0 || volume % 100 != 0 || price <= 0
                || price > limitUp(p) + 1e-9 || price < limitDown(p) - 1e-9) return 20100;
        double last = d(p, "last");
        boolean fills = direction == 1 ? price >= last - 1e-9 : price <= last + 1e-9;
        if (direction == 1) {
            double worst = price * volume * 1.00032 + 0.01;
            if (d(a, "cash") < worst) return 20101;
        } else if (volume > availableEquity(a, code)) {
            return 20108;
        }
        JsonObject o = entrust(a, p, direction, price, volume, LocalDate.now(), LocalTime.now().format(TIME), 0, 1);
        a.getAsJsonArray("entrusts").add(o);
        if (fills) {
            fill(a, p, o, last);
        } else if (direction == 1) {
            a.addProperty("cash", r2(d(a, "cash") - price * volume));
        }
        return 0;
    }

    private void fill(JsonObject a, JsonObject p, JsonObject o, double price) {
        int direction = i(o, "direction"), volume = i(o, "orderVolume") - i(o, "volume");
        JsonObject deal = deal(a, p, direction, price, volume, s(o, "orderNum"), LocalDate.now(), s(o, "orderTime"));
        a.getAsJsonArray("deals").add(deal);
        o.addProperty("volume", i(o, "orderVolume"));
        o.addProperty("status", 3);
        String code = s(p, "tradecode");
        JsonObject h = holding(a, code);
        if (direction == 1) {
            a.addProperty("cash", r2(d(a, "cash") - d(deal, "amount") - fees(deal)));
            if (h == null) {
                h = new JsonObject();
                h.addProperty("code", code);
                h.addProperty("equity", 0);
                h.addProperty("cost", 0);
                a.getAsJsonArray("holdings").add(h);
            }
            int equity = i(h, "equity");
            h.addProperty("cost", r2((d(h, "cost") * equity + d(deal, "amount") + fees(deal)) / (equity + volume)));
            h.addProperty("equity", equity + volume);
        } else {
            a.addProperty("cash", r2(d(a, "cash") + d(deal, "amount") - fees(deal)));
            h.addProperty("equity", i(h, "equity") - volume);
            if (i(h, "equity") <= 0) a.getAsJsonArray("holdings").remove(h);
        }
        trade(p, price, volume, direction);
    }

    /** Cancels an open order: 4 部撤 when partly filled, else 5 已撤; a buy gets its cash back. */
    synchronized int cancel(JsonObject a, String orderNum) {
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (!s(o, "orderNum").equals(orderNum)) continue;
            if (!open(o)) return 20100;
            if (i(o, "direction") == 1)
                a.addProperty("cash", r2(d(a, "cash") + d(o, "orderPrice") * (i(o, "orderVolume") - i(o, "volume"))));
            o.addProperty("status", i(o, "volume") > 0 ? 4 : 5);
            return 0;
        }
        return 20100;
    }

    /** Entrusts or deals of the account, newest first: today's, earlier days', or the open orders. */
    List<JsonObject> orders(JsonObject a, String kind, boolean today) {
        String dateKey = "deals".equals(kind) ? "contractDate" : "orderDate";
        String timeKey = "deals".equals(kind) ? "contractTime" : "orderTime";
        String date = LocalDate.now().toString();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("deals".equals(kind) ? "deals" : "entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if ("open".equals(kind) ? open(o) : today == s(o, dateKey).equals(date)) rows.add(o);
        }
        String idKey = "deals".equals(kind) ? "dealOrderId" : "orderId";
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, dateKey) + s(o, timeKey))
                .thenComparing(o -> i(o, idKey)).reversed());
        return rows;
    }

    /** Allotment numbers: one per subscribed lot, a number wins when its last two digits are a lucky tail. */
    List<JsonObject> prizes(JsonObject a) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("allotments")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject p = product(s(in, "code"));
            List<String> lucky = java.util.Arrays.asList(s(p, "lucky").split(","));
            long first = l(in, "firstNo");
            int count = i(in, "numCount");
            List<String> won = new ArrayList<>();
            if (b(in, "drawn"))
                for (long n = first; n < first + count; n++) if (lucky.contains(String.format("%02d", n % 100))) won.add(String.valueOf(n));
            double lot = d(p, "price") * i(p, "startquantity");
            LocalDate day = LocalDate.now().minusDays(i(in, "daysAgo"));
            JsonObject o = new JsonObject();
            o.addProperty("pName", s(p, "title"));
            o.addProperty("jyCode", s(p, "tradecode"));
            o.addProperty("jptime", day + " 09:30:00");
            o.addProperty("phtime", b(in, "drawn") ? day.plusDays(1) + " 18:00:00" : "");
            o.addProperty("jpamount", f2(lot * count));
            o.addProperty("jpamountForSucess", f2(lot * won.size()));
            o.addProperty("numCount", count);
            o.addProperty("zqNum", won.size());
            o.addProperty("zqList", String.join(",", won));
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "jptime")).reversed());
        return rows;
    }

    // ------------------------------------------------------------------ products and content

    int soldCount(JsonObject p) {
        int sold = i(p, "soldbase");
        for (JsonObject sub : subscriptions) if (i(sub, "productid") == i(p, "id")) sold += i(sub, "quantity");
        return sold;
    }

    double progress(JsonObject p) {
        return i(p, "targetcount") == 0 ? 0 : r2(soldCount(p) * 100.0 / i(p, "targetcount"));
    }

    /** Product in the list form (detail = false) or the detail form of /api/product/{id}. */
    JsonObject productRow(JsonObject p, boolean detail) {
        JsonObject o = new JsonObject();
        String[] copy = {"id", "title", "description", "typename", "tradecode", "income", "incometype",
                "fixedincomedistribution", "floatincomedistribution", "position", "growthvalue", "deadline", "price",
                "startquantity", "openingdeadline", "issuer", "sponsor", "bank", "starttime", "endtime", "status", "cansubscribe"};
        for (String k : copy) if (p.has(k)) o.add(k, p.get(k));
        o.addProperty("picture", "http://www.app.example/img/p" + i(p, "id") + ".png");
        o.addProperty("targetamount", i(p, "targetcount") + "份");
        o.addProperty("currentamount", soldCount(p) + "份");
        o.addProperty("soldcount", soldCount(p));
        o.addProperty("progress", f2(progress(p)) + "%");
        if (detail) {
            o.addProperty("detailedDescription", "http://www.app.example/img/d" + i(p, "id") + ".png");
            JsonObject lead = new JsonObject();
            lead.addProperty("name", s(p, "leadinvestor"));
            o.add("leadinvestor", lead);
        } else {
            o.addProperty("leadinvestor", s(p, "leadinvestor"));
            o.addProperty("jyCode", s(p, "tradecode"));
            o.addProperty("liveVideoID", i(p, "liveVideoID"));
            o.addProperty("liveVideoUrl", s(p, "liveVideoUrl"));
        }
        return o;
    }

    /** Topic form: questions to analysts, product comments (replies included) and standpoints. */
    JsonObject topicRow(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("topicid", i(t, "topicid"));
        o.addProperty("analystid", i(t, "analystid"));
        JsonObject by = account(s(t, "userid"));
        o.addProperty("username", userName(by));
        o.addProperty("useravatar", s(by, "avatar"));
        o.addProperty("title", s(t, "title"));
        o.addProperty("content", s(t, "content"));
        o.addProperty("created", s(t, "created"));
        JsonArray replies = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject(), row = new JsonObject();
            JsonObject analyst = r.has("analystid") ? analyst(i(r, "analystid")) : null;
            JsonObject author = account(s(r, "userid"));
            row.addProperty("replyid", i(r, "replyid"));
            row.addProperty("username", analyst != null ? s(analyst, "name") : userName(author));
            row.addProperty("useravatar", analyst != null ? s(analyst, "avatar") : s(author, "avatar"));
            row.addProperty("content", s(r, "content"));
            row.addProperty("created", s(r, "created"));
            replies.add(row);
        }
        o.add("replies", replies);
        return o;
    }

    JsonObject standpointRow(JsonObject sp) {
        JsonObject a = analyst(i(sp, "analystid"));
        JsonObject o = new JsonObject();
        o.addProperty("topicid", i(sp, "id"));
        o.addProperty("analystid", i(sp, "analystid"));
        o.addProperty("username", s(a, "name"));
        o.addProperty("useravatar", s(a, "avatar"));
        o.addProperty("userphoto", s(a, "avatar"));
        o.addProperty("usermemo", s(a, "shortdescription"));
        o.addProperty("title", s(sp, "title"));
        o.addProperty("content", s(sp, "content"));
        o.addProperty("created", s(sp, "created"));
        o.add("replies", new JsonArray());
        return o;
    }

    JsonObject analystRow(JsonObject a) {
        JsonObject o = a.deepCopy();
        int count = 0, replies = 0;
        for (JsonObject t : topics)
            if (i(t, "analystid") == i(a, "id")) {
                count++;
                replies += t.getAsJsonArray("replies").size();
            }
        o.addProperty("topiccount", count);
        o.addProperty("replycount", replies);
        return o;
    }

    /** Newest first by "created". */
    static void newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, "created")).reversed());
    }
}
