/*
 * Stand-in for the thermometer app's backend (account API, cloud upload/query API, firmware
 * files), for local runs and tests. It listens on 127.0.0.1 and keeps everything in memory:
 * accounts (registered with a verification code it prints, as the SMS it stands for), avatars,
 * third-party bindings, bound devices, minute and daily temperatures and sleep nights per user, the
 * health data each user last sent, the app's diagnostic logs, and a health calendar computed from
 * the user's daily temperatures (with its tags and health tip). Requests are form posts (the avatar is
 * JSON); replies are {"return_code","return_message","return_data"} with "0" for success.
 *
 * Start: java -cp <fastjson-1.2.83.jar> stubs/com/wellarix/stubserver/StubServer.java <port> [firmware.img [version]]
 * and run the app with -Dwellarix.server=http://127.0.0.1:<port>. Without an image it serves a
 * generated 4 KB test image as version 1.1; with one, the version is the argument or the first
 * "n.n" in the file name. The app sends third-party logins only as token_value at registration;
 * here a token "QQ:…", "WeiBo:…" or "WeChat:…" binds that platform to the new account.
 */
package com.wellarix.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through the synchronized handle, so one lock guards all the maps. Portrait,
 * firmware and about paths return raw bytes, the avatar upload is parsed as JSON, and every other
 * path goes to api as decoded form fields; api returns null for an unknown path, which becomes an
 * empty 404. Any RuntimeException thrown while handling becomes a status-200 reply with
 * return_code "1". Password reset needs its calls in order: send_verifycode_findpwd stores a code,
 * check_verifycode_findpwd removes a matching code and stamps pwdVerified, and set_password
 * removes that stamp and succeeds only if the stamp is no older than VERIFIED_TTL. Uploaded rows
 * are kept in TreeMaps keyed by their date or time field, so healthCalendar reads the daily
 * temperatures in key order.
 */
public class StubServer {

    private static final long CODE_TTL = 5 * 60 * 1000, VERIFIED_TTL = 10 * 60 * 1000;
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private final HttpServer server;
    private final byte[] firmware;
    private final String firmwareVersion;
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001, nextBinding = 1;
    private final Map<String, Map<String, String>> accounts = new HashMap<>(); // uid -> fields
    private final Map<String, String[]> codes = new HashMap<>();  // mobile -> {purpose, code, time}
    private final Map<String, Long> pwdVerified = new HashMap<>(); // uid -> time of code check
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String[]> bindings = new TreeMap<>(); // binding id -> {uid, platform}
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, TreeMap<String, JSONObject>> minuteTemps = new HashMap<>(), dayTemps = new HashMap<>(), sleeps = new HashMap<>();
    private final Map<String, Map<String, String>> health = new HashMap<>(); // uid -> the latest health data sent
    private final List<Map<String, String>> printLogs = new ArrayList<>();   // the diagnostic logs, in order

    public StubServer(int port, byte[] firmware, String firmwareVersion) throws IOException {
        this.firmware = firmware;
        this.firmwareVersion = firmwareVersion;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        byte[] image = new byte[4096];
        String version = "1.1";
        if (args.length > 1) {
            image = Files.readAllBytes(Paths.get(args[1]));
            Matcher m = Pattern.compile("\\d+\\.\\d+").matcher(Paths.get(args[1]).getFileName().toString());
            version = args.length > 2 ? args[2] : m.find() ? m.group() : "1.0";
        } else {
            for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 31);
        }
        new StubServer(port, image, version).start();
        System.out.println("Stub server on http://127.0.0.1:" + port + " (firmware " + version + ")");
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** The code last sent to this number, as the user would read it from the SMS. */
    public synchronized String issuedCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[1];
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body = readAll(ex);
        try {
            if (path.startsWith("/portrait/") && avatars.containsKey(path.substring(10))) {
                send(ex, 200, "image/jpeg", avatars.get(path.substring(10)));
            } else if (path.equals("/firmware/firmware.img")) {
                send(ex, 200, "application/octet-stream", firmware);
            } else if (path.equals("/about")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>关于我们</h3><p>基础体温计与周期记录</p></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                Object reply = path.equals("/api/user/upload_user_portrait")
                        ? uploadPortrait(JSON.parseObject(new String(body, StandardCharsets.UTF_8)), base)
                        : api(path, form(new String(body, StandardCharsets.UTF_8)), base);
                if (reply == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply("1", "bad request: " + e, null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String path, Map<String, String> p, String base) {
        String uid = p.get("uid"), mobile = p.get("mobile_number");
        Map<String, String> user = uid == null ? null : accounts.get(uid);
        switch (path) {
            case "/api/user/send_verifycode_register":
                if (empty(mobile)) return reply("10008", "参数错误", null);
                if (byMobile(mobile) != null) return reply("1001", "该手机号已注册", null);
                return sendCode(mobile, "register");
            case "/api/user/basic_register": {
                if (empty(mobile) || empty(p.get("pass_word")) || empty(p.get("verify_code"))) return reply("10008", "参数错误", null);
                if (byMobile(mobile) != null) return reply("1001", "该手机号已注册", null);
                String failed = checkCode(mobile, "register", p.get("verify_code"));
                if (failed != null) return reply(failed, "1002".equals(failed) ? "验证码错误" : "验证码已过期", null);
                Map<String, String> account = new HashMap<>();
                account.put("uid", String.valueOf(nextUid++));
                account.put("mobile_number", mobile);
                account.put("pass_word", p.get("pass_word"));
                account.put("birthday", "");
                accounts.put(account.get("uid"), account);
                String token = p.get("token_value");
                if (token != null && token.matches("(QQ|WeiBo|WeChat):.+")) {
                    bindings.put(String.valueOf(nextBinding++), new String[]{account.get("uid"), token.substring(0, token.indexOf(':'))});
                }
                return reply("0", "注册成功", uidData(account));
            }
            case "/api/user/local_login": {
                Map<String, String> account = byMobile(mobile);
                if (account == null) return reply("1004", "用户不存在", null);
                if (!account.get("pass_word").equals(p.get("pass_word"))) return reply("1", "用户名密码不匹配", null);
                return reply("0", "登录成功", uidData(account));
            }
            case "/api/user/send_verifycode_findpwd":
                if (empty(mobile)) return reply("10008", "参数错误", null);
                if (byMobile(mobile) == null) return reply("1004", "用户不存在", null);
                return sendCode(mobile, "findpwd");
            case "/api/user/check_verifycode_findpwd": {
                Map<String, String> account = byMobile(mobile);
                if (account == null) return reply("1004", "用户不存在", null);
                String failed = checkCode(mobile, "findpwd", p.get("verify_code"));
                if (failed != null) return reply(failed, "1002".equals(failed) ? "验证码错误" : "验证码已过期", null);
                pwdVerified.put(account.get("uid"), System.currentTimeMillis());
                return reply("0", "验证成功", uidData(account));
            }
            case "/api/user/set_password": {
                if (empty(p.get("new_pass_word"))) return reply("10008", "参数错误", null);
                if (user == null) return reply("1004", "用户不存在", null);
                Long verified = pwdVerified.remove(uid);
                if (verified == null || System.currentTimeMillis() - verified > VERIFIED_TTL) return reply("10009", "身份验证失败", null);
                user.put("pass_word", p.get("new_pass_word"));
                return reply("0", "密码已重置", null);
            }
            case "/api/user/update_password":
                if (empty(p.get("new_pass_word"))) return reply("10008", "参数错误", null);
                if (user == null) return reply("1004", "用户不存在", null);
                if (!user.get("pass_word").equals(p.get("old_pass_word"))) return reply("1006", "原密码错误", null);
                user.put("pass_word", p.get("new_pass_word"));
                return reply("0", "密码已修改", null);
            case "/api/user/update_user_basic":
                if (user == null) return reply("1004", "用户不存在", null);
                if (mobile != null && byMobile(mobile) != null && byMobile(mobile) != user) return reply("1001", "该手机号已注册", null);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("uid") && !e.getKey().equals("pass_word")) user.put(e.getKey(), e.getValue());
                }
                return reply("0", "修改成功", null);
            case "/api/user/get_third_party": {
                List<JSONObject> list = new ArrayList<>();
                for (Map.Entry<String, String[]> e : bindings.entrySet()) {
                    if (e.getValue()[0].equals(uid)) list.add(obj("id", e.getKey(), "thirdParty", e.getValue()[1]));
                }
                return reply("0", "", list);
            }
            case "/api/user/third_party_ubind":
                return bindings.remove(p.get("id")) == null ? reply("1", "没有该关联", null) : reply("0", "已解除关联", null);
            case "/api/custom/get_about_company_url":
                return reply("0", "", obj("about_wellarix_url", base + "/about"));
            case "/api/version/get_version_device":
                return reply("0", "", obj("version_name", firmwareVersion, "version_info", "固件 " + firmwareVersion,
                        "version_url", base + "/firmware/firmware.img"));
            case "/api/user/user_device_bind":
                if (user == null) return reply("1004", "用户不存在", null);
                devices.put(uid, p);
                return reply("0", "绑定成功", null);
            case "/upload/create_user_minute_temperature":
                return store(minuteTemps, user, uid, p.get("data"), "create_time");
            case "/upload/create_user_day_temperature":
                return store(dayTemps, user, uid, p.get("data"), "create_date");
            case "/upload/create_user_sleep":
                return store(sleeps, user, uid, p.get("data"), "create_date");
            case "/api/label/edit_user_health":
                if (user == null) return reply("1004", "用户不存在", null);
                health.put(uid, p);
                return reply("0", "修改成功", null);
            case "/api/version/add_print_log":
                if (empty(p.get("print_log"))) return reply("10008", "参数错误", null);
                printLogs.add(p);
                return reply("0", "上传成功", null);
            case "/query/get_user_base_temperature":
                if (user == null) return reply("1004", "用户不存在", null);
                return reply("0", "", new ArrayList<>(dayTemps.getOrDefault(uid, new TreeMap<>()).values()));
            case "/api/cloud_computing/get_index_calendar_healthy":
                if (user == null) return reply("1004", "用户不存在", null);
                return reply("0", "", healthCalendar(uid, dayTemps.getOrDefault(uid, new TreeMap<>())));
            case "/api/tips/get_all_tips": // the health statuses the calendar gives: only pregnancy (8 is "not enough data")
                return reply("0", "", obj("tips_symptom_data", List.of(obj("id", 7, "title", "体温持续偏高，可能怀孕了")), "tips_period_data", List.of()));
            case "/api/cloud_computing/get_calendar_tag": // the calendar_tag_id values of healthCalendar
                return reply("0", "", List.of(obj("id", 1, "tag_name", "月经期", "tag_color", "#FF776D"), obj("id", 2, "tag_name", "安全期", "tag_color", "#92CF6B"),
                        obj("id", 3, "tag_name", "易孕期", "tag_color", "#FFB03E"), obj("id", 4, "tag_name", "怀孕期", "tag_color", "#AD65F6")));
            default:
                return null;
        }
    }

    private Object uploadPortrait(JSONObject request, String base) {
        String uid = request.getString("uid");
        byte[] image = request.getBytes("personal_image");
        if (!accounts.containsKey(uid)) return reply("1004", "用户不存在", null);
        if (image == null || image.length == 0) return reply("10008", "参数错误", null);
        String name = uid + "-" + System.currentTimeMillis() + ".jpg";
        avatars.put(name, image);
        return reply("0", "上传成功", obj("personal_image_url", base + "/portrait/" + name));
    }

    private Object sendCode(String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new String[]{purpose, code, String.valueOf(System.currentTimeMillis())});
        System.out.println("SMS to " + mobile + ": 验证码 " + code);
        return reply("0", "验证码已发送", null);
    }

    /** Null when the code matches (it is then used up), else the error code. */
    private String checkCode(String mobile, String purpose, String code) {
        String[] sent = codes.get(mobile);
        if (sent == null || !sent[0].equals(purpose) || !sent[1].equals(code)) return "1002";
        codes.remove(mobile);
        return System.currentTimeMillis() - Long.parseLong(sent[2]) > CODE_TTL ? "1003" : null;
    }

    /** Rows of a JSON array stored per user, one per key (a later upload of a key replaces it). */
    private Object store(Map<String, TreeMap<String, JSONObject>> table, Map<String, String> user, String uid, String data, String key) {
        if (user == null) return reply("1004", "用户不存在", null);
        if (empty(data)) return reply("10008", "参数错误", null);
        TreeMap<String, JSONObject> rows = table.computeIfAbsent(uid, k -> new TreeMap<>());
        for (Object row : JSONArray.parseArray(data)) rows.put(((JSONObject) row).getString(key), (JSONObject) row);
        return reply("0", "上传成功", null);
    }

    /**
     * One entry per day from the first daily temperature to the end of the current cycle. A day is
     * high at 36.6 or more: ovulation is the last low day before a rise, a new cycle starts on a
     * low day after at least three high days, the cycle length is the mean of the cycles seen
     * (else 28), and more than 16 high days after ovulation count as pregnancy (symptom 7).
     */
    static JSONObject healthCalendar(String uid, TreeMap<String, JSONObject> days) {
        List<LocalDate> starts = new ArrayList<>(), ovulations = new ArrayList<>();
        LocalDate prev = null, pregnantFrom = null;
        int highRun = 0;
        for (JSONObject row : days.values()) {
            LocalDate date = LocalDate.parse(row.getString("create_date").substring(0, 8), DAY);
            boolean high = Float.parseFloat(row.getString("temperature_value")) >= 36.6f;
            if (starts.isEmpty()) starts.add(date);
            boolean ovulated = ovulations.size() == starts.size();
            if (high) {
                if (!ovulated && prev != null && highRun == 0) ovulations.add(prev);
                if (++highRun > 16 && ovulations.size() == starts.size()) pregnantFrom = ovulations.get(ovulations.size() - 1);
            } else {
                if (highRun >= 3 && ovulated) {
                    starts.add(date);
                    pregnantFrom = null;
                }
                highRun = 0;
            }
            prev = date;
        }
        int length = starts.size() > 1 ? (int) (ChronoUnit.DAYS.between(starts.get(0), starts.get(starts.size() - 1)) / (starts.size() - 1)) : 28;
        List<JSONObject> index = new ArrayList<>(), sections = new ArrayList<>();
        if (!starts.isEmpty()) {
            LocalDate end = starts.get(starts.size() - 1).plusDays(length);
            while (!end.isAfter(LocalDate.now())) end = end.plusDays(length);
            if (pregnantFrom != null) {
                end = LocalDate.now().plusDays(1);
                sections.add(obj("health_symptom_id", 7, "color", "#AD65F6", "start_date", Integer.parseInt(pregnantFrom.format(DAY)),
                        "end_date", Integer.parseInt(prev.format(DAY))));
            }
            for (LocalDate d = starts.get(0); d.isBefore(end); d = d.plusDays(1)) {
                int c = 0;
                while (c + 1 < starts.size() && !starts.get(c + 1).isAfter(d)) c++;
                LocalDate start = starts.get(c);
                boolean pregnant = pregnantFrom != null && !d.isBefore(pregnantFrom);
                while (!pregnant && ChronoUnit.DAYS.between(start, d) >= length && c == starts.size() - 1) start = start.plusDays(length);
                LocalDate next = c + 1 < starts.size() ? starts.get(c + 1) : start.plusDays(length);
                LocalDate ovulation = c < ovulations.size() && !ovulations.get(c).isBefore(start) ? ovulations.get(c) : next.minusDays(14);
                int day = (int) ChronoUnit.DAYS.between(start, d) + 1;
                long toOvulation = ChronoUnit.DAYS.between(d, ovulation);
                String phase = pregnant ? "怀孕期" : day <= 5 ? "月经期" : toOvulation == 0 ? "排卵日" : toOvulation < 0 ? "后排卵期" : toOvulation <= 5 ? "易孕期" : "安全期";
                String color = pregnant || toOvulation < 0 ? "#AD65F6" : day <= 5 ? "#FF776D" : toOvulation == 0 ? "#FFB03E" : "#92CF6B";
                String rate = pregnant || day <= 5 ? "0%" : toOvulation == 0 ? "30%" : toOvulation > 0 && toOvulation <= 5 ? "20%" : "5%";
                long tag = pregnant ? 4 : day <= 5 ? 1 : toOvulation >= 0 && toOvulation <= 5 ? 3 : 2;
                index.add(obj("today_date", d.format(DAY), "next_menses_date", next.format(DAY),
                        "next_cycle_ovulation_date", next.plusDays(length - 14).format(DAY), "cycle_days", length,
                        "in_cycle_num", day, "uid", Long.parseLong(uid), "health_symptom_id", pregnant ? 7 : 8,
                        "calendar_tag_id", tag, "calendar_prompt", phase, "index_ring_color", color,
                        "index_ring_pregnancy_rate", rate, "index_ring_prompt", "距离下次月经还有" + ChronoUnit.DAYS.between(d, next) + "天",
                        "messages", "周期第" + day + "天，" + phase));
            }
        }
        return obj("index_calendar_healthy", index, "curve_chart_health_section", sections);
    }

    private Map<String, String> byMobile(String mobile) {
        for (Map<String, String> account : accounts.values()) {
            if (account.get("mobile_number").equals(mobile)) return account;
        }
        return null;
    }

    private static JSONObject uidData(Map<String, String> account) {
        return obj("uid", account.get("uid"));
    }

    private static JSONObject reply(String code, String message, Object data) {
        return obj("return_code", code, "return_message", message, "return_data", data);
    }

    private static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
