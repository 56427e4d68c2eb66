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
        tickMillis = longNumber(market, "tickMillis");
        String[] hm = str(market, "clock").split(":");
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
            JsonObject p = product(str(in, "code"));
            entrusts.add(entrust(a, p, integer(in, "direction"), number(in, "price"), integer(in, "volume"),
                    LocalDate.now().minusDays(integer(in, "daysAgo")), str(in, "time"), integer(in, "filled"), integer(in, "status")));
        }
        for (JsonElement e : a.getAsJsonArray("deals")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject p = product(str(in, "code"));
            deals.add(deal(a, p, integer(in, "direction"), number(in, "price"), integer(in, "volume"), "",
                    LocalDate.now().minusDays(integer(in, "daysAgo")), str(in, "time")));
        }
        a.add("entrusts", entrusts);
        a.add("deals", deals);
    }

    // ------------------------------------------------------------------ helpers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double number(JsonObject o, String k) {
        String v = str(o, k);
        try { return v.isEmpty() ? 0 : Double.parseDouble(v); } catch (NumberFormatException x) { return 0; }
    }

    static int integer(JsonObject o, String k) { return (int) number(o, k); }
    static long longNumber(JsonObject o, String k) { return (long) number(o, k); }
    static boolean isTrue(JsonObject o, String k) { return "true".equals(str(o, k)); }

    static double round2(double v) { return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }
    static String format2(double v) { return String.format(Locale.ROOT, "%.2f", v); }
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
        for (JsonObject p : products) if (str(p, "id").equals(key)) return p;
        for (JsonObject p : products) if (str(p, "tradecode").equals(key)) return p;
        if (key.matches("\\d{1,5}")) return product(String.format("%06d", Integer.parseInt(key)));
        return null;
    }

    JsonObject account(String phoneOrId) {
        for (JsonObject a : accounts) if (str(a, "phone").equals(phoneOrId) || str(a, "userid").equals(phoneOrId)) return a;
        return null;
    }

    static String userName(JsonObject a) {
        if (a == null) return "";
        String name = str(a, "realname"), phone = str(a, "phone");
        return !name.isEmpty() ? name : phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    JsonObject analyst(int id) {
        for (JsonObject a : analysts) if (integer(a, "id") == id) return a;
        return null;
    }

    // ------------------------------------------------------------------ sessions

    /** Session data of a fresh log-in: tokens, their lifetime and the account. */
    synchronized JsonObject login(JsonObject a) {
        Session se = new Session();
        se.userid = integer(a, "userid");
        se.expires = millis() + TOKEN_SECONDS * 1000L;
        se.refresh = token();
        String access = token();
        sessions.put(access, se);
        refreshTokens.put(se.refresh, access);
        JsonObject data = tokens(access, se);
        data.addProperty("phone", str(a, "phone"));
        data.addProperty("account", str(a, "phone"));
        data.addProperty("userid", str(a, "userid"));
        data.addProperty("realname", str(a, "realname"));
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

    static double limitUp(JsonObject p) { return round2(number(p, "prevclose") * 1.1); }
    static double limitDown(JsonObject p) { return round2(number(p, "prevclose") * 0.9); }

    /** Minute bars from the open to the market clock, ending at the seed's last price; the opening trades. */
    private void seedMarket(JsonObject p, int index) {
        double open = number(p, "open"), last = number(p, "last");
        long volume = longNumber(p, "volume"), perBar = Math.max(100, volume / (clock + 1) / 100 * 100);
        List<Bar> list = new ArrayList<>();
        double prev = open, high = Math.max(open, last), low = Math.min(open, last), amount = 0;
        long left = volume;
        for (int m = 0; m <= clock; m++) {
            double price = m == clock ? last
                    : round2(open + (last - open) * m / Math.max(1, clock) + 0.02 * STEPS[(m + index) % STEPS.length]);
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
        bars.put(str(p, "tradecode"), list);
        p.addProperty("high", high);
        p.addProperty("low", low);
        p.addProperty("amount", round2(amount));
        List<Trade> trades = new ArrayList<>();
        tape.put(str(p, "tradecode"), trades);
        for (int m = Math.max(0, clock - 11); m <= clock; m++) {
            Bar b = list.get(m);
            addTrade(p, b.close, Math.max(100, b.volume / 4 / 100 * 100), b.close >= b.open ? 1 : 2, m);
        }
    }

    private void addTrade(JsonObject p, double price, long count, int side, int minute) {
        List<Trade> trades = tape.get(str(p, "tradecode"));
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
            double last = number(p, "last");
            double step = Math.max(0.01, round2(number(p, "prevclose") * 0.005));
            double price = round2(Math.min(limitUp(p), Math.max(limitDown(p), last + STEPS[(ticks + k) % STEPS.length] * step)));
            long lots = 100L * (1 + (ticks * 7 + k * 3) % 9);
            trade(p, price, lots, price >= last ? 1 : 2);
            for (JsonObject a : accounts)   // open orders the new price reaches fill at it; a buy's held cash comes back first
                for (JsonElement e : a.getAsJsonArray("entrusts")) {
                    JsonObject o = e.getAsJsonObject();
                    boolean buy = integer(o, "direction") == 1;
                    if (!open(o) || !str(o, "pCode").equals(str(p, "tradecode"))
                            || (buy ? number(o, "orderPrice") < price - 1e-9 : number(o, "orderPrice") > price + 1e-9)) continue;
                    if (buy) a.addProperty("cash", round2(number(a, "cash") + number(o, "orderPrice") * (integer(o, "orderVolume") - integer(o, "volume"))));
                    fill(a, p, o, price);
                }
        }
    }

    /** Books a trade at the market clock: last price, day range, volume, amount, the minute bar and the tape. */
    private void trade(JsonObject p, double price, long count, int side) {
        List<Bar> list = bars.get(str(p, "tradecode"));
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
        p.addProperty("high", Math.max(number(p, "high"), price));
        p.addProperty("low", Math.min(number(p, "low"), price));
        p.addProperty("volume", longNumber(p, "volume") + count);
        p.addProperty("amount", round2(number(p, "amount") + price * count));
        addTrade(p, price, count, side, clock);
    }

    static double changePercent(JsonObject p) {
        double pre = number(p, "prevclose");
        return pre == 0 ? 0 : round2((number(p, "last") - pre) * 100 / pre);
    }

    /** Market record "code,name,price,range,change". */
    static String marketRow(JsonObject p) {
        return str(p, "tradecode") + "," + str(p, "title") + "," + format2(number(p, "last")) + "," + format2(changePercent(p)) + ","
                + format2(number(p, "last") - number(p, "prevclose"));
    }

    /** "total#row;row…" of the given products, sorted by change (range) or by code, one page. */
    static String marketPage(List<JsonObject> rows, boolean byRange, boolean asc, int page, int size) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Comparator<JsonObject> c = byRange ? Comparator.comparingDouble(ServerState::changePercent)
                : Comparator.comparing(p -> str(p, "tradecode"));
        sorted.sort(byRange && !asc ? c.reversed() : c);
        StringBuilder sb = new StringBuilder().append(rows.size()).append('#');
        for (JsonObject p : page(sorted, page, size)) sb.append(marketRow(p)).append(';');
        return sb.toString();
    }

    /** The quote push of /product/market: 40 comma fields. */
    String quoteFrame(JsonObject p) {
        double last = number(p, "last"), pre = number(p, "prevclose"), tickSize = 0.01;
        long volume = longNumber(p, "volume"), shares = Math.max(1, longNumber(p, "shares"));
        double total = 0;
        for (JsonObject q : products) total += number(q, "amount");
        String[] f = new String[40];
        f[0] = format2(changePercent(p));
        f[1] = str(p, "tradecode");
        f[2] = str(p, "title");
        f[3] = format2(number(p, "open"));
        f[4] = format2(pre);
        f[5] = format2(last);
        f[6] = format2(number(p, "high"));
        f[7] = format2(number(p, "low"));
        f[8] = format2(last - pre);
        f[9] = format2(pre == 0 ? 0 : (number(p, "high") - number(p, "low")) * 100 / pre);
        f[10] = String.valueOf(volume);
        f[11] = format2(number(p, "amount"));
        long bidTotal = 0, askTotal = 0;
        for (int k = 1; k <= 5; k++) {
            long bid = 100L * (1 + (volume / 100 + 3 * k) % 20), ask = 100L * (1 + (volume / 100 + 7 * k) % 20);
            f[10 + 2 * k] = format2(Math.max(limitDown(p), last - k * tickSize));
            f[11 + 2 * k] = String.valueOf(bid);
            f[20 + 2 * k] = format2(Math.min(limitUp(p), last + k * tickSize));
            f[21 + 2 * k] = String.valueOf(ask);
            bidTotal += bid;
            askTotal += ask;
        }
        f[32] = String.valueOf(bidTotal);
        f[33] = String.valueOf(askTotal);
        f[34] = format2(limitUp(p));
        f[35] = format2(limitDown(p));
        f[36] = format2(volume * 100.0 / shares);
        f[37] = format2(total == 0 ? 0 : number(p, "amount") * 100 / total);
        f[38] = String.valueOf(volume / 100);
        f[39] = format2(last * shares);
        return String.join(",", f);
    }

    /** "name,reference,open,change%,high,low,change,volume,amount,last,inSelfSelect". */
    String quoteDetail(JsonObject p, JsonObject user) {
        boolean self = user != null && selfSelect(user).contains(str(p, "tradecode"));
        return str(p, "title") + "," + format2(number(p, "prevclose")) + "," + format2(number(p, "open")) + "," + format2(changePercent(p)) + ","
                + format2(number(p, "high")) + "," + format2(number(p, "low")) + "," + format2(number(p, "last") - number(p, "prevclose")) + ","
                + longNumber(p, "volume") + "," + format2(number(p, "amount")) + "," + format2(number(p, "last")) + "," + (self ? 1 : 0);
    }

    /** Minute rows "time,close,open,max,min,count,amount,price" after HHmm (all when empty). */
    String minuteRows(JsonObject p, String after) {
        StringBuilder sb = new StringBuilder();
        long volume = 0;
        double amount = 0;
        for (Bar b : bars.get(str(p, "tradecode"))) {
            volume += b.volume;
            amount += b.volume * b.close;
            String time = minuteTime(b.minute);
            if (!after.isEmpty() && time.replace(":", "").compareTo(after) <= 0) continue;
            sb.append(time).append(',').append(format2(b.close)).append(',').append(format2(b.open)).append(',')
                    .append(format2(b.high)).append(',').append(format2(b.low)).append(',').append(b.volume).append(',')
                    .append(format2(b.volume * b.close)).append(',').append(format2(volume == 0 ? b.close : amount / volume)).append(';');
        }
        return sb.toString();
    }

    /** K-line rows "date,open,max,min,close,count", oldest first; the last row is today's (or this week's/month's). */
    String kline(JsonObject p, String period) {
        int n = "month".equals(period) ? 12 : "week".equals(period) ? 20 : 30;
        int index = products.indexOf(p);
        LocalDate date = LocalDate.now();
        List<String> rows = new ArrayList<>();
        double close = number(p, "last"), open = number(p, "open"), high = number(p, "high"), low = number(p, "low");
        long count = longNumber(p, "volume");
        for (int k = 0; k < n; k++) {
            rows.add(0, date + "," + format2(open) + "," + format2(high) + "," + format2(low) + "," + format2(close) + "," + count);
            date = "month".equals(period) ? date.minusMonths(1) : "week".equals(period) ? date.minusWeeks(1) : date.minusDays(1);
            while ("day".equals(period) && (date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY))
                date = date.minusDays(1);
            close = k == 0 ? number(p, "prevclose") : open;
            open = round2(close * (1 - 0.01 * STEPS[(k + index) % STEPS.length]));
            high = round2(Math.max(open, close) * 1.01);
            low = round2(Math.min(open, close) * 0.99);
            count = Math.max(100, count * (9 + STEPS[(k + index + 3) % STEPS.length]) / 10 / 100 * 100);
        }
        return String.join(";", rows);
    }

    /** Trade-by-trade page: newest first, 10 rows; cursor > 0 gives the rows older than it. */
    JsonObject trades(JsonObject p, long cursor) {
        List<Trade> all = tape.get(str(p, "tradecode"));
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (int k = all.size() - 1; k >= 0 && n < 10; k--) {
            Trade t = all.get(k);
            if (cursor > 0 && t.ts >= cursor) continue;
            sb.append(t.ts).append(',').append(t.time).append(',').append(format2(t.price)).append(',').append(t.count)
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
            if (str(e.getAsJsonObject(), "code").equals(code)) return e.getAsJsonObject();
        return null;
    }

    /** Status as ApiConstants.ORDER_STATUS_NAMES: 0 未报, 1 已报, 2 部成 are open; 3 已成, 4 部撤, 5 已撤. */
    static boolean open(JsonObject entrust) { return integer(entrust, "status") <= 2; }

    /** Holding quantity not tied up in open sell orders. */
    int availableEquity(JsonObject a, String code) {
        JsonObject h = holding(a, code);
        int free = h == null ? 0 : integer(h, "equity");
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (open(o) && integer(o, "direction") == 2 && str(o, "pCode").equals(code)) free -= integer(o, "orderVolume") - integer(o, "volume");
        }
        return Math.max(0, free);
    }

    synchronized JsonObject accountInfo(JsonObject a) {
        double cash = number(a, "cash"), frozen = 0, value = 0, profit = 0;
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (open(o) && integer(o, "direction") == 1) frozen += number(o, "orderPrice") * (integer(o, "orderVolume") - integer(o, "volume"));
        }
        for (JsonElement e : a.getAsJsonArray("holdings")) {
            JsonObject h = e.getAsJsonObject();
            double last = number(product(str(h, "code")), "last");
            value += last * integer(h, "equity");
            profit += (last - number(h, "cost")) * integer(h, "equity");
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalassets", round2(cash + frozen + value));
        data.addProperty("totalmarketvalue", round2(value));
        data.addProperty("availableamount", round2(cash));
        data.addProperty("totalprofit", round2(profit));
        data.addProperty("desirableamount", round2(cash));
        data.addProperty("bankcardisexists", a.getAsJsonArray("bankcards").size() > 0);
        data.addProperty("realname", str(a, "realname"));
        data.addProperty("userid", str(a, "userid"));
        int org = a.has("org") ? integer(a.getAsJsonObject("org"), "status") : 0;
        data.addProperty("bjigou", org == 3 ? 0 : org);
        return data;
    }

    JsonObject holdingRow(JsonObject a, JsonObject h) {
        JsonObject p = product(str(h, "code"));
        double last = number(p, "last"), cost = number(h, "cost");
        int equity = integer(h, "equity");
        JsonObject o = new JsonObject();
        o.addProperty("holdProductId", integer(p, "id"));
        o.addProperty("hyid", integer(a, "userid"));
        o.addProperty("pName", str(p, "title"));
        o.addProperty("pCode", str(p, "tradecode"));
        o.addProperty("equity", equity);
        o.addProperty("availableEquity", availableEquity(a, str(p, "tradecode")));
        o.addProperty("floatingProfitLoss", round2((last - cost) * equity));
        o.addProperty("costPrice", round2(cost));
        o.addProperty("price", last);
        o.addProperty("marketValue", round2(last * equity));
        o.addProperty("proportionProfitLoss", cost == 0 ? 0 : round2((last - cost) * 100 / cost));
        return o;
    }

    // ------------------------------------------------------------------ trading

    private JsonObject entrust(JsonObject a, JsonObject p, int direction, double price, int volume, LocalDate date,
                               String time, int filled, int status) {
        JsonObject o = new JsonObject();
        int id = id();
        o.addProperty("orderId", id);
        o.addProperty("orderNum", date.toString().replace("-", "") + String.format("%06d", id));
        o.addProperty("hyid", integer(a, "userid"));
        o.addProperty("pName", str(p, "title"));
        o.addProperty("pCode", str(p, "tradecode"));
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
        double amount = round2(price * volume);
        JsonObject o = new JsonObject();
        int id = id();
        o.addProperty("dealOrderId", id);
        o.addProperty("hyid", integer(a, "userid"));
        o.addProperty("orderNum", orderNum.isEmpty() ? date.toString().replace("-", "") + String.format("%06d", id) : orderNum);
        o.addProperty("pName", str(p, "title"));
        o.addProperty("pCode", str(p, "tradecode"));
        o.addProperty("direction", direction);
        o.addProperty("price", price);
        o.addProperty("volume", volume);
        o.addProperty("amount", amount);
        o.addProperty("commission", round2(amount * 0.0003));
        o.addProperty("otherFee", direction == 2 ? round2(amount * 0.001) : 0);
        o.addProperty("transferFee", round2(amount * 0.00002));
        o.addProperty("status", 3);
        o.addProperty("contractDate", date.toString());
        o.addProperty("contractTime", time);
        return o;
    }

    static double fees(JsonObject deal) { return number(deal, "commission") + number(deal, "otherFee") + number(deal, "transferFee"); }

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
        double last = number(p, "last");
        boolean fills = direction == 1 ? price >= last - 1e-9 : price <= last + 1e-9;
        if (direction == 1) {
            double worst = price * volume * 1.00032 + 0.01;
            if (number(a, "cash") < worst) return 20101;
        } else if (volume > availableEquity(a, code)) {
            return 20108;
        }
        JsonObject o = entrust(a, p, direction, price, volume, LocalDate.now(), LocalTime.now().format(TIME), 0, 1);
        a.getAsJsonArray("entrusts").add(o);
        if (fills) {
            fill(a, p, o, last);
        } else if (direction == 1) {
            a.addProperty("cash", round2(number(a, "cash") - price * volume));
        }
        return 0;
    }

    private void fill(JsonObject a, JsonObject p, JsonObject o, double price) {
        int direction = integer(o, "direction"), volume = integer(o, "orderVolume") - integer(o, "volume");
        JsonObject deal = deal(a, p, direction, price, volume, str(o, "orderNum"), LocalDate.now(), str(o, "orderTime"));
        a.getAsJsonArray("deals").add(deal);
        o.addProperty("volume", integer(o, "orderVolume"));
        o.addProperty("status", 3);
        String code = str(p, "tradecode");
        JsonObject h = holding(a, code);
        if (direction == 1) {
            a.addProperty("cash", round2(number(a, "cash") - number(deal, "amount") - fees(deal)));
            if (h == null) {
                h = new JsonObject();
                h.addProperty("code", code);
                h.addProperty("equity", 0);
                h.addProperty("cost", 0);
                a.getAsJsonArray("holdings").add(h);
            }
            int equity = integer(h, "equity");
            h.addProperty("cost", round2((number(h, "cost") * equity + number(deal, "amount") + fees(deal)) / (equity + volume)));
            h.addProperty("equity", equity + volume);
        } else {
            a.addProperty("cash", round2(number(a, "cash") + number(deal, "amount") - fees(deal)));
            h.addProperty("equity", integer(h, "equity") - volume);
            if (integer(h, "equity") <= 0) a.getAsJsonArray("holdings").remove(h);
        }
        trade(p, price, volume, direction);
    }

    /** Cancels an open order: 4 部撤 when partly filled, else 5 已撤; a buy gets its cash back. */
    synchronized int cancel(JsonObject a, String orderNum) {
        for (JsonElement e : a.getAsJsonArray("entrusts")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "orderNum").equals(orderNum)) continue;
            if (!open(o)) return 20100;
            if (integer(o, "direction") == 1)
                a.addProperty("cash", round2(number(a, "cash") + number(o, "orderPrice") * (integer(o, "orderVolume") - integer(o, "volume"))));
            o.addProperty("status", integer(o, "volume") > 0 ? 4 : 5);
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
            if ("open".equals(kind) ? open(o) : today == str(o, dateKey).equals(date)) rows.add(o);
        }
        String idKey = "deals".equals(kind) ? "dealOrderId" : "orderId";
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, dateKey) + str(o, timeKey))
                .thenComparing(o -> integer(o, idKey)).reversed());
        return rows;
    }

    /** Allotment numbers: one per subscribed lot, a number wins when its last two digits are a lucky tail. */
    List<JsonObject> prizes(JsonObject a) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("allotments")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject p = product(str(in, "code"));
            List<String> lucky = java.util.Arrays.asList(str(p, "lucky").split(","));
            long first = longNumber(in, "firstNo");
            int count = integer(in, "numCount");
            List<String> won = new ArrayList<>();
            if (isTrue(in, "drawn"))
                for (long n = first; n < first + count; n++) if (lucky.contains(String.format("%02d", n % 100))) won.add(String.valueOf(n));
            double lot = number(p, "price") * integer(p, "startquantity");
            LocalDate day = LocalDate.now().minusDays(integer(in, "daysAgo"));
            JsonObject o = new JsonObject();
            o.addProperty("pName", str(p, "title"));
            o.addProperty("jyCode", str(p, "tradecode"));
            o.addProperty("jptime", day + " 09:30:00");
            o.addProperty("phtime", isTrue(in, "drawn") ? day.plusDays(1) + " 18:00:00" : "");
            o.addProperty("jpamount", format2(lot * count));
            o.addProperty("jpamountForSucess", format2(lot * won.size()));
            o.addProperty("numCount", count);
            o.addProperty("zqNum", won.size());
            o.addProperty("zqList", String.join(",", won));
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "jptime")).reversed());
        return rows;
    }

    // ------------------------------------------------------------------ products and content

    int soldCount(JsonObject p) {
        int sold = integer(p, "soldbase");
        for (JsonObject sub : subscriptions) if (integer(sub, "productid") == integer(p, "id")) sold += integer(sub, "quantity");
        return sold;
    }

    double progress(JsonObject p) {
        return integer(p, "targetcount") == 0 ? 0 : round2(soldCount(p) * 100.0 / integer(p, "targetcount"));
    }

    /** Product in the list form (detail = false) or the detail form of /api/product/{id}. */
    JsonObject productRow(JsonObject p, boolean detail) {
        JsonObject o = new JsonObject();
        String[] copy = {"id", "title", "description", "typename", "tradecode", "income", "incometype",
                "fixedincomedistribution", "floatincomedistribution", "position", "growthvalue", "deadline", "price",
                "startquantity", "openingdeadline", "issuer", "sponsor", "bank", "starttime", "endtime", "status", "cansubscribe"};
        for (String k : copy) if (p.has(k)) o.add(k, p.get(k));
        o.addProperty("picture", "http://www.app.example/img/p" + integer(p, "id") + ".png");
        o.addProperty("targetamount", integer(p, "targetcount") + "份");
        o.addProperty("currentamount", soldCount(p) + "份");
        o.addProperty("soldcount", soldCount(p));
        o.addProperty("progress", format2(progress(p)) + "%");
        if (detail) {
            o.addProperty("detailedDescription", "http://www.app.example/img/d" + integer(p, "id") + ".png");
            JsonObject lead = new JsonObject();
            lead.addProperty("name", str(p, "leadinvestor"));
            o.add("leadinvestor", lead);
        } else {
            o.addProperty("leadinvestor", str(p, "leadinvestor"));
            o.addProperty("jyCode", str(p, "tradecode"));
            o.addProperty("liveVideoID", integer(p, "liveVideoID"));
            o.addProperty("liveVideoUrl", str(p, "liveVideoUrl"));
        }
        return o;
    }

    /** Topic form: questions to analysts, product comments (replies included) and standpoints. */
    JsonObject topicRow(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("topicid", integer(t, "topicid"));
        o.addProperty("analystid", integer(t, "analystid"));
        JsonObject by = account(str(t, "userid"));
        o.addProperty("username", userName(by));
        o.addProperty("useravatar", str(by, "avatar"));
        o.addProperty("title", str(t, "title"));
        o.addProperty("content", str(t, "content"));
        o.addProperty("created", str(t, "created"));
        JsonArray replies = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("replies")) {
            JsonObject r = e.getAsJsonObject(), row = new JsonObject();
            JsonObject analyst = r.has("analystid") ? analyst(integer(r, "analystid")) : null;
            JsonObject author = account(str(r, "userid"));
            row.addProperty("replyid", integer(r, "replyid"));
            row.addProperty("username", analyst != null ? str(analyst, "name") : userName(author));
            row.addProperty("useravatar", analyst != null ? str(analyst, "avatar") : str(author, "avatar"));
            row.addProperty("content", str(r, "content"));
            row.addProperty("created", str(r, "created"));
            replies.add(row);
        }
        o.add("replies", replies);
        return o;
    }

    JsonObject standpointRow(JsonObject sp) {
        JsonObject a = analyst(integer(sp, "analystid"));
        JsonObject o = new JsonObject();
        o.addProperty("topicid", integer(sp, "id"));
        o.addProperty("analystid", integer(sp, "analystid"));
        o.addProperty("username", str(a, "name"));
        o.addProperty("useravatar", str(a, "avatar"));
        o.addProperty("userphoto", str(a, "avatar"));
        o.addProperty("usermemo", str(a, "shortdescription"));
        o.addProperty("title", str(sp, "title"));
        o.addProperty("content", str(sp, "content"));
        o.addProperty("created", str(sp, "created"));
        o.add("replies", new JsonArray());
        return o;
    }

    JsonObject analystRow(JsonObject a) {
        JsonObject o = a.deepCopy();
        int count = 0, replies = 0;
        for (JsonObject t : topics)
            if (integer(t, "analystid") == integer(a, "id")) {
                count++;
                replies += t.getAsJsonArray("replies").size();
            }
        o.addProperty("topiccount", count);
        o.addProperty("replycount", replies);
        return o;
    }

    /** Newest first by "created". */
    static void newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "created")).reversed());
    }
}
