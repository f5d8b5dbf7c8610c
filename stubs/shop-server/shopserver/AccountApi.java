// Shop server stand-in (see ShopServer): account and settings calls — forgotten login password, payment password
// on/change/off, profile with avatar upload, help articles, feedback, logout.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class AccountApi {
    private static final String[] SEX_NAMES = {"保密", "男", "女"};
    private static final String[] REGION_FIELDS = {"province", "city", "district", "township"};
    private final Store store;

    AccountApi(ShopServer server) {
        store = server.store;
        server.on("user/send_forget_code", this::sendForgetCode);
        server.on("user/reset_password", this::resetPassword);
        server.on("user_security/send_auth_code", this::sendAuthCode);
        server.on("user_security/open_pay_password", this::openPayPassword);
        server.on("user_security/close_pay_password", this::closePayPassword);
        server.on("user/modify_user_info", this::modifyUserInfo);
        server.on("user/help_list", r -> StartApi.obj("list", helpList()));
        server.on("user/feedback", this::feedback);
        server.on("user/logout", this::logout);
    }

    private String sendCode(String phone) {
        store.smsCodes.put(phone, store.randomDigits(6));
        return "验证码已发送";
    }

    private Object sendForgetCode(Req r) throws Refused {
        String phone = r.need("mobile", "手机号码不能为空");
        if (!StartApi.validPhone(phone)) {
            throw new Refused("手机号码格式不正确");
        }
        store.need("users", "mobile_phone", phone, "该手机号未注册");
        r.msg = sendCode(phone);
        return "";
    }

    /** The new password twice; both must be given and agree. */
    private static String newPassword(Req r) throws Refused {
        String password = r.need("password", "密码不能为空");
        if (!password.equals(r.param("password_repeat"))) {
            throw new Refused("两次输入的密码不一致");
        }
        return password;
    }

    private Object resetPassword(Req r) throws Refused {
        String phone = r.need("mobile", "手机号码不能为空");
        JSONObject user = store.need("users", "mobile_phone", phone, "该手机号未注册");
        String password = newPassword(r);
        StartApi.checkCode(store, phone, r.param("verification_code"));
        user.put("password", ShopServer.md5(password));
        r.msg = "密码重置成功";
        return "";
    }

    /** A code for the logged-in user, sent to the user's own phone. */
    private Object sendAuthCode(Req r) throws Refused {
        r.msg = sendCode(r.needUser().getString("mobile_phone"));
        return "";
    }

    /** type=open turns the payment password on, type=update changes it; either needs the code sent to the user. */
    private Object openPayPassword(Req r) throws Refused {
        JSONObject user = r.needUser();
        boolean update = "update".equals(r.param("type"));
        boolean open = user.getIntValue("is_surplus_open") == 1;
        if (update != open) {
            throw new Refused(open ? "支付密码已开启" : "支付密码未开启");
        }
        String password = newPassword(r);
        if (!password.matches("[0-9]{6}")) {
            throw new Refused("支付密码须为6位数字");
        }
        StartApi.checkCode(store, user.getString("mobile_phone"), r.param("verification_code"));
        user.put("pay_password", ShopServer.md5(password));
        user.put("is_surplus_open", 1);
        r.msg = update ? "支付密码修改成功" : "支付密码已开启";
        return "";
    }

    private Object closePayPassword(Req r) throws Refused {
        JSONObject user = r.needUser();
        if (user.getIntValue("is_surplus_open") != 1) {
            throw new Refused("支付密码未开启");
        }
        StartApi.checkCode(store, user.getString("mobile_phone"), r.param("verification_code"));
        user.remove("pay_password");
        user.put("is_surplus_open", 0);
        r.msg = "支付密码已关闭";
        return "";
    }

    /** Nickname, sex (0/1/2), region ids and, when a part `headimg` comes, the new avatar (kept and served at /upload/). */
    private Object modifyUserInfo(Req r) throws Refused {
        JSONObject user = r.needUser();
        String name = r.need("user_name", "昵称不能为空");
        int sex = r.intParam("sex", -1);
        if (sex < 0 || sex > 2) {
            throw new Refused("性别不正确");
        }
        List<String> names = new ArrayList<>();
        if (!r.param("township").isEmpty()) {
            String parent = "0";
            for (String field : REGION_FIELDS) {
                JSONObject region = store.need("regions", "region_id", r.param(field), "地区不存在");
                if (!parent.equals(region.getString("parent_id"))) {
                    throw new Refused("地区不存在");
                }
                parent = region.getString("region_id");
                names.add(region.getString("region_name"));
            }
            for (String field : REGION_FIELDS) {
                user.put(field, r.param(field));
            }
            user.put("area_name", String.join(" ", names));
        }
        byte[] head = r.files.get("headimg");
        if (head != null && head.length > 0) {
            String file = "head_" + user.getString("user_id") + "_" + store.randomHex(4) + ".jpg";
            store.uploads.put(file, head);
            user.put("headimg_url", store.base + "/upload/" + file);
        }
        user.put("user_name", name);
        user.put("sex", String.valueOf(sex));
        user.put("sex_name", SEX_NAMES[sex]);
        user.put("signature", r.param("signature"));
        user.put("birthday", r.param("birthday"));
        user.put("birthday_name", r.param("birthday"));
        r.msg = "保存成功";
        return "";
    }

    private List<JSONObject> helpList() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject article : store.table("help")) {
            list.add(StartApi.obj("article_id", article.getString("article_id"), "title", article.getString("title"),
                    "description", article.getString("description"), "add_time", store.started));
        }
        return list;
    }

    private Object feedback(Req r) throws Refused {
        JSONObject user = r.needUser();
        String content = r.need("content", "请输入反馈内容");
        store.insert("feedback", "feedback_id", StartApi.obj("user_id", user.getString("user_id"), "content", content,
                "add_time", store.now()));
        r.msg = "提交成功，感谢您的反馈";
        return "";
    }

    private Object logout(Req r) {
        store.endSession(r.param("key"));
        r.msg = "已退出登录";
        return "";
    }
}
