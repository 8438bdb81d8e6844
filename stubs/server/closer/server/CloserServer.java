// Stand-in for the app's backend, which can't be had: a small working server on this machine with
// in-memory state, answering the endpoints the app calls. Its starting catalog (moods, reasons,
// memo templates, pet goods, ...) is catalog.json beside it.
package closer.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CloserServer {
    private static final int OK = 200;

    private final HttpServer http;
    private final JSONObject catalog;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<Integer, List<JSONObject>> notes = new HashMap<>();
    private final Map<Integer, JSONObject> pairs = new HashMap<>();
    private final Map<String, JSONObject> pets = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> errors = new ArrayList<>();
    private int nextId = 1;
    /** Where the files it holds are served: its own address, then files/ and the file's name. */
    private final String filesUrl;

    public CloserServer(int port) throws IOException {
        catalog = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        filesUrl = "http://127.0.0.1:" + port + "/files/";
        // the pictures it serves from the start (the default head, the reasons' icons), under files/
        try (java.nio.file.DirectoryStream<java.nio.file.Path> dir = Files.newDirectoryStream(Paths.get("stubs/server/files"))) {
            for (java.nio.file.Path f : dir) files.put(f.getFileName().toString(), Files.readAllBytes(f));
        }
        for (Object o : catalog.getJSONArray("reasons")) ((JSONObject) o).put("icon", filesUrl + ((JSONObject) o).getString("icon"));
        http.createContext("/", this::handle);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server alone: java closer.server.CloserServer [port]. */
    public static void main(String[] args) throws IOException {
        new CloserServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
    }

    /** A user's record as the server holds it, for tests that check what changed. */
    public synchronized JSONObject user(String userId) {
        return users.get(userId);
    }

    /** Makes the user a member until the given time (seconds): a purchase's result, set only by a test. */
    public synchronized void markVip(String userId, long expireSeconds) {
        users.get(userId).put("vipExpireTime", expireSeconds);
    }

    /** From now on the user pays each order made (as the payment service would tell): a test's own call. */
    public synchronized void payOrdersOf(String userId) {
        users.get(userId).put("paysOrders", true);
    }

    /** The orders the server holds, for tests that check them. */
    public synchronized List<JSONObject> orders() {
        return orders;
    }

    /** A user's cat as the server holds it, for tests that set or check its values. */
    public synchronized JSONObject pet(String userId) {
        return pet(users.get(userId));
    }

    /** The error reports the apps sent, for tests that check them. */
    public synchronized List<JSONObject> errors() {
        return errors;
    }

    public synchronized List<JSONObject> notes(int pairId) {
        return notes.computeIfAbsent(pairId, k -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        if (path.startsWith("files/")) {
            byte[] body = files.get(path.substring(6));
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) ex.getResponseBody().write(body);
            ex.close();
            return;
        }
        Map<String, String> p = params(ex);
        if (path.isEmpty()) {
            qiniuUpload(ex, p);
            return;
        }
        JSONObject me = users.get(tokens.get(ex.getRequestHeaders().getFirst("token")));
        Object reply;
        try {
            reply = route(path, p, me, ex);
        } catch (Fail f) {
            reply = envelope(f.status, f.getMessage(), null);
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, String> p, JSONObject me, HttpExchange ex) throws IOException {
        if (path.equals("api/user/login")) return ok(login(p));
        if (me == null) throw new Fail(401, "请先登录");
        switch (path) {
            case "api/user/update-user-info":
                for (String key : new String[]{"nickName", "avatar", "sex", "birthday"}) {
                    if (p.containsKey(key.toLowerCase())) me.put(key, p.get(key.toLowerCase()));
                }
                return ok(mainBean(me));
            case "api/pair/match-status":
                return ok(mainBean(me));
            case "api/pair/un-bind": {
                // a couple comes apart; one who only waits with a code stops waiting
                JSONObject other = users.get(me.getString("partner"));
                for (JSONObject u : other == null ? new JSONObject[]{me} : new JSONObject[]{me, other}) {
                    u.remove("partner");
                    u.remove("waitingCode");
                    u.put("pairId", 0);
                    u.put("matchStatus", 1);
                }
                return ok(other != null);
            }
            case "api/pair/delete-cpdd":
                me.put("cpdd", false);
                return ok(true);
            case "api/pair/make-cp": {
                JSONObject other = users.get(p.get("cpid"));
                if (other == null || other == me) throw new Fail(400, "对方不存在");
                if (me.containsKey("partner") || other.containsKey("partner")) throw new Fail(400, "对方已经配对了");
                return ok(pairUp(me, other));
            }
            case "api/pair/match": {
                // the other's own code, or the same code the other entered and waits with
                String code = p.getOrDefault("code", "");
                if (me.containsKey("partner")) throw new Fail(400, "你已经配对了");
                JSONObject other = users.values().stream().filter(u -> u != me && !u.containsKey("partner")
                        && (code.equals(u.getString("code")) || code.equals(u.getString("waitingCode")))).findFirst().orElse(null);
                if (other == null) {
                    me.put("waitingCode", code);
                    me.put("matchStatus", 2);
                    return ok(mainBean(me));
                }
                if (me.getIntValue("sex") != 0 && me.getIntValue("sex") == other.getIntValue("sex")) throw new Fail(503, "抱歉~当前仅支持异性匹配");
                return ok(pairUp(me, other));
            }
            case "api/pair/cpdd-list": {
                JSONArray list = new JSONArray();
                for (JSONObject u : users.values()) {
                    if (u.containsKey("partner") || Boolean.FALSE.equals(u.getBoolean("cpdd"))) continue;
                    list.add(new JSONObject().fluentPut("uid", u.getString("userId")).fluentPut("nickName", u.getString("nickName"))
                            .fluentPut("code", u.getString("code")).fluentPut("avatar_hd", u.getString("avatar")).fluentPut("sex", u.getIntValue("sex"))
                            .fluentPut("birthday", u.containsKey("birthday") ? java.time.LocalDate.parse(u.getString("birthday")).atStartOfDay(java.time.ZoneOffset.ofHours(8)).toEpochSecond() : null));
                }
                return ok(list);
            }
            case "api/home/change-love-time":
                pair(me).putAll(p);
                return ok(true);
            case "api/home/send-action": {
                // a "miss you", first or in answer: sent on this side, a heart received on the partner's
                me.put("matchAction", 2);
                JSONObject other = users.get(me.getString("partner"));
                if (other != null) other.put("matchAction", 3);
                return ok(new JSONObject().fluentPut("matchAction", me.getIntValue("matchAction")));
            }
            case "api/home/dress-list":
                for (Object o : room(me)) {
                    JSONObject item = (JSONObject) o;
                    item.remove("fresh");
                    if (item.getIntValue("categoryId") == 1) item.getJSONObject("extra").put("status", pet(me).getIntValue("petstatus"));
                }
                return ok(room(me));
            case "api/home/update-dress": {
                Map<Integer, JSONObject> kept = new HashMap<>();
                for (Object o : JSON.parseArray(p.get("dress"))) kept.put(((JSONObject) o).getIntValue("id"), (JSONObject) o);
                JSONArray room = room(me);
                // what the app left out is deleted, but not goods bought since the app last had the room
                room.removeIf(o -> !kept.containsKey(((JSONObject) o).getIntValue("id")) && !Boolean.FALSE.equals(((JSONObject) o).getBoolean("canDelete"))
                        && !((JSONObject) o).getBooleanValue("fresh"));
                for (Object o : room) {
                    JSONObject item = (JSONObject) o, moved = kept.get(item.getIntValue("id"));
                    if (moved != null) item.fluentPut("x", moved.getFloatValue("x")).put("y", moved.getFloatValue("y"));
                }
                return ok(true);
            }
            case "api/home/send-status": {
                for (Object o : room(me)) {
                    JSONObject extra = ((JSONObject) o).getJSONObject("extra");
                    if (extra != null && me.getString("userId").equals(extra.getString("userId"))) {
                        extra.put("status", Integer.parseInt(p.get("status")));
                        return ok(true);
                    }
                }
                throw new Fail(404, "没有找到你的形象");
            }
            case "api/home/bubble-words":
                return ok(catalog.getJSONArray("bubbleWords"));
            case "api/home/new-year-home-button":
                return ok(catalog.getJSONObject("newYearHomeButton"));
            case "api/coin/input-invite-code": {
                String code = p.get("code");
                JSONObject owner = users.values().stream().filter(u -> u.getString("code").equals(code)).findFirst().orElse(null);
                if (owner == null || owner == me) throw new Fail(400, "邀请码无效");
                if (me.containsKey("invitedBy")) throw new Fail(400, "已经填写过邀请码");
                me.put("invitedBy", owner.getString("userId"));
                JSONObject reward = catalog.getJSONObject("inviteReward");
                me.put("gold", me.getIntValue("gold") + reward.getIntValue("gold"));
                me.put("heart", me.getIntValue("heart") + reward.getIntValue("heart"));
                return ok(reward);
            }
            case "api/coin/receive-new-year-coin":
                if (me.getBooleanValue("newYearCoinReceived")) throw new Fail(500, "已经领取过了");
                me.put("newYearCoinReceived", true);
                me.put("gold", me.getIntValue("gold") + catalog.getJSONObject("newYearCoin").getIntValue("gold"));
                return ok(true);
            case "api/coin/ad-setting":
                return ok(catalog.getJSONObject("pigAd"));
            case "api/coin/pig-coin": {
                long now = System.currentTimeMillis();
                if (now < me.getLongValue("nextPigTime")) throw new Fail(400, "还没到开猪的时间");
                boolean doubled = "1".equals(p.get("double"));
                if (doubled && me.getLongValue("vipExpireTime") * 1000 <= now) throw new Fail(403, "开通会员才能免视频翻倍");
                JSONObject pig = catalog.getJSONObject("piggyBank");
                int add = pig.getIntValue("gold") * (doubled ? 2 : 1);
                me.put("gold", me.getIntValue("gold") + add);
                me.put("nextPigTime", now + pig.getLongValue("intervalMinutes") * 60000);
                return new JSONObject().fluentPut("status", OK).fluentPut("msg", "").fluentPut("data", new JSONObject()
                        .fluentPut("gold", me.getIntValue("gold")).fluentPut("nextPigTime", me.getLongValue("nextPigTime")).fluentPut("goldAdd", add));
            }
            case "api/coin/new-year-coin-activity":
                return ok(catalog.getJSONObject("newYearCoin"));
            case "api/coin/new-year-plan-status":
                return ok(new JSONObject().fluentPut("status", me.getIntValue("newYearPlan")));
            case "api/diary/reason-list":
                return ok(catalog.getJSONArray("reasons"));
            case "api/mood/emotion-list":
                return ok(catalog.getJSONArray("emotions"));
            case "api/memo/memo-templates":
                return ok(catalog.getJSONArray("memoTemplates"));
            case "api/memo/note-list":
                return ok(notes(Integer.parseInt(p.get("pairid"))));
            case "api/memo/delete-memo": {
                JSONObject note = findNote(Integer.parseInt(p.get("id")));
                notes(note.getIntValue("pairId")).remove(note);
                return ok(true);
            }
            case "api/location/location-info":
                return ok(new JSONObject().fluentPut("location_push_permission_self", me.getIntValue("locationpushpermission")));
            case "api/location/upload-location":
                for (String key : new String[]{"locationpermission", "realtimepermission", "locationpushpermission"})
                    me.put(key, Integer.parseInt(p.get(key)));
                return ok(true);
            case "api/location/set-login-track-permission":
                me.put("logintrackpermission", Integer.parseInt(p.get("logintrackpermission")));
                return ok(true);
            case "api/memo/operator-memo":
                operatorMemo(p, me);
                return ok(true);
            case "api/chat/report-talk-disappear":
                pair(me).put("talkDisappearReported", true);
                return ok(true);
            case "api/vip/vip-info":
                return ok(new JSONObject().fluentPut("expire_time", me.getLongValue("vipExpireTime")));
            case "api/shop/all-goods":
                return ok(catalog.getJSONArray("goods")).fluentPut("timestamp", catalog.getString("goodsTimestamp"));
            case "api/shop/have-goods":
                return ok(owned(me));
            case "api/shop/buy-furniture":
            case "api/shop/buy-dressup": {
                List<JSONObject> goods = new ArrayList<>();
                for (Object id : JSON.parseArray(p.get("goods"))) goods.add(shopGoods(((Number) id).intValue()));
                int cost = goods.stream().mapToInt(g -> g.getIntValue("price")).sum();
                if (goods.stream().anyMatch(g -> owned(me).contains(g.getIntValue("id")))) throw new Fail(400, "已经拥有了");
                if (cost > me.getIntValue("gold")) throw new Fail(400, "金币不够");
                me.put("gold", me.getIntValue("gold") - cost);
                for (JSONObject g : goods) {
                    owned(me).add(g.getIntValue("id"));
                    if (path.endsWith("furniture")) {
                        int id = room(me).stream().mapToInt(o -> ((JSONObject) o).getIntValue("id")).max().orElse(0) + 1;
                        room(me).add(new JSONObject().fluentPut("id", id).fluentPut("categoryId", g.getIntValue("category_id")).fluentPut("name", g.getString("name"))
                                .fluentPut("img", g.getString("img")).fluentPut("x", 600).fluentPut("y", 500).fluentPut("width", 200).fluentPut("height", 150).fluentPut("fresh", true));
                    }
                }
                return envelope(OK, "购买成功", me.getIntValue("gold"));
            }
            case "api/pay/gold-charge-list":
                return ok(catalog.getJSONArray("goldCharge"));
            case "api/pay/create-order":
            case "api/pay/create-new-order":
            case "api/pay/pay-order": {
                JSONObject order = order(me, p.get("productcode"));
                String alipay = "out_trade_no=" + order.getString("id") + "&product_code=" + order.getString("productCode") + "&total_amount=" + order.getIntValue("money");
                return ok(new JSONObject().fluentPut("alipay", alipay).fluentPut("link", alipay).fluentPut("wechat", new JSONObject()
                        .fluentPut("appid", catalog.getString("wechatAppId")).fluentPut("prepayid", order.getString("id")).fluentPut("package", "Sign=WXPay")));
            }
            case "api/pay/order-status": {
                JSONObject order = orders.stream().filter(o -> o.getString("userId").equals(me.getString("userId")) && o.getString("productCode").equals(p.get("productcode")))
                        .reduce((a, b) -> b).orElseThrow(() -> new Fail(404, "没有这个订单"));
                return ok(order);
            }
            case "api/pet/pet-info":
                return ok(pet(me));
            case "api/pet/pet-goods": {
                JSONObject pet = pet(me), bag = pet.getJSONObject("bag");
                JSONArray kinds = new JSONArray();
                for (Object k : catalog.getJSONArray("petKinds")) {
                    JSONObject kind = (JSONObject) ((JSONObject) k).clone();
                    JSONArray items = new JSONArray();
                    for (Object o : catalog.getJSONArray("petGoods")) {
                        JSONObject goods = (JSONObject) o;
                        if (bag.getIntValue(goods.getString("id")) > 0 && goods.getIntValue("category_id") == kind.getIntValue("type")) {
                            items.add(new JSONObject().fluentPut("id", goods.getIntValue("id")).fluentPut("proptype", kind.getIntValue("type"))
                                    .fluentPut("num", bag.getIntValue(goods.getString("id"))).fluentPut("name", goods.getString("name")));
                        }
                    }
                    kinds.add(kind.fluentPut("items", items));
                }
                return ok(new JSONObject().fluentPut("mood", pet.getIntValue("mood")).fluentPut("satiety", pet.getIntValue("satiety")).fluentPut("prop", kinds));
            }
            case "api/pet/pet-operate": {
                JSONObject pet = pet(me);
                String prop = p.get("propid");
                JSONArray effects;
                if ("1".equals(p.get("operatetype"))) {
                    effects = new JSONArray();
                    effects.add(new JSONObject().fluentPut("column", "mood").fluentPut("value", catalog.getJSONObject("petPlay").getIntValue(prop)));
                } else {
                    JSONObject bag = pet.getJSONObject("bag");
                    if (bag.getIntValue(prop) <= 0) throw new Fail(400, "道具不够,请先兑换！");
                    bag.put(prop, bag.getIntValue(prop) - 1);
                    effects = petGoods(prop).getJSONObject("endecode_effect").getJSONArray("effects");
                }
                affect(pet, effects);
                return ok(new JSONObject().fluentPut("effects", effects).fluentPut("petstatus", String.valueOf(pet.getIntValue("petstatus"))));
            }
            case "api/pet/buy-goods": {
                JSONObject goods = petGoods(p.get("goodsid"));
                int amount = Integer.parseInt(p.get("amount")), cost = goods.getIntValue("price") * amount;
                if (amount <= 0) throw new Fail(400, "数量不对");
                if (cost > me.getIntValue("gold")) throw new Fail(400, "金币不够");
                me.put("gold", me.getIntValue("gold") - cost);
                JSONObject pet = pet(me);
                if (goods.getIntValue("category_id") == 1) {
                    affect(pet, goods.getJSONObject("endecode_effect").getJSONArray("effects"));
                } else {
                    pet.getJSONObject("bag").put(goods.getString("id"), pet.getJSONObject("bag").getIntValue(goods.getString("id")) + amount);
                }
                return ok(me.getIntValue("gold"));
            }
            case "api/pet/pet-store-list": {
                JSONArray goods = catalog.getJSONArray("petGoods");
                int size = Integer.parseInt(p.getOrDefault("pageSize", "50"));
                int from = Math.min(goods.size(), (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size);
                return ok(new JSONObject().fluentPut("gold", me.getIntValue("gold"))
                        .fluentPut("list", goods.subList(from, Math.min(goods.size(), from + size))));
            }
            case "api/upload/upload-img": {
                String name = UUID.randomUUID() + ".jpg";
                files.put(name, fileOf(ex, p));
                return ok(filesUrl + name);
            }
            case "api/upload/token": {
                String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().fluentPut("scope", "closer")
                        .fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString().getBytes(StandardCharsets.UTF_8));
                return ok(new JSONObject().fluentPut("token", "closer:" + sign(policy) + ":" + policy)
                        .fluentPut("host", "http://127.0.0.1:" + http.getAddress().getPort() + "/files"));
            }
            case "api/diary/add-diary": {
                String content = p.getOrDefault("content", "");
                JSONArray images = p.containsKey("image_list") ? JSON.parseArray(p.get("image_list")) : new JSONArray();
                if (content.trim().isEmpty() && images.isEmpty()) throw new Fail(400, "写点什么再保存吧");
                JSONObject diary;
                if (p.containsKey("diaryid")) {
                    diary = diary(me, p.get("diaryid"));
                } else {
                    diary = new JSONObject().fluentPut("diaryId", nextId++).fluentPut("author", me.getString("userId"));
                    diaries(me).add(diary);
                }
                diary.fluentPut("date", p.get("date")).fluentPut("emotionid", Integer.parseInt(p.getOrDefault("emotionid", "0")))
                        .fluentPut("reasonid", p.getOrDefault("reasonid", "")).fluentPut("content", content)
                        .fluentPut("private", Boolean.parseBoolean(p.get("private"))).put("images", images);
                return ok(true);
            }
            case "api/diary/diary-list": {
                // a row an entry: the newest day first, a day's newest entry first
                JSONArray list = new JSONArray();
                for (JSONObject d : diaries(me)) {
                    if (!d.getString("date").startsWith(p.get("month"))) continue;
                    if (d.getBooleanValue("private") && !d.getString("author").equals(me.getString("userId"))) continue;
                    list.add(0, new JSONObject().fluentPut("date", d.getString("date")).fluentPut("items", new JSONArray().fluentAdd(diaryItem(d))));
                }
                list.sort(java.util.Comparator.comparing((Object row) -> ((JSONObject) row).getString("date")).reversed());
                return ok(list);
            }
            case "api/diary/apply-reason":
                diary(me, p.get("diaryid")).put("action", catalogItem("reasons", Integer.parseInt(p.get("reasonid"))));
                return ok(true);
            case "api/diary/delete-diary":
                diaries(me).remove(diary(me, p.get("diaryid")));
                return ok(true);
            case "api/app/check-version":
                return ok(catalog.getJSONObject("version"));
            case "api/push/upload-push-token":
                me.put("pushToken", p.get("token"));
                return ok(true);
            case "api/push/report-push":
                me.put("pushReports", me.getIntValue("pushReports") + 1);
                return ok(true);
            case "api/push/delete-push-token":
                return ok(me.remove("pushToken") != null);
            case "api/chat/barrage-default":
                return ok(catalog.getJSONArray("barrage"));
            case "api/voice/agora-token": {
                if (!me.getString("userId").equals(p.get("userid")) || me.getIntValue("pairId") == 0
                        || me.getIntValue("pairId") != Integer.parseInt(p.get("pairid"))) throw new Fail(403, "不能加入这个语音频道");
                return ok(new JSONObject().fluentPut("token", "voice-" + p.get("pairid") + "-" + me.getString("userId") + "-" + nextId++));
            }
            case "api/movie/invite-pair": {
                JSONObject other = users.get(me.getString("partner"));
                if (other == null || !String.valueOf(me.getIntValue("pairId")).equals(p.get("pairid"))) throw new Fail(400, "还没有配对");
                pushes(other).add(new JSONObject().fluentPut("type", "movieInvite").fluentPut("from", me.getString("userId")));
                return ok(true);
            }
            case "api/movie/report-dlna-push":
                me.put("dlnaPushes", me.getIntValue("dlnaPushes") + 1);
                return ok(true);
            case "api/task/finish-task":
                me.computeIfAbsent("finishedTasks", k -> new JSONArray());
                me.getJSONArray("finishedTasks").add(p.get("task"));
                return ok(true);
            case "api/log/upload-error-message":
                errors.add(JSON.parseObject(new String((byte[]) ex.getAttribute("body"), StandardCharsets.UTF_8)));
                return ok(true);
            case "api/chat/upload-backup": {
                if (!me.getString("userId").equals(p.get("userid"))) throw new Fail(403, "不能备份别人的聊天");
                pair(me).put("backup", new JSONObject().fluentPut("backupUrl", p.get("backupurl"))
                        .fluentPut("num", Integer.parseInt(p.get("num"))).fluentPut("time", System.currentTimeMillis()));
                return ok(true);
            }
            case "api/chat/backup-info":
                return ok(pair(me).getJSONObject("backup"));
            case "api/push/push-init":
                pair(me).put("push", new JSONObject(new HashMap<>(p)));
                return ok(true);
            default:
                throw new Fail(404, "no such endpoint: " + path);
        }
    }

    private JSONObject login(Map<String, String> p) {
        String device = p.get("deviceid");
        if (device == null || device.isEmpty()) throw new Fail(400, "缺少设备号");
        JSONObject user = users.values().stream().filter(u -> device.equals(u.getString("deviceId"))).findFirst().orElse(null);
        if (user == null) {
            String id = String.valueOf(nextId++);
            user = new JSONObject().fluentPut("userId", id).fluentPut("deviceId", device)
                    .fluentPut("code", String.format("%06d", 100000 + users.size() * 7919 % 900000))
                    .fluentPut("nickName", p.getOrDefault("nickname", "用户" + id)).fluentPut("avatar", filesUrl + "head.png")
                    .fluentPut("matchStatus", 1).fluentPut("gold", 0).fluentPut("pairId", 0)
                    .fluentPut("locationpushpermission", 1).fluentPut("logintrackpermission", 1);
            users.put(id, user);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getString("userId"));
        return mainBean(user).fluentPut("token", token);
    }

    private void operatorMemo(Map<String, String> p, JSONObject me) {
        int flag = Integer.parseInt(p.getOrDefault("operatorflag", "0"));
        int id = Integer.parseInt(p.getOrDefault("id", "0"));
        if (id == 0) {
            JSONObject note = new JSONObject().fluentPut("id", nextId++).fluentPut("pairId", Integer.parseInt(p.get("pairid")))
                    .fluentPut("templateId", Integer.parseInt(p.getOrDefault("templateid", "0")))
                    .fluentPut("content", p.getOrDefault("content", "")).fluentPut("top", 0);
            notes(note.getIntValue("pairId")).add(note);
            id = note.getIntValue("id");
        }
        JSONObject note = findNote(id);
        note.put("updateBy", me.getString("nickName"));
        note.put("updateAt", java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(8)).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
        if (flag == 2) {
            List<JSONObject> list = notes(note.getIntValue("pairId"));
            list.forEach(n -> n.put("top", 0));
            note.put("top", Integer.parseInt(p.getOrDefault("topflag", "1")));
            list.remove(note);
            list.add(0, note);
        } else if (p.containsKey("content")) {
            note.put("content", p.get("content"));
        }
    }

    private JSONObject findNote(int id) {
        return notes.values().stream().flatMap(List::stream).filter(n -> n.getIntValue("id") == id).findFirst()
                .orElseThrow(() -> new Fail(404, "该便利贴已被删除"));
    }

    private JSONObject pair(JSONObject me) {
        return pairs.computeIfAbsent(me.getIntValue("pairId"), k -> new JSONObject());
    }

    /** The couple's diary (a single user's while unpaired). */
    private List<JSONObject> diaries(JSONObject me) {
        JSONObject home = me.getIntValue("pairId") > 0 ? pair(me) : me;
        if (!home.containsKey("diaries")) home.put("diaries", new ArrayList<JSONObject>());
        @SuppressWarnings("unchecked") List<JSONObject> list = (List<JSONObject>) home.get("diaries");
        return list;
    }

    private JSONObject diary(JSONObject me, String id) {
        return diaries(me).stream().filter(d -> String.valueOf(d.getIntValue("diaryId")).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "该日记已被删除"));
    }

    private JSONObject catalogItem(String list, int id) {
        return catalog.getJSONArray(list).stream().map(o -> (JSONObject) o).filter(o -> o.getIntValue("id") == id).findFirst().orElse(null);
    }

    /** An entry as the list shows it: its mood and reasons spelled out, its pictures as their urls. */
    private JSONObject diaryItem(JSONObject d) {
        JSONObject mood = catalogItem("emotions", d.getIntValue("emotionid"));
        JSONArray reasons = new JSONArray();
        for (String id : d.getString("reasonid").split(",")) if (!id.isEmpty()) reasons.add(catalogItem("reasons", Integer.parseInt(id)));
        JSONArray images = new JSONArray();
        for (Object o : d.getJSONArray("images")) {
            JSONObject image = (JSONObject) o;
            images.add(new JSONObject().fluentPut("url", image.getString("image")).fluentPut("illegal", image.getBooleanValue("illegal"))
                    .fluentPut("width", image.getIntValue("width")).fluentPut("height", image.getIntValue("height")));
        }
        return new JSONObject().fluentPut("diaryId", d.getIntValue("diaryId")).fluentPut("content", d.getString("content"))
                .fluentPut("isPrivate", d.getBooleanValue("private")).fluentPut("reasons", reasons).fluentPut("image", images)
                .fluentPut("emotion", mood == null ? null : new JSONObject().fluentPut("id", mood.getIntValue("id")).fluentPut("title", mood.getString("title"))
                        .fluentPut("icon", mood.getString("maleIcon"))).fluentPut("action", d.get("action"));
    }

    private static String sign(String policy) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec("closer-upload-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's form upload (the SDK's protocol): a file and its upload token; the answer names the stored key. */
    private void qiniuUpload(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] token = p.getOrDefault("token", "").split(":");
        int status = 200;
        JSONObject reply;
        // The policy's deadline is never checked here, unlike Qiniu, which refuses an expired
        // upload token.
        if (token.length != 3 || !sign(token[2]).equals(token[1])) {
            status = 401;
            reply = new JSONObject().fluentPut("error", "bad token");
        } else {
            // Without a key the file is stored under a random name, unlike Qiniu, which by default
            // names it by the file's hash.
            String key = p.containsKey("key") ? p.get("key") : UUID.randomUUID().toString();
            files.put(key, fileOf(ex, p));
            // The reply holds only the key, unlike Qiniu, whose default reply also holds the
            // file's hash.
            reply = new JSONObject().fluentPut("key", key);
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The two users become a couple. */
    private JSONObject pairUp(JSONObject me, JSONObject other) {
        int pairId = nextId++;
        for (JSONObject[] two : new JSONObject[][]{{me, other}, {other, me}}) {
            two[0].put("partner", two[1].getString("userId"));
            two[0].put("pairId", pairId);
            two[0].put("matchStatus", 3);
            two[0].remove("waitingCode");
        }
        return mainBean(me);
    }

    /** The ids of the goods the couple (a single user while unpaired) owns. */
    private JSONArray owned(JSONObject me) {
        JSONObject home = me.getIntValue("pairId") > 0 ? pair(me) : me;
        if (!home.containsKey("goods")) home.put("goods", new JSONArray());
        return home.getJSONArray("goods");
    }

    private JSONObject shopGoods(int id) {
        for (Object c : catalog.getJSONArray("goods")) {
            for (Object o : ((JSONObject) c).getJSONArray("items")) {
                JSONObject g = (JSONObject) o;
                if (g.getIntValue("id") == id) return g;
                for (Object in : g.getJSONArray("items") == null ? new JSONArray() : g.getJSONArray("items")) {
                    if (((JSONObject) in).getIntValue("id") == id) return (JSONObject) in;
                }
            }
        }
        throw new Fail(404, "没有这个商品");
    }

    /** A new order of the product: unpaid, unless the user's orders are paid (a test's own call). */
    private JSONObject order(JSONObject me, String productCode) {
        JSONObject product = catalog.getJSONObject("products").getJSONObject(productCode);
        if (product == null) throw new Fail(404, "没有这个商品");
        JSONObject order = new JSONObject().fluentPut("id", "order" + nextId++).fluentPut("userId", me.getString("userId"))
                .fluentPut("productCode", productCode).fluentPut("kind", product.getString("kind")).fluentPut("money", product.getIntValue("money")).fluentPut("paid", false);
        orders.add(order);
        if (me.getBooleanValue("paysOrders")) pay(order);
        return order;
    }

    /** The order is paid: its gold or its days of membership are credited. */
    private void pay(JSONObject order) {
        JSONObject user = users.get(order.getString("userId")), product = catalog.getJSONObject("products").getJSONObject(order.getString("productCode"));
        order.put("paid", true);
        if ("vip".equals(product.getString("kind"))) {
            long from = Math.max(user.getLongValue("vipExpireTime"), System.currentTimeMillis() / 1000);
            user.put("vipExpireTime", from + product.getLongValue("days") * 86400);
        } else {
            user.put("gold", user.getIntValue("gold") + product.getIntValue("gold"));
        }
    }

    /** The couple's room (a single user's while unpaired), first laid out from the catalog: the persons are the two users. */
    private JSONArray room(JSONObject me) {
        JSONObject home = me.getIntValue("pairId") > 0 ? pair(me) : me;
        if (!home.containsKey("room")) {
            JSONArray room = JSON.parseArray(catalog.getJSONArray("room").toJSONString());
            String[] owners = {me.getString("userId"), me.getString("partner")};
            int next = 0;
            for (Object o : room) {
                JSONObject item = (JSONObject) o;
                if (item.getIntValue("categoryId") == -1 || item.getIntValue("categoryId") == 4) item.getJSONObject("extra").put("userId", owners[next++]);
            }
            home.put("room", room);
        }
        return home.getJSONArray("room");
    }

    /** The couple's cat (a single user's while unpaired): its values (0 to 1000), its state from them, and its bag of goods. */
    private JSONObject pet(JSONObject me) {
        String key = me.getIntValue("pairId") > 0 ? "pair" + me.getIntValue("pairId") : "user" + me.getString("userId");
        JSONObject pet = pets.computeIfAbsent(key, k -> new JSONObject().fluentPut("mood", 600).fluentPut("satiety", 600).fluentPut("health", 1000)
                .fluentPut("bag", new JSONObject()));
        petStatus(pet);
        return pet;
    }

    private static void petStatus(JSONObject pet) {
        int health = pet.getIntValue("health"), satiety = pet.getIntValue("satiety"), mood = pet.getIntValue("mood");
        pet.put("petstatus", health < 100 ? 1 : health < 400 ? 2 : satiety < 200 ? 3 : mood < 200 ? 4 : mood >= 800 ? 5 : 7);
    }

    /** Each effect changes its value of the cat, within 0 to 1000. */
    private void affect(JSONObject pet, JSONArray effects) {
        for (Object o : effects) {
            JSONObject effect = (JSONObject) o;
            String column = effect.getString("column");
            pet.put(column, Math.max(0, Math.min(1000, pet.getIntValue(column) + effect.getIntValue("value"))));
        }
        petStatus(pet);
    }

    private JSONObject petGoods(String id) {
        return catalog.getJSONArray("petGoods").stream().map(o -> (JSONObject) o).filter(g -> g.getString("id").equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "没有这个商品"));
    }

    /** The pushes sent to the user. */
    public synchronized JSONArray pushes(JSONObject u) {
        u.computeIfAbsent("pushes", k -> new JSONArray());
        return u.getJSONArray("pushes");
    }

    private JSONObject mainBean(JSONObject u) {
        JSONObject other = users.get(u.getString("partner"));
        JSONObject bean = new JSONObject().fluentPut("userId", u.getString("userId")).fluentPut("code", u.getString("code"))
                .fluentPut("pairId", u.getIntValue("pairId")).fluentPut("matchStatus", u.getIntValue("matchStatus"))
                .fluentPut("matchAction", u.getIntValue("matchAction")).fluentPut("gold", u.getIntValue("gold"))
                .fluentPut("nickNameSelf", u.getString("nickName")).fluentPut("avatarSelf", u.getString("avatar"))
                .fluentPut("sexSelf", u.getIntValue("sex")).fluentPut("birthdaySelf", u.getString("birthday")).fluentPut("vipExpireTime", u.getLongValue("vipExpireTime"))
                .fluentPut("petMallLatestId", catalog.getJSONArray("petGoods").stream().mapToLong(g -> ((JSONObject) g).getLongValue("id")).max().orElse(0));
        if (u.getLongValue("vipExpireTime") * 1000 <= System.currentTimeMillis()) bean.putAll(catalog.getJSONObject("memberOffer"));
        if (other != null) {
            bean.fluentPut("userIdOther", other.getString("userId")).fluentPut("nickNameOther", other.getString("nickName"))
                    .fluentPut("avatarOther", other.getString("avatar")).fluentPut("sexOther", other.getIntValue("sex"))
                    .fluentPut("pairOnlineStatus", true)
                    .fluentPut("mqtt", new JSONObject().fluentPut("clientId", u.getString("userId")).fluentPut("otherClientId", other.getString("userId")));
        }
        return bean;
    }

    private static JSONObject ok(Object data) {
        return envelope(OK, "", data);
    }

    private static JSONObject envelope(int status, String msg, Object data) {
        return new JSONObject().fluentPut("status", status).fluentPut("msg", msg).fluentPut("data", data);
    }

    /** The query string and a form body, decoded; a multipart body's text parts too. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        ex.setAttribute("body", body);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/")) {
            for (Part part : parts(body, type)) {
                if (part.filename == null) p.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static byte[] fileOf(HttpExchange ex, Map<String, String> p) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        for (Part part : parts((byte[]) ex.getAttribute("body"), type)) {
            if (part.filename != null) return part.data;
        }
        throw new Fail(400, "没有图片");
    }

    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static List<Part> parts(byte[] body, String type) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String sep = new String(boundary, StandardCharsets.ISO_8859_1);
        List<Part> result = new ArrayList<>();
        for (String chunk : raw.split(java.util.regex.Pattern.quote(sep))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = chunk.substring(0, head);
            Part part = new Part();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            part.name = m.find() ? m.group(1) : "";
            m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.filename = m.find() ? m.group(1) : null;
            String content = chunk.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            result.add(part);
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }
}
