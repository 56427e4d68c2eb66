// Server replacement (a stand-in for the app's back-end, which can't be had): the REST endpoints and the
// /Handler/APP_API.ashx operations, answered from ServerState.
package com.lannovan.cmzc.testserver;

import static com.lannovan.cmzc.testserver.ServerState.format2;
import static com.lannovan.cmzc.testserver.ServerState.integer;
import static com.lannovan.cmzc.testserver.ServerState.isTrue;
import static com.lannovan.cmzc.testserver.ServerState.number;
import static com.lannovan.cmzc.testserver.ServerState.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

final class Api {
    private Api() {}

    /** One request: lower-case path, merged query/form/JSON parameters (values as strings), bearer token. */
    static final class Req {
        String method, path, key, bearer;
        Map<String, String> params = new HashMap<>();

        String str(String name) { String v = params.get(name); return v == null ? "" : v.trim(); }

        int integer(String name, int otherwise) {
            try { return params.containsKey(name) ? (int) Double.parseDouble(str(name)) : otherwise; }
            catch (NumberFormatException e) { return otherwise; }
        }

        double number(String name) {
            try { return Double.parseDouble(str(name)); } catch (NumberFormatException e) { return Double.NaN; }
        }
    }

    /** HTTP status and JSON body. */
    static final class Reply {
        final int status;
        final JsonObject body;
        Reply(int status, JsonObject body) { this.status = status; this.body = body; }
    }

    private static final class Unauthorized extends RuntimeException {}

    private static final Map<Integer, String> MESSAGES = new HashMap<>();
    static {
        String[] m = {"10101", "参数错误", "10102", "用户名不正确", "10104", "请输入正确的手机号", "10105", "验证码错误",
                "10106", "确认密码与密码不相同", "10110", "用户不存在", "10111", "银行卡ID错误", "10112", "提现金额最低为50",
                "10113", "交易密码错误", "10114", "短信验证码错误", "10115", "当前优惠券不存在", "10116", "当前优惠券已经被使用",
                "10117", "当前优惠券已过期", "10120", "服务器错误", "10121", "优惠券类型错误", "10201", "产品ID错误",
                "10402", "分析师ID错误", "10403", "内容不能为空", "10601", "授权的用户不存在", "10602", "问题ID错误",
                "10603", "内容不能为空", "10702", "分析师不存在", "20100", "不合法的参数", "20101", "冻结新经板金额异常",
                "20108", "更新持有产品异常", "20110", "添加自选异常", "20190", "非交易时间，不接受委托", "-1", "系统繁忙"};
        for (int k = 0; k < m.length; k += 2) MESSAGES.put(Integer.parseInt(m[k]), m[k + 1]);
    }

    static String message(int code) { return MESSAGES.getOrDefault(code, code >= 400 && code < 600 ? "服务器错误" : "未知错误"); }

    // ------------------------------------------------------------------ envelope and lists

    static Reply ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "");
        o.addProperty("result", "");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, o);
    }

    static Reply ok(String data) { return ok(new JsonPrimitive(data)); }

    static Reply err(int code) { return err(code, message(code)); }

    static Reply err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        o.addProperty("result", msg);
        o.add("data", JsonNull.INSTANCE);
        return new Reply(code >= 400 && code < 600 ? code : 200, o);
    }

    /** data {rows, total} of one page; page/rows or pageindex/pagesize. */
    static JsonObject rows(Req r, List<JsonObject> all) {
        int index = r.integer("pageindex", r.integer("page", 1)), size = r.integer("pagesize", r.integer("rows", 10));
        JsonArray rows = new JsonArray();
        for (JsonObject o : ServerState.page(all, index, size)) rows.add(o);
        JsonObject data = new JsonObject();
        data.add("rows", rows);
        data.addProperty("total", all.size());
        return data;
    }

    private static JsonObject all(List<JsonObject> rows) {
        JsonObject data = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        data.add("rows", a);
        data.addProperty("total", rows.size());
        return data;
    }

    private static JsonObject auth(ServerState st, Req r) {
        JsonObject a = st.user(r.bearer);
        if (a == null) throw new Unauthorized();
        return a;
    }

    // ------------------------------------------------------------------ routing

    static Reply handle(ServerState st, Req r) {
        synchronized (st) {
            try {
                Integer fail = st.failures.get(r.key);
                if (fail != null) return r.key.equals("/handler/app_api.ashx") && fail < 400 ? org(1, message(fail), "", 0) : err(fail);
                return route(st, r);
            } catch (Unauthorized e) {
                return new Reply(401, err(10601).body);
            }
        }
    }

    private static Reply route(ServerState st, Req r) {
        String p = r.key;
        switch (p) {
            case "/handler/app_api.ashx": return ashx(st, r);
            case "/": return ads(st, r);
            // ---- account
            case "/api/user/login": return login(st, r);
            case "/api/user/refreshtoken": {
                JsonObject data = st.refresh(r.str("refresh_token"));
                if (data == null) throw new Unauthorized();
                return ok(data);
            }
            case "/api/user/sendsms": return sendSms(st, r, "1".equals(r.str("type")) || "register".equals(r.str("type")));
            case "/api/message/sendsmsvercode": return sendSms(st, r, false);
            case "/api/user/register": return register(st, r);
            case "/api/user/resetpassword": return resetPassword(st, r);
            case "/api/user/accountinfo": return ok(st.accountInfo(auth(st, r)));
            case "/api/user/bankcardlist": {
                List<JsonObject> cards = new ArrayList<>();
                for (JsonElement e : auth(st, r).getAsJsonArray("bankcards")) cards.add(e.getAsJsonObject());
                return ok(all(cards));
            }
            case "/api/user/couponlist": return ok(all(coupons(auth(st, r), r.str("type"))));
            case "/api/user/withdrawrequest": return withdraw(st, r, auth(st, r));
            case "/api/user/upimage": return upload(st, r, auth(st, r));
            case "/api/user/subscribelist": return ok(rows(r, mySubscriptions(st, auth(st, r))));
            // ---- trading
            case "/api/market/buy": return order(st, r, 1);
            case "/api/market/sale": return order(st, r, 2);
            case "/api/market/cancel": {
                int code = st.cancel(auth(st, r), r.str("orderNum"));
                return code == 0 ? ok(new JsonPrimitive(true)) : err(code);
            }
            case "/api/order/cancel": return ok(rows(r, st.orders(auth(st, r), "open", true)));
            case "/api/order": return ok(rows(r, st.orders(auth(st, r), "entrusts", true)));
            case "/api/order/bak": return ok(rows(r, st.orders(auth(st, r), "entrusts", false)));
            case "/api/contract": return ok(rows(r, st.orders(auth(st, r), "deals", true)));
            case "/api/contract/bak": return ok(rows(r, st.orders(auth(st, r), "deals", false)));
            case "/api/market/hold": {
                JsonObject a = auth(st, r);
                List<JsonObject> holds = new ArrayList<>();
                for (JsonElement e : a.getAsJsonArray("holdings")) holds.add(st.holdingRow(a, e.getAsJsonObject()));
                holds.sort((x, y) -> str(x, "pCode").compareTo(str(y, "pCode")));
                return ok(rows(r, holds));
            }
            case "/api/product/number": {
                List<JsonObject> prizes = st.prizes(auth(st, r));
                JsonObject page = rows(r, prizes);
                JsonObject data = new JsonObject();
                data.add("list", page.get("rows"));
                data.addProperty("totalcount", prizes.size());
                return ok(data);
            }
            // ---- quotes
            case "/api/collect/add":
            case "/api/collect/delete": return selfSelect(st, r, auth(st, r), p.endsWith("add"));
            case "/api/product/typelist": {
                List<JsonObject> types = new ArrayList<>();
                for (int k = 0; k < st.types.size(); k++) {
                    JsonObject t = st.types.get(k).deepCopy();
                    t.addProperty("id", k + 1);
                    types.add(t);
                }
                return ok(all(types));
            }
            // ---- home, products, news
            case "/api/promo/banners": return ok(all(st.banners));
            case "/api/news/list": return ok(rows(r, news(st, "type", r.str("type"))));
            case "/api/news/productnews": return ok(rows(r, news(st, "pcode", r.str("pCode"))));
            case "/api/product/fundlist": return ok(all(st.funds));
            case "/api/analyst/defaultpageglodservice": return goldService(st);
            case "/api/product/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject pr : st.products) list.add(st.productRow(pr, false));
                return ok(rows(r, list));
            }
            case "/api/product/subscribelist": return investors(st, r);
            case "/api/topic/producttopics": {
                JsonObject pr = st.product(r.str("pCode"));
                return ok(rows(r, topics(st, pr == null ? "" : str(pr, "tradecode"), -1)));
            }
            case "/api/topic/createproducttopic": return createTopic(st, r, auth(st, r), false);
            case "/api/topic/createanalysttopic": return createTopic(st, r, auth(st, r), true);
            case "/api/reply/create": return reply(st, r, auth(st, r));
            case "/api/product/collect": return productCollect(st, r, auth(st, r));
            // ---- analysts
            case "/api/analyst/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject a : st.analysts) list.add(st.analystRow(a));
                return ok(rows(r, list));
            }
            case "/api/analyst/standpointlist": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject sp : st.standpoints)
                    if (r.params.containsKey("analystid") ? integer(sp, "analystid") == r.integer("analystid", 0)
                            : str(sp, "pcode").equals(r.str("pcode"))) list.add(st.standpointRow(sp));
                ServerState.newestFirst(list);
                return ok(rows(r, list));
            }
            case "/api/topic/analysttopics": return ok(rows(r, topics(st, null, r.integer("analystid", 0))));
            // ---- misc
            case "/api/promo/appversion": {
                JsonObject data = new JsonObject();
                data.addProperty("version", str(st.app, "version"));
                data.addProperty("address", "http://api.app.example:80/download/app-" + str(st.app, "version") + ".apk");
                data.addProperty("content", str(st.app, "content"));
                return ok(data);
            }
            case "/api/promo/feedback":
                if (r.str("content").isEmpty()) return err(10403);
                return received(st, r, "feedback");
            case "/api/product/createroubleinfo":
                if (r.str("TrueName").isEmpty() || r.str("Tel").isEmpty() || r.str("ProjectName").isEmpty()) return err(10101);
                return received(st, r, "serviceapply");
            default:
                return routeWithIds(st, r, p);
        }
    }

    /** Paths that end in codes or ids. */
    private static Reply routeWithIds(ServerState st, Req r, String p) {
        String[] seg = p.substring(1).split("/", -1);
        if (p.startsWith("/api/market/product/") && seg.length == 5) { // {code}/{type}: quote for an order
            JsonObject a = auth(st, r), pr = st.product(seg[3]);
            if (pr == null) return err(10201);
            String code = str(pr, "tradecode");
            return ok(str(pr, "title") + "," + format2(number(pr, "last")) + "," + format2(ServerState.limitUp(pr)) + "," + format2(ServerState.limitDown(pr)) + ","
                    + ("2".equals(seg[4]) ? String.valueOf(st.availableEquity(a, code)) : format2(number(a, "cash"))));
        }
        if (p.startsWith("/api/market/product/") && seg.length == 4) {
            JsonObject user = r.bearer == null ? null : auth(st, r), pr = st.product(seg[3]);
            return pr == null ? err(10201) : ok(st.quoteDetail(pr, user));
        }
        if (p.startsWith("/api/market/productinfo/")) {
            JsonObject pr = st.product(seg[3]);
            if (pr == null) return err(10201);
            return ok(str(pr, "partinfo") + "," + str(pr, "title") + "," + new String(new char[integer(pr, "growthvalue")]).replace('\0', '★')
                    + "," + str(pr, "leadinvestor") + "," + str(pr, "income") + "," + str(pr, "baseincome"));
        }
        if (p.startsWith("/api/minute/market/")) {
            JsonObject pr = st.product(seg[3]);
            return pr == null ? err(10201) : ok(st.minuteRows(pr, seg.length > 4 ? seg[4] : ""));
        }
        if (p.startsWith("/api/kline/") && seg.length == 4) {
            JsonObject pr = st.product(seg[3]);
            if (pr == null) return err(10201);
            return seg[2].matches("day|week|month") ? ok(st.kline(pr, seg[2])) : err(10101);
        }
        if (p.startsWith("/api/contract/newdetail/") && seg.length == 5) { // {code}/{page}_{cursor}
            JsonObject pr = st.product(seg[3]);
            if (pr == null) return err(10201);
            String[] cursor = seg[4].split("_");
            long before = cursor.length > 1 && !"1".equals(cursor[0]) ? Long.parseLong(cursor[1]) : 0;
            return ok(st.trades(pr, before));
        }
        if (p.startsWith("/api/product/context/")) {
            JsonObject pr = st.product(seg[3]);
            return pr == null ? err(10201) : ok(str(pr, "context"));
        }
        if (p.startsWith("/api/product/") && seg.length == 3) {
            JsonObject pr = st.product(seg[2]);
            return pr == null ? err(10201) : ok(st.productRow(pr, true));
        }
        if (p.startsWith("/api/analyst/") && seg.length == 3) {
            JsonObject a = seg[2].matches("\\d+") ? st.analyst(Integer.parseInt(seg[2])) : null;
            return a == null ? err(10702) : ok(st.analystRow(a));
        }
        return err(404, "no such endpoint: " + r.method + " " + r.path);
    }

    // ------------------------------------------------------------------ account

    private static boolean mobile(String phone) { return phone.matches("1[3-9]\\d{9}"); }

    private static Reply login(ServerState st, Req r) {
        String phone = r.str("phone"), password = r.str("password");
        if (phone.isEmpty() || password.isEmpty()) return err(10101);
        JsonObject a = mobile(phone) ? st.account(phone) : null;
        if (a == null) return err(10110);
        if (!str(a, "password").equals(password)) return err(10102, "用户名或密码错误");
        return ok(st.login(a));
    }

    /** An SMS code for a phone: for registration it must be new, otherwise an account. */
    private static Reply sendSms(ServerState st, Req r, boolean register) {
        String phone = r.str("phone");
        if (!mobile(phone)) return err(10104);
        if (register && st.account(phone) != null) return err(10101, "该手机号已注册");
        if (!register && st.account(phone) == null) return err(10110);
        LoopbackServer.smsCodes().put(phone, st.code(6));
        return ok((JsonElement) null);
    }

    /** Checks and uses up the phone's SMS code (the last check of a request). */
    private static boolean smsCode(String phone, String code) {
        return !code.isEmpty() && LoopbackServer.smsCodes().remove(phone, code);
    }

    private static Reply register(ServerState st, Req r) {
        String phone = r.str("phone");
        if (!mobile(phone)) return err(10104);
        if (st.account(phone) != null) return err(10101, "该手机号已注册");
        if (!smsCode(phone, r.str("code"))) return err(10105);
        int id = 0;
        for (JsonObject a : st.accounts) id = Math.max(id, integer(a, "userid"));
        JsonObject a = new JsonObject();
        a.addProperty("userid", id + 1);
        a.addProperty("phone", phone);
        a.addProperty("password", r.str("password"));
        a.addProperty("tradepassword", "");
        a.addProperty("realname", "");
        a.addProperty("cash", 0);
        for (String list : new String[]{"bankcards", "coupons", "selfselect", "holdings", "entrusts", "deals", "allotments"})
            a.add(list, new JsonArray());
        st.accounts.add(a);
        return ok(st.login(a));
    }

    private static Reply resetPassword(ServerState st, Req r) {
        String phone = r.str("phonenumber"), password = r.str("password");
        if (phone.isEmpty() || r.str("vercode").isEmpty() || password.isEmpty()) return err(10101);
        JsonObject a = st.account(phone);
        if (a == null) return err(10110);
        if (!password.equals(r.str("confimpassword"))) return err(10106);
        if (!smsCode(phone, r.str("vercode"))) return err(10105);
        a.addProperty("password", password);
        return ok((JsonElement) null);
    }

    private static List<JsonObject> coupons(JsonObject a, String type) {
        List<JsonObject> list = new ArrayList<>();
        String today = LocalDate.now().toString();
        for (JsonElement e : a.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if ((type.isEmpty() || str(c, "type").equals(type)) && !isTrue(c, "used") && str(c, "validitydate").compareTo(today) >= 0)
                list.add(c);
        }
        return list;
    }

    /** Withdrawal: takes the amount off the available balance and the card's withdrawable amount. */
    private static Reply withdraw(ServerState st, Req r, JsonObject a) {
        JsonObject card = null, coupon = null;
        for (JsonElement e : a.getAsJsonArray("bankcards"))
            if (integer(e.getAsJsonObject(), "bankcardid") == r.integer("bankcardid", -1)) card = e.getAsJsonObject();
        for (JsonElement e : a.getAsJsonArray("coupons"))
            if (integer(e.getAsJsonObject(), "couponid") == r.integer("couponid", 0)) coupon = e.getAsJsonObject();
        double amount = r.number("amount");
        if (!r.str("vercode").equals(LoopbackServer.smsCodes().get(str(a, "phone")))) return err(10114);
        if (!str(a, "tradepassword").equals(r.str("tradepassword"))) return err(10113);
        if (card == null) return err(10111);
        if (isTrue(card, "lackofinfo") && (r.str("provincecode").isEmpty() || r.str("citycode").isEmpty() || r.str("bankname").isEmpty()))
            return err(10101, "请完善开户行信息");
        if (Double.isNaN(amount) || amount < 50) return err(10112);
        if (amount > 50000) return err(10101, "单笔提现金额最高不能超过5万");
        if (r.integer("couponid", 0) != 0) {
            if (coupon == null) return err(10115);
            if (isTrue(coupon, "used")) return err(10116);
            if (str(coupon, "validitydate").compareTo(LocalDate.now().toString()) < 0) return err(10117);
            if (integer(coupon, "type") != 2) return err(10121);
        }
        if (amount > number(a, "cash")) return err(10101, "可提现金额不足");
        a.addProperty("cash", ServerState.round2(number(a, "cash") - amount));
        card.addProperty("balance", ServerState.round2(Math.max(0, number(card, "balance") - amount)));
        if (isTrue(card, "lackofinfo")) {
            card.addProperty("lackofinfo", false);
            card.addProperty("provincecode", r.str("provincecode"));
            card.addProperty("citycode", r.str("citycode"));
            card.addProperty("bankname", r.str("bankname"));
        }
        if (coupon != null) coupon.addProperty("used", true);
        LoopbackServer.smsCodes().remove(str(a, "phone"));
        return received(st, r, "withdraw");
    }

    private static Reply upload(ServerState st, Req r, JsonObject a) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(r.str("content"));
        } catch (IllegalArgumentException e) {
            return err(10101);
        }
        if (image.length == 0) return err(10101);
        String path = "/upload/" + str(a, "userid") + "_" + st.id() + ".jpg";
        st.uploads.put(path, image);
        return ok("http://www.app.example" + path);
    }

    /** Keeps what the app sent (feedback, service applications, withdrawals) and answers success. */
    private static Reply received(ServerState st, Req r, String kind) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind);
        o.addProperty("created", ServerState.now());
        for (Map.Entry<String, String> e : r.params.entrySet()) o.addProperty(e.getKey(), e.getValue());
        st.received.add(o);
        return ok((JsonElement) null);
    }

    private static List<JsonObject> mySubscriptions(ServerState st, JsonObject a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sub : st.subscriptions) {
            if (integer(sub, "userid") != integer(a, "userid")) continue;
            JsonObject pr = st.product(str(sub, "productid")), o = new JsonObject();
            o.addProperty("id", integer(sub, "id"));
            o.addProperty("pid", integer(pr, "id"));
            o.addProperty("title", str(pr, "title"));
            o.addProperty("tradecode", str(pr, "tradecode"));
            o.addProperty("price", number(pr, "price"));
            o.addProperty("quantity", integer(sub, "quantity"));
            o.addProperty("amount", format2(number(pr, "price") * integer(sub, "quantity")));
            o.addProperty("status", str(pr, "status"));
            o.addProperty("created", str(sub, "created"));
            list.add(o);
        }
        ServerState.newestFirst(list);
        return list;
    }

    // ------------------------------------------------------------------ trading and quotes

    private static Reply order(ServerState st, Req r, int direction) {
        JsonObject a = auth(st, r);
        double price = r.number("OrderPrice");
        int code = st.order(a, direction, r.str("PCode"), Double.isNaN(price) ? 0 : price, r.integer("OrderVolume", 0));
        return code == 0 ? ok(new JsonPrimitive(true)) : err(code);
    }

    private static Reply selfSelect(ServerState st, Req r, JsonObject a, boolean add) {
        JsonObject pr = st.product(r.str("PCode"));
        if (pr == null) return err(10201);
        JsonArray codes = a.getAsJsonArray("selfselect");
        JsonPrimitive code = new JsonPrimitive(str(pr, "tradecode"));
        if (add == codes.contains(code)) return err(20110);
        if (add) codes.add(code); else codes.remove(code);
        return ok((JsonElement) null);
    }

    /** The web product page's collect: type 0 asks, 1 adds, 2 removes; the answer is in errmsg. */
    private static Reply productCollect(ServerState st, Req r, JsonObject a) {
        JsonObject pr = st.product(r.str("cpid"));
        if (pr == null) return err(10201);
        JsonArray codes = a.getAsJsonArray("selfselect");
        JsonPrimitive code = new JsonPrimitive(str(pr, "tradecode"));
        boolean in = codes.contains(code);
        String msg;
        switch (r.integer("type", 0)) {
            case 1: msg = in ? "已收藏" : "收藏成功！"; if (!in) codes.add(code); break;
            case 2: msg = in ? "取消收藏成功！" : "未收藏"; codes.remove(code); break;
            default: msg = in ? "已收藏" : "未收藏";
        }
        Reply reply = ok((JsonElement) null);
        reply.body.addProperty("errmsg", msg);
        return reply;
    }

    // ------------------------------------------------------------------ content

    private static List<JsonObject> news(ServerState st, String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : st.news) if (value.isEmpty() || str(n, field).equals(value)) list.add(n);
        ServerState.newestFirst(list);
        return list;
    }

    private static Reply investors(ServerState st, Req r) {
        JsonObject pr = st.product(r.str("pCode"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sub : st.subscriptions) {
            if (pr == null || integer(sub, "productid") != integer(pr, "id")) continue;
            JsonObject by = st.account(str(sub, "userid")), o = new JsonObject();
            o.addProperty("id", integer(sub, "id"));
            o.addProperty("username", ServerState.userName(by));
            o.addProperty("useravatar", str(by, "avatar"));
            o.addProperty("amount", format2(number(pr, "price") * integer(sub, "quantity")));
            o.addProperty("quantity", integer(sub, "quantity"));
            o.addProperty("created", str(sub, "created"));
            list.add(o);
        }
        ServerState.newestFirst(list);
        return ok(rows(r, list));
    }

    /** Comments on a product (code) or questions to an analyst (id), newest first. */
    private static List<JsonObject> topics(ServerState st, String code, int analystId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : st.topics)
            if (code != null ? !code.isEmpty() && str(t, "pcode").equals(code) : integer(t, "analystid") == analystId)
                list.add(t);
        list.sort(java.util.Comparator.comparing((JsonObject t) -> str(t, "created")).thenComparing(t -> integer(t, "topicid")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : list) rows.add(st.topicRow(t));
        return rows;
    }

    private static Reply createTopic(ServerState st, Req r, JsonObject a, boolean toAnalyst) {
        JsonObject t = new JsonObject();
        if (toAnalyst) {
            if (st.analyst(r.integer("analystid", 0)) == null) return err(10402);
            t.addProperty("analystid", r.integer("analystid", 0));
        } else {
            JsonObject pr = st.product(r.params.containsKey("pCode") ? r.str("pCode") : r.str("productid"));
            if (pr == null) return err(10401);
            t.addProperty("pcode", str(pr, "tradecode"));
        }
        if (r.str("content").isEmpty()) return err(10403);
        t.addProperty("topicid", st.id());
        t.addProperty("userid", integer(a, "userid"));
        t.addProperty("content", r.str("content"));
        t.addProperty("created", ServerState.now());
        t.add("replies", new JsonArray());
        st.topics.add(t);
        return ok((JsonElement) null);
    }

    private static Reply reply(ServerState st, Req r, JsonObject a) {
        JsonObject topic = null;
        for (JsonObject t : st.topics) if (integer(t, "topicid") == r.integer("topicid", 0)) topic = t;
        if (topic == null) return err(10602);
        if (r.str("content").isEmpty()) return err(10603);
        JsonObject reply = new JsonObject();
        reply.addProperty("replyid", st.id());
        reply.addProperty("userid", integer(a, "userid"));
        reply.addProperty("content", r.str("content"));
        reply.addProperty("created", ServerState.now());
        topic.getAsJsonArray("replies").add(reply);
        return ok((JsonElement) null);
    }

    /** Home's two gold-advisor items: the analyst with the most questions, then the featured advisor. */
    private static Reply goldService(ServerState st) {
        JsonObject top = null;
        for (JsonObject a : st.analysts) {
            JsonObject row = st.analystRow(a);
            if (top == null || integer(row, "topiccount") > integer(top, "topiccount")) top = row;
        }
        JsonObject first = new JsonObject(), gold = st.goldService, second = new JsonObject();
        first.addProperty("id", integer(top, "id"));
        first.addProperty("imageUrl", str(top, "avatar"));
        first.addProperty("title", str(top, "shortdescription"));
        first.addProperty("name", str(top, "name"));
        first.addProperty("type", "分析师");
        first.addProperty("data1", String.valueOf(integer(top, "topiccount")));
        first.addProperty("data2", String.valueOf(integer(top, "replycount")));
        long subscribed = 0;
        for (JsonObject pr : st.products) subscribed += (long) (st.soldCount(pr) * number(pr, "price"));
        second.addProperty("id", integer(gold, "analystid"));
        second.addProperty("imageUrl", str(gold, "imageUrl"));
        second.addProperty("title", str(gold, "title"));
        second.addProperty("name", str(gold, "name"));
        second.addProperty("type", str(gold, "type"));
        second.addProperty("data1", subscribed);
        second.addProperty("data2", str(gold, "data2"));
        JsonArray row = new JsonArray();
        row.add(first);
        row.add(second);
        JsonObject data = new JsonObject();
        data.add("row", row);
        return ok(data);
    }

    /** POST / action=ads: {status, result}; the banners. */
    private static Reply ads(ServerState st, Req r) {
        JsonObject o = new JsonObject();
        if ("ads".equals(r.str("action"))) {
            JsonArray list = new JsonArray();
            for (JsonObject b : st.banners) list.add(b);
            o.addProperty("status", 200);
            o.add("result", list);
        } else {
            o.addProperty("status", 400);
            o.addProperty("result", "未知操作");
        }
        return new Reply(200, o);
    }

    // ------------------------------------------------------------------ /Handler/APP_API.ashx

    /** Organisation answer: RespCode "1" + RespDesc "成功" on success; Data is the payload's JSON text. */
    private static Reply org(int code, String desc, String data, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("RespCode", String.valueOf(code == 0 ? 1 : 0));
        o.addProperty("RespDesc", code == 0 ? "成功" : desc);
        o.addProperty("Data", data);
        o.addProperty("TotalRows", total);
        return new Reply(200, o);
    }

    private static Reply orgOk(JsonElement data, int total) { return org(0, "", data == null ? "" : data.toString(), total); }

    private static Reply orgError(String desc) { return org(1, desc, "", 0); }

    /** util.SignUtil: lower-case hex MD5 of inner + timestamp + KEY (UTF-8). */
    static String sign(String inner, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((inner + timestamp + "cmzc-app-api-key").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : digest) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ashx(ServerState st, Req r) {
        JsonObject outer, in = new JsonObject();
        try {
            outer = JsonParser.parseString(r.str("data")).getAsJsonObject();
            String inner = str(outer, "data");
            if (!inner.isEmpty()) in = JsonParser.parseString(inner).getAsJsonObject();
            if (!sign(inner, str(outer, "timestamp")).equals(str(outer, "sign"))) return orgError("签名错误");
        } catch (RuntimeException e) {
            return orgError("参数错误");
        }
        String op = str(outer, "application");
        JsonObject a = st.account(in.has("HyId") ? str(in, "HyId") : str(in, "hyid"));
        if (a == null && !"GuaPai_Req".equals(op) && !"GetVerificationCode".equals(op)
                && !op.startsWith("Get_Product") && !op.startsWith("GetChengXiaoDetail")) return orgError("用户不存在");
        JsonObject org = a == null || !a.has("org") ? new JsonObject() : a.getAsJsonObject("org");
        int status = integer(org, "status"), index = Math.max(1, integer(in, "pageIndex")), size = in.has("pageSize") ? integer(in, "pageSize") : 5;
        switch (op) {
            case "GetJiGouCheckStatus": {
                JsonArray list = new JsonArray();
                if (status > 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("Status", status == 1 ? 0 : status == 2 ? 1 : 2);
                    row.addProperty("CheckTime", str(org, "checktime"));
                    row.addProperty("beizhu", str(org, "beizhu"));
                    list.add(row);
                }
                return orgOk(list, list.size());
            }
            case "JiGou_Apply": return apply(st, a, in);
            case "Get_OrganizationInfo":
                return status == 2 ? orgOk(orgPage(st, a, org), 1) : org(1, "您还不是机构会员！", "", 0);
            case "AppliedFinancingProject": {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject o : st.received) if ("GuaPai_Req".equals(str(o, "kind"))) rows.add(0, o); // newest first
                rows.addAll(st.products);
                return orgList(rows, pr -> integer(pr, pr.has("kind") ? "HyId" : "orghyid") == integer(a, "userid"),
                        pr -> pr.has("kind") ? listing(pr) : hot(st, pr), index, size);
            }
            case "GetOtherHotChengXiaoProduct":
                return orgList(st.products, pr -> isTrue(pr, "cansubscribe") && underwriting(st, a, integer(pr, "id")) == null,
                        pr -> hot(st, pr), index, size);
            case "Get_MyLingTouProduct_List":
                return orgList(st.products, pr -> integer(pr, "leadhyid") == integer(a, "userid"), pr -> {
                    JsonObject o = new JsonObject();
                    double amount = integer(pr, "targetcount") * number(pr, "price");
                    o.addProperty("pid", str(pr, "id"));
                    o.addProperty("cpTitle", str(pr, "title"));
                    o.addProperty("Amount", wan(amount));
                    o.addProperty("LingTouAmount", wan(number(pr, "leadamount")));
                    o.addProperty("LingTouPercent", ServerState.round2(number(pr, "leadamount") * 100 / amount));
                    o.addProperty("ProdeuctStatus", str(pr, "status"));
                    return o;
                }, index, size);
            case "GetChengXiaoList": return orgList(st.underwritings, u -> integer(u, "hyid") == integer(a, "userid"), u -> myUnderwriting(st, u), index, size);
            case "GetChengXiaoDetailProductInfo": {
                JsonObject u = zid(st, str(in, "zid"));
                return u == null ? orgError("承销记录不存在") : orgOk(myUnderwriting(st, u), 1);
            }
            case "Get_Product_Info": {
                JsonObject pr = st.product(str(in, "pid"));
                if (pr == null) return orgError(message(10201));
                JsonObject o = new JsonObject();
                o.addProperty("cpTitle", str(pr, "title"));
                o.addProperty("Amount", wan(integer(pr, "targetcount") * number(pr, "price")));
                o.addProperty("Amount_SG", wan(st.soldCount(pr) * number(pr, "price")));
                o.addProperty("Percent", st.progress(pr));
                o.addProperty("ltOrgHyid", str(pr, "leadhyid"));
                return orgOk(o, 1);
            }
            case "Get_Product_ShenGouList":
            case "GetChengXiaoDetailShenGouList": {
                boolean byZid = op.startsWith("GetChengXiao");
                JsonObject u = byZid ? zid(st, str(in, "zid")) : null, pr = byZid ? null : st.product(str(in, "pid"));
                if (u == null && pr == null) return orgError(message(10201));
                String lead = in.has("ltOrgHyId") ? str(in, "ltOrgHyId") : str(byZid ? st.product(str(u, "productid")) : pr, "leadhyid");
                return orgList(st.subscriptions, sub -> byZid ? str(sub, "zid").equals(str(u, "zid")) : integer(sub, "productid") == integer(pr, "id"),
                        sub -> {
                            JsonObject o = new JsonObject(), p = st.product(str(sub, "productid"));
                            o.addProperty("sname", ServerState.userName(st.account(str(sub, "userid"))));
                            o.addProperty("jpamount", format2(integer(sub, "quantity") * number(p, "price")));
                            o.addProperty("jptime", str(sub, "created"));
                            o.addProperty("IsLingTouOrg", str(sub, "userid").equals(lead) ? 1 : 0);
                            return o;
                        }, index, size);
            }
            case "Get_MyYongJin_Info": {
                double total = 0, settled = 0;
                for (JsonObject u : st.underwritings)
                    if (integer(u, "hyid") == integer(a, "userid")) {
                        double c = commission(st, u);
                        total += c;
                        if (isTrue(u, "settled")) settled += c;
                    }
                JsonObject o = new JsonObject();
                o.addProperty("Amount_YJ_Total", format2(total));
                o.addProperty("Amount_YJ_YJS", format2(settled));
                o.addProperty("Amount_YJ_WJS", format2(total - settled));
                return orgOk(o, 1);
            }
            case "Get_MyYongJin_List": return orgList(st.underwritings, u -> integer(u, "hyid") == integer(a, "userid"), u -> commissionRow(st, u), index, size);
            case "Get_MyProductYongJin_Info": {
                JsonObject u = zid(st, str(in, "zid"));
                return u == null || integer(u, "hyid") != integer(a, "userid") ? orgError("承销记录不存在") : orgOk(commissionRow(st, u), 1);
            }
            case "Get_MyProductYongJin_List": {
                JsonObject u = zid(st, str(in, "zid"));
                if (u == null || integer(u, "hyid") != integer(a, "userid")) return orgError("承销记录不存在");
                return orgList(st.subscriptions, sub -> str(sub, "zid").equals(str(u, "zid")), sub -> {
                    JsonObject o = new JsonObject(), p = st.product(str(sub, "productid"));
                    double amount = integer(sub, "quantity") * number(p, "price");
                    o.addProperty("XingMing", ServerState.userName(st.account(str(sub, "userid"))));
                    o.addProperty("jpamount", format2(amount));
                    o.addProperty("Amount_YongJin", format2(amount * number(u, "rate") / 100));
                    o.addProperty("jptime", str(sub, "created"));
                    return o;
                }, index, size);
            }
            case "SubmitZiXun": {
                if ("0".equals(str(in, "IType")) && str(in, "NeiRong").isEmpty()) return orgError("请输入咨询内容");
                return orgReceived(st, op, in);
            }
            case "GetVerificationCode": {
                String code = st.code(4);
                st.captchas.put(str(in, "HyId"), code);
                JsonObject o = new JsonObject();
                o.addProperty("VerificationCode", code);
                return orgOk(o, 1);
            }
            case "GuaPai_Req": {
                for (String k : new String[]{"MingCheng", "Lxr", "tel", "Lxr_ZhiWu", "Amount"})
                    if (str(in, k).isEmpty()) return orgError("参数错误");
                String code = st.captchas.get(str(in, "HyId"));
                if (code == null || !code.equalsIgnoreCase(str(in, "VerficationCode"))) return orgError("验证码错误");
                st.captchas.remove(str(in, "HyId"));
                in.addProperty("id", st.id());
                return orgReceived(st, op, in);
            }
            default:
                return orgError("未知操作");
        }
    }

    private static Reply orgList(List<JsonObject> source, Predicate<JsonObject> filter, Function<JsonObject, JsonObject> row,
                                 int index, int size) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : source) if (filter.test(o)) all.add(o);
        JsonArray page = new JsonArray();
        for (JsonObject o : ServerState.page(all, index, size)) page.add(row.apply(o));
        return orgOk(page, all.size());
    }

    private static Reply orgReceived(ServerState st, String op, JsonObject in) {
        JsonObject o = in.deepCopy();
        o.addProperty("kind", op);
        o.addProperty("created", ServerState.now());
        st.received.add(o);
        return orgOk(null, 0);
    }

    /** The organisation application (issuer 1, sponsor 2, lead investor 3) puts the account under review. */
    private static Reply apply(ServerState st, JsonObject a, JsonObject in) {
        for (String k : new String[]{"IType", "MingCheng", "JianCheng", "szd_sheng", "szd_shi", "szd_qu", "lxr_Name",
                "lxr_DianHua", "lxr_YouXiang"})
            if (str(in, k).isEmpty()) return orgError("参数错误");
        int status = a.has("org") ? integer(a.getAsJsonObject("org"), "status") : 0;
        if (status == 1) return orgError("您的申请正在审核中");
        if (status == 2) return orgError("您已是机构会员");
        JsonObject org = in.deepCopy();
        org.addProperty("status", 1);
        org.addProperty("type", str(in, "IType"));
        org.addProperty("name", str(in, "MingCheng"));
        org.addProperty("shortname", str(in, "JianCheng"));
        org.addProperty("checktime", "");
        a.add("org", org);
        return orgOk(null, 0);
    }

    private static JsonObject orgPage(ServerState st, JsonObject a, JsonObject org) {
        int userid = integer(a, "userid"), projects = 0, investors = 0;
        double total = 0, commission = 0, today = 0;
        String date = LocalDate.now().toString();
        for (JsonObject pr : st.products)
            if (integer(pr, "orghyid") == userid || integer(pr, "leadhyid") == userid) {
                projects++;
                total += integer(pr, "orghyid") == userid ? st.soldCount(pr) * number(pr, "price") : number(pr, "leadamount");
            }
        for (JsonObject u : st.underwritings)
            if (integer(u, "hyid") == userid) {
                projects++;
                total += number(u, "amount");
                commission += commission(st, u);
                for (JsonObject sub : st.subscriptions)
                    if (str(sub, "zid").equals(str(u, "zid"))) {
                        investors++;
                        if (str(sub, "created").startsWith(date))
                            today += integer(sub, "quantity") * number(st.product(str(sub, "productid")), "price") * number(u, "rate") / 100;
                    }
            }
        int hot = 0;
        for (JsonObject pr : st.products) if (isTrue(pr, "cansubscribe") && underwriting(st, a, integer(pr, "id")) == null) hot++;
        JsonObject manager = org.has("manager") ? org.getAsJsonObject("manager") : new JsonObject(), o = new JsonObject();
        o.addProperty("THJLID", str(manager, "id"));
        o.addProperty("THJLName", str(manager, "name"));
        o.addProperty("THJLPhotoPic", str(manager, "photo"));
        o.addProperty("OrgType", str(org, "type"));
        o.addProperty("Amount_Lj", format2(total / 10000));
        o.addProperty("Tzr_Count", String.valueOf(investors));
        o.addProperty("YongJin", format2(commission));
        o.addProperty("ProjectCount", String.valueOf(projects));
        o.addProperty("YouZhiProjectCount", String.valueOf(hot));
        o.addProperty("YongJin_Today", format2(today));
        o.addProperty("OrgJianCheng", str(org, "shortname"));
        return o;
    }

    private static JsonObject hot(ServerState st, JsonObject pr) {
        JsonObject o = new JsonObject();
        String status = str(pr, "status");
        o.addProperty("cpid", str(pr, "id"));
        o.addProperty("cpName", str(pr, "title"));
        o.addProperty("Amount", wan(integer(pr, "targetcount") * number(pr, "price")));
        o.addProperty("rongziJinDu", st.progress(pr));
        o.addProperty("shengouAmount", wan(st.soldCount(pr) * number(pr, "price")));
        o.addProperty("cpStatus", isTrue(pr, "cansubscribe") ? 1 : status.contains("结束") ? 3 : 2);
        o.addProperty("cpIsEnable", isTrue(pr, "cansubscribe") ? 1 : 0);
        o.addProperty("cpStatusText", status);
        return o;
    }

    /** A listing application (GuaPai_Req) not reviewed yet: no subscriptions, and its row can't be opened. */
    private static JsonObject listing(JsonObject in) {
        JsonObject o = new JsonObject();
        o.addProperty("cpid", str(in, "id"));
        o.addProperty("cpName", str(in, "MingCheng"));
        o.addProperty("Amount", number(in, "Amount"));
        o.addProperty("cpIsEnable", 0);
        o.addProperty("cpStatusText", "待审核");
        return o;
    }

    private static JsonObject underwriting(ServerState st, JsonObject a, int productId) {
        for (JsonObject u : st.underwritings) if (integer(u, "hyid") == integer(a, "userid") && integer(u, "productid") == productId) return u;
        return null;
    }

    private static JsonObject zid(ServerState st, String zid) {
        for (JsonObject u : st.underwritings) if (str(u, "zid").equals(zid)) return u;
        return null;
    }

    private static double sold(ServerState st, JsonObject u) {
        double sold = 0;
        for (JsonObject sub : st.subscriptions)
            if (str(sub, "zid").equals(str(u, "zid"))) sold += integer(sub, "quantity") * number(st.product(str(sub, "productid")), "price");
        return sold;
    }

    /** Yuan in 万元, the unit the project lists and details show amounts in. */
    private static double wan(double yuan) { return yuan / 10000; }

    private static double commission(ServerState st, JsonObject u) { return sold(st, u) * number(u, "rate") / 100; }

    private static JsonObject myUnderwriting(ServerState st, JsonObject u) {
        JsonObject pr = st.product(str(u, "productid")), o = new JsonObject();
        o.addProperty("cpId", str(pr, "id"));
        o.addProperty("zid", str(u, "zid"));
        o.addProperty("Amount_CX", wan(number(u, "amount")));
        o.addProperty("Amount_SX", wan(sold(st, u)));
        o.addProperty("cpStatus", str(pr, "status"));
        o.addProperty("cpName", str(pr, "title"));
        o.addProperty("cpPic", "img/p" + str(pr, "id") + ".png");
        o.addProperty("yq_nlv", str(u, "yq_nlv"));
        o.addProperty("LingTouOrgName", str(pr, "leadinvestor"));
        o.addProperty("ltOrgHyid", str(pr, "leadhyid"));
        return o;
    }

    private static JsonObject commissionRow(ServerState st, JsonObject u) {
        JsonObject pr = st.product(str(u, "productid")), o = new JsonObject();
        o.addProperty("zid", str(u, "zid"));
        o.addProperty("cpTitle", str(pr, "title"));
        o.addProperty("Percent", format2(number(u, "rate")));
        o.addProperty("Amount_YongJin", format2(commission(st, u)));
        o.addProperty("JieSuanStatus", isTrue(u, "settled") ? "已结算" : "未结算");
        o.addProperty("Amount_SX", format2(sold(st, u)));
        return o;
    }
}
