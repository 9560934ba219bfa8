/*
 * Stand-in for the app's own server (see GalnotroServer): the calls themselves, each doing
 * its work on the state map (lists of JSON objects under the bean property names, dates as epoch
 * millis). GalnotroServer has already checked the signature, decrypted the "_enc" fields and
 * matched userid/userId/doctorId to the calling doctor, and holds the state lock.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class GalnotroCalls {

    /** Calls that the app signs with the app key (no doctor yet). */
    static final Set<String> ANONYMOUS = new HashSet<String>(Arrays.asList(
            "doctor/login.json", "doctor/register.json", "sms/verifycode.json", "doctor/password/reset.json"));

    static final int PAY_END = 2, ORDER_ING = 3, EVAL_NON = 7, CANCEL = 10;
    /** How long an SMS code stays valid. */
    static final long CODE_TTL = 30L * 60 * 1000;

    /** One call: the (decrypted) params, the calling doctor (null when anonymous). */
    static final class Req {
        final String path;
        final Map<String, String> params;
        final Map<String, Object> doctor;
        final String host;
        final String appKey;
        /** When set, the answer's msg (e.g. "update"), success or not. */
        String msg;

        Req(String path, Map<String, String> params, Map<String, Object> doctor, String host, String appKey) {
            this.path = path;
            this.params = params;
            this.doctor = doctor;
            this.host = host;
            this.appKey = appKey;
        }

        /** The param, "" when absent. */
        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int intParam(String name, int dflt) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        String doctorId() {
            return String.valueOf(doctor.get("id"));
        }
    }

    /** A refused call: success false with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    interface Call {
        Object run(Req r);
    }

    private final Map<String, Object> state;
    private final Map<String, Call> calls = new LinkedHashMap<String, Call>();
    private final SecureRandom random = new SecureRandom();
    private long lastTimestamp;

    GalnotroCalls(Map<String, Object> state) {
        this.state = state;
        register();
    }

    boolean knows(String path) {
        return calls.containsKey(path);
    }

    Object handle(Req r) {
        return calls.get(r.path).run(r);
    }

    private void register() {
        // ---- account, registration, SMS
        calls.put("sms/verifycode.json", r -> smsVerifycode(r));
        calls.put("doctor/register.json", r -> register(r));
        calls.put("doctor/login.json", r -> login(r));
        calls.put("doctor/password/reset.json", r -> resetPassword(r));
        calls.put("doctor/getinfo.json", r -> publicDoctor(r.doctor));
        calls.put("doctor/register/apply.json", r -> apply(r));
        // ---- doctor/update/*
        calls.put("doctor/update/name.json", r -> updateName(r));
        calls.put("doctor/update/deptAndHospital.json", r -> updateDeptAndHospital(r));
        calls.put("doctor/update/headImg.json", r -> updateImg(r, "headimg"));
        calls.put("doctor/update/idCardImg.json", r -> updateImg(r, "idCardImg"));
        calls.put("doctor/update/practCertImg.json", r -> updateImg(r, "practCertImg"));
        calls.put("doctor/update/postCertImg.json", r -> updateImg(r, "postCertImg"));
        calls.put("doctor/update/birthday.json", r -> updateBirthday(r));
        calls.put("doctor/update/goodAt.json", r -> updateText(r, "goodAt", "goodAt", "擅长不能为空"));
        calls.put("doctor/update/practExp.json", r -> updateText(r, "practExp", "practExp", "执业经历不能为空"));
        calls.put("doctor/update/nativePlace.json", r -> updateNativePlace(r));
        calls.put("doctor/update/price.json", r -> updatePrice(r));
        calls.put("doctor/update/isAddFriends.json", r -> updateFlag(r, "isAddFriends", "addFriends"));
        calls.put("doctor/update/isReferImgText.json", r -> updateFlag(r, "isReferImgText", "referImgText"));
        calls.put("doctor/update/device.json", r -> updateText(r, "device", "device", "设备号不能为空"));
        // ---- orders
        calls.put("order/online/listByPage.json", r -> orderList(r));
        calls.put("order/online/getOne.json", r -> withMember(order(r, r.param("orderOnlineId"))));
        calls.put("order/online/cancel.json", r -> closeOrder(r, CANCEL, "订单已取消"));
        calls.put("order/online/finish.json", r -> closeOrder(r, EVAL_NON, "订单已完成"));
        calls.put("order/online/complain/getOne.json", r -> complain(r));
        // ---- chat
        calls.put("chat/online/createRoom.json", r -> createRoom(r));
        calls.put("chat/online/logs/add.json", r -> addLog(r));
        calls.put("chat/online/logs/getByPoint.json", r -> getByPoint(r));
        calls.put("chat/online/cleanUnRead.json", r -> cleanUnRead(r));
        calls.put("chat/online/getChatOssPath.json", r -> "http://" + r.host + "/files/test-chat/");
        // ---- contacts, case histories
        calls.put("doctor/contacts/list.json", r -> contactsList(r));
        calls.put("doctor/contacts/new.json", r -> newContacts(r));
        calls.put("doctor/contacts/new/count.json", r -> newContacts(r).size());
        calls.put("doctor/contacts/add.json", r -> addContact(r));
        calls.put("member/caseHistory/list.json", r -> caseHistories(r));
        // ---- messages, lookups
        calls.put("message/list.json", r -> messageList(r));
        calls.put("message/detail.json", r -> messageDetail(r));
        calls.put("region/list.json", r -> regions(r));
        calls.put("dict/list.json", r -> dicts(r));
        calls.put("discount/doctor/list.json", r -> discounts(r));
        // ---- wallet
        calls.put("account/detail.json", r -> accountDetail(r));
        calls.put("account/update.json", r -> accountUpdate(r));
        calls.put("orderPay/withdraw.json", r -> withdraw(r));
        calls.put("orderPay/moneylist.json", r -> moneyList(r));
    }

    // ================================================================== account, registration, SMS

    private Object smsVerifycode(Req r) {
        String mobile = r.param("mobile").trim();
        if (mobile.isEmpty()) {
            throw new Fail("请填写手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        Map<String, Object> vc = new LinkedHashMap<String, Object>();
        vc.put("mobile", mobile);
        vc.put("code", code);
        vc.put("createTime", System.currentTimeMillis());
        vc.put("used", false);
        list("verifyCodes").add(vc);
        GalnotroServer.log("SMS to " + mobile + ": " + code);
        return "验证码已发送";
    }

    String lastCode(String mobile) {
        List<Map<String, Object>> codes = list("verifyCodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (String.valueOf(mobile).equals(str(codes.get(i), "mobile"))) {
                return str(codes.get(i), "code");
            }
        }
        return null;
    }

    /** The mobile's newest code must equal the sent one, be unused and fresh; it is then used up. */
    private void checkCode(String mobile, String code) {
        List<Map<String, Object>> codes = list("verifyCodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            Map<String, Object> vc = codes.get(i);
            if (mobile.equals(str(vc, "mobile"))) {
                if (code.trim().equals(str(vc, "code")) && !Boolean.TRUE.equals(vc.get("used"))
                        && System.currentTimeMillis() - lng(vc, "createTime") <= CODE_TTL) {
                    vc.put("used", true);
                    return;
                }
                break;
            }
        }
        throw new Fail("验证码错误");
    }

    /** password = URL-encoded Base64 of DES(plain, app key); the transport layer is already off. */
    private String plainPassword(Req r) {
        try {
            String inner = URLDecoder.decode(r.param("password"), "UTF-8");
            String plain = inner.isEmpty() ? null : GalnotroServer.desDecrypt(inner, r.appKey);
            if (plain == null || plain.isEmpty()) {
                throw new Fail("请填写密码");
            }
            return plain;
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail("密码格式错误");
        }
    }

    private Object register(Req r) {
        String mobile = r.param("mobile").trim();
        if (mobile.isEmpty()) {
            throw new Fail("请填写手机号码");
        }
        String password = plainPassword(r);
        if (doctorByMobile(mobile) != null) {
            throw new Fail("该手机号已注册");
        }
        checkCode(mobile, r.param("validcode"));
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("id", newId("d"));
        d.put("mobile", mobile);
        d.put("password", password);
        d.put("keys", newKeys());
        d.put("regStep", 1);
        d.put("status", 2);
        d.put("createTime", System.currentTimeMillis());
        d.put("price", 0);
        d.put("accountSurplus", 0);
        d.put("accountWithdraw", 0);
        d.put("addFriends", 1);
        d.put("referImgText", 1);
        list("doctors").add(d);
        return publicDoctor(d);
    }

    private Object login(Req r) {
        String sent = r.param("versioncode");
        if (!sent.isEmpty() && compareVersions(sent, String.valueOf(state.get("version"))) < 0) {
            r.msg = "update";
        }
        String mobile = r.param("mobile").trim();
        Map<String, Object> d = doctorByMobile(mobile);
        String password;
        try {
            password = plainPassword(r);
        } catch (Fail f) {
            throw new Fail("用户名或密码错误");
        }
        if (mobile.isEmpty() || d == null || !password.equals(str(d, "password"))) {
            throw new Fail("用户名或密码错误");
        }
        if (str(d, "keys") == null || str(d, "keys").isEmpty()) {
            d.put("keys", newKeys());
        }
        return publicDoctor(d);
    }

    private Object resetPassword(Req r) {
        String mobile = r.param("mobile").trim();
        if (mobile.isEmpty()) {
            throw new Fail("请填写手机号码");
        }
        String password = plainPassword(r);
        Map<String, Object> d = doctorByMobile(mobile);
        if (d == null) {
            throw new Fail("该手机号未注册");
        }
        checkCode(mobile, r.param("validcode"));
        d.put("password", password);
        return "密码已重置";
    }

    private Object apply(Req r) {
        Map<String, Object> d = r.doctor;
        if (num(d, "status") == 1) {
            throw new Fail("资料已审核通过");
        }
        String[][] images = {{"headimg", "未上传头像"}, {"idCardImg", "未上传身份证"},
                {"practCertImg", "未上传执业注册证"}, {"postCertImg", "未上传职称证"}};
        for (String[] img : images) {
            if (str(d, img[0]) == null || str(d, img[0]).isEmpty()) {
                throw new Fail(img[1]);
            }
        }
        d.put("status", 3);
        d.put("regStep", Math.max(num(d, "regStep"), 4));
        return "资料已提交审核";
    }

    // ================================================================== doctor/update/*

    private Object updateName(Req r) {
        String name = r.param("doctorName").trim();
        if (name.isEmpty()) {
            throw new Fail("姓名不能为空");
        }
        r.doctor.put("realName", name);
        r.doctor.put("regStep", Math.max(num(r.doctor, "regStep"), 2));
        return name;
    }

    private Object updateDeptAndHospital(Req r) {
        String hospital = r.param("hospital").trim();
        String dept = r.param("department").trim();
        if (hospital.isEmpty() || dept.isEmpty()) {
            throw new Fail("医院和科室必填");
        }
        Map<String, Object> hospitalRecord = map(r.doctor.get("hospital"));
        if (hospitalRecord == null || !hospital.equals(str(hospitalRecord, "hospitalName"))) {
            hospitalRecord = new LinkedHashMap<String, Object>();
            hospitalRecord.put("id", newId("h"));
            hospitalRecord.put("hospitalName", hospital);
        }
        Map<String, Object> deptRecord = map(r.doctor.get("dept"));
        if (deptRecord == null || !dept.equals(str(deptRecord, "deptName"))) {
            deptRecord = new LinkedHashMap<String, Object>();
            deptRecord.put("id", newId("dept"));
            deptRecord.put("deptName", dept);
        }
        r.doctor.put("hospital", hospitalRecord);
        r.doctor.put("hospitalId", hospitalRecord.get("id"));
        r.doctor.put("dept", deptRecord);
        r.doctor.put("deptId", deptRecord.get("id"));
        r.doctor.put("regStep", Math.max(num(r.doctor, "regStep"), 3));
        return hospital + " " + dept;
    }

    private Object updateImg(Req r, String property) {
        String fileName = r.param("fileName").trim();
        if (fileName.isEmpty()) {
            throw new Fail("文件名不能为空");
        }
        r.doctor.put(property, fileName);
        return fileName;
    }

    /** The app sends epoch millis (UsercenterBaseinfoBirthdayActivity); "yyyy-MM-dd" works too. */
    private Object updateBirthday(Req r) {
        String v = r.param("birthday").trim();
        long millis;
        try {
            millis = Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                millis = f.parse(v).getTime();
            } catch (ParseException pe) {
                throw new Fail("日期格式错误");
            }
        }
        if (millis > System.currentTimeMillis()) {
            throw new Fail("生日不能晚于今天");
        }
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(millis));
        r.doctor.put("birthday", millis);
        r.doctor.put("birthdayStr", day);
        return day;
    }

    private Object updateText(Req r, String param, String property, String emptyMsg) {
        String v = r.param(param).trim();
        if (v.isEmpty()) {
            throw new Fail(emptyMsg);
        }
        r.doctor.put(property, v);
        return v;
    }

    /** regionId carries the city name (UsercenterBaseinfoNativeplaceActivity); an id is resolved. */
    private Object updateNativePlace(Req r) {
        String v = r.param("regionId").trim();
        if (v.isEmpty()) {
            throw new Fail("请选择籍贯");
        }
        Map<String, Object> region = find(list("regions"), "id", v);
        String name = region != null ? str(region, "regionName") : v;
        r.doctor.put("nativePlace", name);
        return name;
    }

    /** Price in fen. */
    private Object updatePrice(Req r) {
        int price = r.intParam("price", -1);
        if (price < 0) {
            throw new Fail("价格错误");
        }
        r.doctor.put("price", price);
        return String.valueOf(price);
    }

    /** 0 off, 1 on (UsercenterServiceActivity). */
    private Object updateFlag(Req r, String param, String property) {
        int v = r.intParam(param, -1);
        if (v != 0 && v != 1) {
            throw new Fail("参数错误");
        }
        r.doctor.put(property, v);
        return String.valueOf(v);
    }

    /** The doctor as the app sees it (bean/Doctor properties): no password or device, balances present. */
    private Map<String, Object> publicDoctor(Map<String, Object> d) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(d);
        out.remove("password");
        out.remove("device");
        for (String k : new String[] {"accountSurplus", "accountWithdraw"}) {
            if (!(out.get(k) instanceof Number)) {
                out.put(k, 0);
            }
        }
        return out;
    }

    private Map<String, Object> doctorByMobile(String mobile) {
        return mobile.isEmpty() ? null : find(list("doctors"), "mobile", mobile);
    }

    // ================================================================== orders

    private Object orderList(Req r) {
        Set<Integer> statuses = new HashSet<Integer>();
        for (String s : r.param("status").split(",")) {
            try {
                statuses.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        String keyword = r.param("keys").trim();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : list("orders")) {
            if (!r.doctorId().equals(str(o, "doctorId"))) continue;
            if (!statuses.isEmpty() && !statuses.contains(num(o, "status"))) continue;
            Map<String, Object> withMember = withMember(o);
            if (!keyword.isEmpty()) {
                Map<String, Object> m = map(withMember.get("member"));
                String name = m == null ? null : str(m, "name");
                if (name == null || !name.contains(keyword)) continue;
            }
            out.add(withMember);
        }
        sortNewestFirst(out, "createTime");
        return page(out, r.intParam("start", 0), r.intParam("size", 20));
    }

    /** One of the caller's orders (the stored record). */
    private Map<String, Object> order(Req r, String id) {
        Map<String, Object> o = find(list("orders"), "id", id);
        if (id.isEmpty() || o == null || !r.doctorId().equals(str(o, "doctorId"))) {
            throw new Fail("订单不存在");
        }
        return o;
    }

    private static boolean active(Map<String, Object> order) {
        int s = num(order, "status");
        return s == PAY_END || s == ORDER_ING;
    }

    private Object closeOrder(Req r, int newStatus, String done) {
        Map<String, Object> o = order(r, r.param("orderOnlineId"));
        if (!active(o)) {
            throw new Fail("订单当前状态不能操作");
        }
        o.put("status", newStatus);
        return done;
    }

    private Object complain(Req r) {
        order(r, r.param("onlineId"));
        Map<String, Object> c = find(list("complains"), "onlineId", r.param("onlineId"));
        if (c == null) {
            throw new Fail("没有申诉信息");
        }
        return new LinkedHashMap<String, Object>(c);
    }

    // ================================================================== chat

    private Object createRoom(Req r) {
        Map<String, Object> o = order(r, r.param("onlineId"));
        String conv = str(o, "convId");
        if (conv == null || conv.isEmpty()) {
            conv = "conv-" + UUID.randomUUID().toString();
            o.put("convId", conv);
        }
        return conv;
    }

    /** types 1 text / 2 image (the negated _lctype); {"status":1} sent, -1 order no longer active. */
    private Object addLog(Req r) {
        Map<String, Object> o = order(r, r.param("onlineId"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (!active(o)) {
            answer.put("status", -1);
            return answer;
        }
        int types = r.intParam("types", 0);
        if (types != 1 && types != 2) {
            throw new Fail("消息类型错误");
        }
        String contents;
        try {
            contents = URLDecoder.decode(r.param("contents"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            contents = r.param("contents");
        }
        if (contents.isEmpty()) {
            throw new Fail("消息内容不能为空");
        }
        String conv = (String) createRoom(r);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("_lctype", -types);
        if (types == 1) {
            data.put("_lctext", contents);
        } else {
            Map<String, Object> file = new LinkedHashMap<String, Object>();
            file.put("url", contents);
            file.put("push", true);
            data.put("_lcfile", file);
        }
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("msg-id", UUID.randomUUID().toString());
        log.put("conv-id", conv);
        log.put("from", r.doctorId());
        log.put("to", o.get("memberId"));
        log.put("is-conv", true);
        log.put("timestamp", nextTimestamp());
        log.put("data", data);
        list("chatLogs").add(log);
        if (num(o, "status") == PAY_END) {
            o.put("status", ORDER_ING);
        }
        answer.put("status", 1);
        return answer;
    }

    /** The conversation's newest `limit` logs older than max_ts (all when max_ts is empty), oldest first. */
    private Object getByPoint(Req r) {
        String conv = r.param("convId");
        Map<String, Object> o = conv.isEmpty() ? null : find(list("orders"), "convId", conv);
        if (o == null || !r.doctorId().equals(str(o, "doctorId"))) {
            throw new Fail("会话不存在");
        }
        long maxTs = Long.MAX_VALUE;
        if (!r.param("max_ts").trim().isEmpty()) {
            try {
                maxTs = Long.parseLong(r.param("max_ts").trim());
            } catch (NumberFormatException e) {
                throw new Fail("参数错误");
            }
        }
        int limit = r.intParam("limit", 20);
        List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> log : list("chatLogs")) {
            if (conv.equals(str(log, "conv-id")) && lng(log, "timestamp") < maxTs) {
                logs.add(new LinkedHashMap<String, Object>(log));
            }
        }
        Collections.sort(logs, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lng(a, "timestamp"), lng(b, "timestamp"));
            }
        });
        if (limit > 0 && logs.size() > limit) {
            logs = new ArrayList<Map<String, Object>>(logs.subList(logs.size() - limit, logs.size()));
        }
        return logs;
    }

    private Object cleanUnRead(Req r) {
        Map<String, Object> o = order(r, r.param("onlineId"));
        o.put("doctorUnReadMsg", 0);
        return "0";
    }

    // ================================================================== contacts, case histories

    private Object contactsList(Req r) {
        String keyword = r.param("keyword").trim();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : contactsOf(r, 1)) {
            Map<String, Object> m = map(c.get("member"));
            String name = m == null ? null : str(m, "name");
            if (keyword.isEmpty() || (name != null && name.contains(keyword))) {
                out.add(c);
            }
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int byLetter = String.valueOf(str(a, "firstLetter")).compareTo(String.valueOf(str(b, "firstLetter")));
                if (byLetter != 0) return byLetter;
                Map<String, Object> ma = map(a.get("member")), mb = map(b.get("member"));
                return String.valueOf(ma == null ? null : str(ma, "name"))
                        .compareTo(String.valueOf(mb == null ? null : str(mb, "name")));
            }
        });
        return out;
    }

    private List<Map<String, Object>> newContacts(Req r) {
        return contactsOf(r, 0);
    }

    /** The caller's contacts of that status, member embedded, newest request first. */
    private List<Map<String, Object>> contactsOf(Req r, int status) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : list("contacts")) {
            if (r.doctorId().equals(str(c, "doctorId")) && num(c, "status") == status) {
                Map<String, Object> copy = new LinkedHashMap<String, Object>(c);
                copy.put("member", member(str(c, "memberId")));
                out.add(copy);
            }
        }
        sortNewestFirst(out, "createTime");
        return out;
    }

    /** No userid is sent: the doctor is the one whose keys signed the call. */
    private Object addContact(Req r) {
        Map<String, Object> c = find(list("contacts"), "id", r.param("contactsId"));
        if (r.param("contactsId").isEmpty() || c == null || !r.doctorId().equals(str(c, "doctorId"))) {
            throw new Fail("联系人不存在");
        }
        if (num(c, "status") == 1) {
            throw new Fail("已经是您的患者");
        }
        c.put("status", 1);
        return String.valueOf(c.get("id"));
    }

    private Object caseHistories(Req r) {
        String memberId = r.param("memberId");
        if (memberId.isEmpty() || !linked(r.doctorId(), memberId)) {
            throw new Fail("无权查看该患者病历");
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> h : list("caseHistories")) {
            if (!memberId.equals(str(h, "memberId"))) continue;
            Map<String, Object> copy = new LinkedHashMap<String, Object>(h);
            List<Object> attachments = new ArrayList<Object>();
            if (h.get("attachment") instanceof List) {
                for (Object a : (List<?>) h.get("attachment")) {
                    Map<String, Object> att = map(a);
                    if (att == null) continue;
                    att = new LinkedHashMap<String, Object>(att);
                    String url = str(att, "fileUrl");
                    if (url != null && !url.contains("://")) {
                        att.put("fileUrl", "http://" + r.host + "/files/" + (url.startsWith("/") ? url.substring(1) : url));
                    }
                    attachments.add(att);
                }
            }
            copy.put("attachment", attachments);
            out.add(copy);
        }
        sortNewestFirst(out, "createTime");
        return range(out, r.intParam("limitStart", 0), r.intParam("limitEnd", Integer.MAX_VALUE));
    }

    /** A member is the doctor's patient when a contact (any status) or an order joins them. */
    private boolean linked(String doctorId, String memberId) {
        for (String listName : new String[] {"contacts", "orders"}) {
            for (Map<String, Object> record : list(listName)) {
                if (doctorId.equals(str(record, "doctorId")) && memberId.equals(str(record, "memberId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ================================================================== messages, lookups

    private Object messageList(Req r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rc : list("messageReceives")) {
            if (!r.doctorId().equals(str(rc, "userId"))) continue;
            Map<String, Object> copy = new LinkedHashMap<String, Object>(rc);
            Map<String, Object> msg = find(list("messages"), "id", str(rc, "messageId"));
            if (msg == null) continue;
            copy.put("message", new LinkedHashMap<String, Object>(msg));
            if (!(copy.get("isRead") instanceof Number)) copy.put("isRead", 0);
            out.add(copy);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lng(map(b.get("message")), "createTime"), lng(map(a.get("message")), "createTime"));
            }
        });
        return range(out, r.intParam("limitStart", 0), r.intParam("limitEnd", Integer.MAX_VALUE));
    }

    private Object messageDetail(Req r) {
        String id = r.param("messageId");
        Map<String, Object> receive = null;
        for (Map<String, Object> rc : list("messageReceives")) {
            if (r.doctorId().equals(str(rc, "userId")) && id.equals(str(rc, "messageId"))) {
                receive = rc;
            }
        }
        Map<String, Object> msg = find(list("messages"), "id", id);
        if (id.isEmpty() || receive == null || msg == null) {
            throw new Fail("消息不存在");
        }
        receive.put("isRead", 1);
        return new LinkedHashMap<String, Object>(msg);
    }

    /** parentId "" (what the app sends first) or "0" = provinces. */
    private Object regions(Req r) {
        String parent = r.param("parentId").trim();
        boolean top = parent.isEmpty() || "0".equals(parent);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> region : list("regions")) {
            String p = str(region, "parentId");
            boolean isTop = p == null || p.isEmpty() || "0".equals(p);
            if (top ? isTop : parent.equals(p)) {
                out.add(new LinkedHashMap<String, Object>(region));
            }
        }
        return out;
    }

    private Object dicts(Req r) {
        String code = r.param("dictCode").trim();
        if (code.isEmpty()) {
            throw new Fail("参数错误");
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : list("dicts")) {
            if (code.equals(str(d, "dictCode"))) {
                out.add(new LinkedHashMap<String, Object>(d));
            }
        }
        return out;
    }

    /** Discounts for every doctor, or only for the one named in the record's doctorId. */
    private Object discounts(Req r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> d : list("discounts")) {
            String only = str(d, "doctorId");
            if (only == null || only.isEmpty() || r.doctorId().equals(only)) {
                out.add(new LinkedHashMap<String, Object>(d));
            }
        }
        sortNewestFirst(out, "createTime");
        return page(out, r.intParam("start", 0), r.intParam("size", 20));
    }

    // ================================================================== wallet

    private Map<String, Object> account(Req r, int types) {
        for (Map<String, Object> a : list("accounts")) {
            if (r.doctorId().equals(str(a, "ownerId")) && num(a, "types") == types) {
                return a;
            }
        }
        return null;
    }

    private Object accountDetail(Req r) {
        Map<String, Object> a = account(r, r.intParam("types", 1));
        if (a == null) {
            throw new Fail("未绑定银行卡");
        }
        return new LinkedHashMap<String, Object>(a);
    }

    /** Creates (id empty) or updates the caller's account; answers its id. */
    private Object accountUpdate(Req r) {
        String ownerId = r.param("ownerId");
        if (!ownerId.isEmpty() && !ownerId.equals(r.doctorId())) {
            throw new Fail("用户信息不匹配");
        }
        String bank = r.param("bankId").trim();
        String number = r.param("account").trim();
        if (bank.isEmpty() || number.isEmpty()) {
            throw new Fail("请填写正确的银行卡信息");
        }
        int types = r.intParam("types", 1);
        Map<String, Object> a;
        if (r.param("id").isEmpty()) {
            if (account(r, types) != null) {
                throw new Fail("已绑定银行卡");
            }
            a = new LinkedHashMap<String, Object>();
            a.put("id", newId("a"));
            a.put("ownerId", r.doctorId());
            list("accounts").add(a);
        } else {
            a = find(list("accounts"), "id", r.param("id"));
            if (a == null || !r.doctorId().equals(str(a, "ownerId"))) {
                throw new Fail("账户不存在");
            }
        }
        a.put("accountOwner", r.param("accountOwner"));
        a.put("bankId", bank);
        a.put("account", number);
        a.put("types", types);
        return String.valueOf(a.get("id"));
    }

    /** amount in fen (UsercenterWalletWithdrawals sends yuan * 100). */
    private Object withdraw(Req r) {
        Map<String, Object> a = find(list("accounts"), "id", r.param("accountId"));
        if (r.param("accountId").isEmpty() || a == null || !r.doctorId().equals(str(a, "ownerId"))) {
            throw new Fail("未绑定银行卡");
        }
        int amount = r.intParam("amount", 0);
        if (amount <= 0) {
            throw new Fail("请填写提现金额");
        }
        Map<String, Object> d = r.doctor;
        int canWithdraw = Math.max(num(d, "accountWithdraw"), 0);
        if (amount > canWithdraw) {
            throw new Fail("可提现金额不足");
        }
        d.put("accountWithdraw", canWithdraw - amount);
        d.put("accountSurplus", Math.max(num(d, "accountSurplus"), 0) - amount);
        Map<String, Object> mc = new LinkedHashMap<String, Object>();
        mc.put("id", newId("mc"));
        mc.put("owner", r.doctorId());
        mc.put("payer", "D");
        mc.put("amount", amount);
        mc.put("remark", "提现");
        mc.put("createTime", System.currentTimeMillis());
        list("moneyChanges").add(mc);
        return String.valueOf(mc.get("id"));
    }

    /** The caller's money changes (the "owner" param is the owner kind "D"), newest first. */
    private Object moneyList(Req r) {
        long begin = dayStart(r.param("begin"), Long.MIN_VALUE);
        long end = dayStart(r.param("end"), Long.MAX_VALUE - 86400000L) + 86400000L;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> mc : list("moneyChanges")) {
            long t = lng(mc, "createTime");
            if (r.doctorId().equals(str(mc, "owner")) && t >= begin && t < end) {
                out.add(new LinkedHashMap<String, Object>(mc));
            }
        }
        sortNewestFirst(out, "createTime");
        return page(out, r.intParam("start", 0), r.intParam("size", 20));
    }

    /** "yyyy-MM-dd" or epoch millis; dflt when empty. */
    private static long dayStart(String v, long dflt) {
        v = v.trim();
        if (v.isEmpty()) return dflt;
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd").parse(v).getTime();
            } catch (ParseException pe) {
                throw new Fail("日期格式错误");
            }
        }
    }

    // ================================================================== state helpers

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String name) {
        Object l = state.get(name);
        if (!(l instanceof List)) {
            l = new ArrayList<Object>();
            state.put(name, l);
        }
        return (List<Map<String, Object>>) l;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String field, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : list) {
            if (m != null && value.equals(str(m, field))) return m;
        }
        return null;
    }

    static String str(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? null : v.toString();
    }

    static int num(Map<String, Object> m, String k) {
        return (int) lng(m, k, -1);
    }

    static long lng(Map<String, Object> m, String k) {
        return lng(m, k, 0);
    }

    static long lng(Map<String, Object> m, String k, long dflt) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        if (v != null) {
            try {
                return Long.parseLong(v.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return dflt;
    }

    private Map<String, Object> member(String id) {
        Map<String, Object> m = find(list("members"), "id", id);
        return m == null ? null : new LinkedHashMap<String, Object>(m);
    }

    private Map<String, Object> withMember(Map<String, Object> order) {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(order);
        copy.put("member", member(str(order, "memberId")));
        if (!(copy.get("doctorUnReadMsg") instanceof Number)) copy.put("doctorUnReadMsg", 0);
        return copy;
    }

    private static void sortNewestFirst(List<Map<String, Object>> l, final String dateField) {
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(lng(b, dateField), lng(a, dateField));
            }
        });
    }

    /** start/size paging. */
    private static <T> List<T> page(List<T> l, int start, int size) {
        return range(l, start, size < 0 ? Integer.MAX_VALUE : (int) Math.min((long) start + size, Integer.MAX_VALUE));
    }

    /** [from, to) clipped to the list. */
    private static <T> List<T> range(List<T> l, int from, int to) {
        from = Math.max(0, from);
        to = Math.min(l.size(), to);
        return from >= to ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, to));
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private String newKeys() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Strictly increasing, so paging by max_ts never loses a log that shares a millisecond. */
    private long nextTimestamp() {
        long now = System.currentTimeMillis();
        for (Map<String, Object> log : list("chatLogs")) {
            lastTimestamp = Math.max(lastTimestamp, lng(log, "timestamp"));
        }
        lastTimestamp = Math.max(now, lastTimestamp + 1);
        return lastTimestamp;
    }

    /** Dotted numbers: "1.0.2" < "1.0.10"; missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? part(x[i]) : 0, q = i < y.length ? part(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static long part(String s) {
        String digits = s.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
