// Shop server stand-in (see ShopServer): the wallet calls — balance and value card logs, withdrawals (held from the
// balance until paid or cancelled), coupons with their states, consumption dividends and system messages. The logs
// list the run-time account_log / valuecard_log rows with the seeded history before the server started; dividends are
// paid in the data file's rounds on members' paid orders.
package shopserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static shopserver.StartApi.obj;

class WalletApi {
    static final String WITHDRAWALS = "withdrawals";
    private final Store store;

    WalletApi(ShopServer server) {
        store = server.store;
        seed();
        server.on("account/getaccountdetail", r -> log(r, "account_log", "account_history", "user_money"));
        server.on("valuecard/getvaluecardlog", r -> log(r, "valuecard_log", "valuecard_history", "valuecard_money"));
        server.on("account/withdrawview", this::withdrawView);
        server.on("account/addaccountlog", this::withdraw);
        server.on("account/getwithdrawlog", this::withdrawals);
        server.on("account/cancelwithdraw", this::cancelWithdraw);
        server.on("bonus/getbonuslist", this::coupons);
        server.on("dividend/dividend_log_list", this::dividendLog);
        server.on("dividend/dividend_from_list", this::dividendSources);
        server.on("message/system_message_list", this::messages);
        server.on("message/system_message_info", this::message);
        server.on("message/del_system_message", this::deleteMessage);
    }

    private JSONObject wallet() {
        return store.seed.getJSONObject("wallet");
    }

    // ---- seeded data: times as offsets from the start; the dividend rounds paid before the start

    private void seed() {
        for (String table : new String[]{"account_history", "valuecard_history"}) {
            for (JSONObject row : store.table(table)) {
                row.put("change_time", store.started + row.getLongValue("time_offset"));
            }
        }
        for (JSONObject m : store.table("messages")) {
            if (m.containsKey("time_offset")) {
                m.put("message_update_time", store.started + m.getLongValue("time_offset"));
            }
        }
        List<JSONObject> rounds = new ArrayList<>(store.table("dividend_rounds"));
        for (JSONObject round : rounds) {
            JSONObject at = round.getJSONObject("at");
            long month = TeamApi.monthStart(store, store.now(), at.getIntValue("months"));
            long t = month + (at.getIntValue("day") - 1) * 86400L + at.getIntValue("hour") * 3600L;
            round.put("time", Math.max(month, Math.min(t, store.now() - 60)));
        }
        rounds.sort(Comparator.comparingLong(r -> r.getLongValue("time")));
        for (JSONObject round : rounds) {
            payDividends(round);
        }
    }

    /** What the order entitles its buyer to in dividends: a share of its amount, for members (grade 1 up). */
    private double entitlement(JSONObject order) {
        JSONObject user = store.find("users", "user_id", order.getString("user_id"));
        return user == null || user.getIntValue("user_grade") < 1 ? 0 : TeamApi.share(TeamApi.amount(order), wallet().getString("dividend_rate"));
    }

    private double dividendPaid(String orderId) {
        double sum = 0;
        for (JSONObject d : store.where(TeamApi.DIVIDENDS, "order_id", orderId)) {
            sum += d.getDoubleValue("dividend_amount");
        }
        return Orders.money(sum);
    }

    /** A round pays every order paid before it percent of its entitlement, no more than what is left of it. */
    private void payDividends(JSONObject round) {
        long t = round.getLongValue("time");
        for (JSONObject o : TeamApi.paidOrders(store)) {
            double due = entitlement(o);
            double pay = Math.min(TeamApi.share(due, String.valueOf(round.getDoubleValue("percent") / 100)),
                    Orders.money(due - dividendPaid(o.getString("order_id"))));
            if (o.getLongValue("pay_time") < t && pay > 0) {
                store.insert(TeamApi.DIVIDENDS, "id", obj("user_id", o.getString("user_id"), "order_id", o.getString("order_id"),
                        "order_sn", o.getString("order_sn"), "order_type", "0", "order_type_name", "消费分红",
                        "dividend_amount", pay, "add_time", t, "round_id", round.getString("round_id")));
            }
        }
    }

    /** Newest first; rows of one time in the order they were written, the last first. */
    private static List<JSONObject> newestFirst(List<JSONObject> rows, String timeField) {
        List<JSONObject> list = new ArrayList<>(rows);
        Collections.reverse(list);
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(timeField)).reversed());
        return list;
    }

    // ---- balance and value card logs

    /** The user's total and its changes (the run-time log and the seeded history), 20 a page. */
    private Object log(Req r, String table, String history, String field) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> rows = new ArrayList<>(store.where(history, "user_id", user.getString("user_id")));
        for (JSONObject row : store.where(table, "user_id", user.getString("user_id"))) {
            if (row.getDoubleValue(field) != 0) { // a withdrawal paid out moves frozen money only
                rows.add(row);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : newestFirst(rows, "change_time")) {
            list.add(obj("user_id", user.getString("user_id"), field, Orders.text(row.getDoubleValue(field)),
                    "frozen_money", Orders.text(row.getDoubleValue("frozen_money")), "change_desc", row.getString("change_desc"),
                    "change_type", row.getString("change_type"), "change_time", row.getLongValue("change_time")));
        }
        Paged page = Paged.of(list, r.page(), r.perPage(20));
        return new Paged(obj("total", Orders.text(user.getDoubleValue(field)), "list", page.data), page.hasmore);
    }

    /** A balance change with its frozen part, written to the ledger. */
    private static void account(Store store, JSONObject user, double money, double frozen, String desc) {
        user.put("user_money", Orders.text(user.getDoubleValue("user_money") + money));
        user.put("frozen_money", Orders.text(user.getDoubleValue("frozen_money") + frozen));
        store.table("account_log").add(obj("user_id", user.getString("user_id"), "user_money", money, "frozen_money", frozen,
                "change_desc", desc, "change_type", 1, "change_time", store.now()));
    }

    // ---- withdrawals

    private Object withdrawView(Req r) throws Refused {
        JSONObject user = r.needUser();
        return obj("withdraw_info", obj("mobile_phone", user.getString("mobile_phone"),
                "min_withdraw_amount", wallet().getString("min_withdraw_amount"), "user_money", Orders.text(user.getDoubleValue("user_money")),
                "is_surplus_open", user.getIntValue("is_surplus_open"), "withdraw_fee_rate", wallet().getDoubleValue("withdraw_fee_rate"),
                "withdraw_fund_rate", wallet().getDoubleValue("withdraw_fund_rate")));
    }

    /** A withdrawal: needs the payment password on and right, at least the minimum, no more than the balance; held. */
    private Object withdraw(Req r) throws Refused {
        JSONObject user = r.needUser();
        if (user.getIntValue("is_surplus_open") != 1) {
            throw new Refused("请先开启支付密码");
        }
        double amount = Orders.money(r.doubleParam("amount", 0));
        String bank = r.need("payment", "请填写收款银行");
        String account = r.need("bank_account", "请填写收款账号");
        String name = r.need("bank_user_name", "请填写开户人姓名");
        Orders.checkPayPassword(user, true, r.param("payword"));
        double min = wallet().getDoubleValue("min_withdraw_amount");
        if (amount < min) {
            throw new Refused("提现金额不能低于最低提现额度" + Orders.text(min));
        }
        if (amount > user.getDoubleValue("user_money")) {
            throw new Refused("余额不足");
        }
        double fee = TeamApi.share(amount, String.valueOf(wallet().getDoubleValue("withdraw_fee_rate") / 100));
        double fund = TeamApi.share(amount, String.valueOf(wallet().getDoubleValue("withdraw_fund_rate") / 100));
        JSONObject w = store.insert(WITHDRAWALS, "id", obj("user_id", user.getString("user_id"),
                "amount", Orders.text(amount - fee), "apply_amount", Orders.text(amount), "fee_amount", Orders.text(fee),
                "fund_amount", Orders.text(fund), "payment", bank, "bank_account", account, "bank_user_name", name,
                "is_paid", 0, "status_name", "待打款", "cancelled", 0, "add_time", store.now(), "paid_time", ""));
        account(store, user, -amount, amount, "提现申请 " + w.getString("id"));
        r.msg = "提现申请已提交";
        return "";
    }

    private Object withdrawals(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject w : newestFirst(store.where(WITHDRAWALS, "user_id", user.getString("user_id")), "add_time")) {
            if (w.getIntValue("cancelled") == 0) {
                list.add(w);
            }
        }
        return Paged.of(list, r.page(), r.perPage(20));
    }

    private Object cancelWithdraw(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject w = store.find(WITHDRAWALS, "id", r.param("id"));
        if (w == null || !w.getString("user_id").equals(user.getString("user_id")) || w.getIntValue("cancelled") == 1) {
            throw new Refused("提现记录不存在");
        }
        if (w.getIntValue("is_paid") == 1) {
            throw new Refused("已打款的提现不能取消");
        }
        w.put("cancelled", 1);
        w.put("status_name", "已取消");
        account(store, user, w.getDoubleValue("apply_amount"), -w.getDoubleValue("apply_amount"), "取消提现 " + w.getString("id"));
        r.msg = "提现已取消";
        return "";
    }

    /** The payment service's word that an unpaid withdrawal reached the bank: the held amount leaves; a message. */
    static void paid(Store store, String id) {
        JSONObject w = store.find(WITHDRAWALS, "id", id);
        if (w == null || w.getIntValue("is_paid") == 1 || w.getIntValue("cancelled") == 1) {
            return;
        }
        JSONObject user = store.find("users", "user_id", w.getString("user_id"));
        w.put("is_paid", 1);
        w.put("status_name", "已打款");
        w.put("paid_time", String.valueOf(store.now()));
        account(store, user, 0, -w.getDoubleValue("apply_amount"), "提现打款 " + id);
        Messages.add(store, user.getString("user_id"), "提现到账", "您申请的提现 " + w.getString("apply_amount") + " 元已打款至 "
                + w.getString("payment") + " " + w.getString("bank_account") + "，到账 " + w.getString("amount") + " 元", "surplus", "");
    }

    // ---- coupons

    /** 已使用 (an order has it), 已过期, else 未使用: the texts the list compares. */
    private String couponState(JSONObject b) {
        return !b.getString("order_id").isEmpty() ? "已使用" : store.now() >= b.getLongValue("use_end_date") ? "已过期" : "未使用";
    }

    private static int rank(String state) {
        return state.equals("未使用") ? 0 : state.equals("已使用") ? 1 : 2;
    }

    /** Unused first (ending first on top), then used, then expired (latest first), 10 a page; num: unused ending soon. */
    private Object coupons(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        int soon = 0;
        for (JSONObject b : store.where("bonus", "user_id", user.getString("user_id"))) {
            String state = couponState(b);
            if (state.equals("未使用") && b.getLongValue("use_end_date") - store.now() <= wallet().getIntValue("bonus_expiring_days") * 86400L) {
                soon++;
            }
            list.add(obj("bonus_id", b.getString("bonus_id"), "user_id", b.getString("user_id"), "type_name", b.getString("type_name"),
                    "order_id", b.getString("order_id"), "is_use", state, "type_money", Orders.text(b.getDoubleValue("type_money")),
                    "min_goods_amount", Orders.text(b.getDoubleValue("min_goods_amount")), "supplier_id", b.getString("supplier_id"),
                    "supplier_name", "0".equals(b.getString("supplier_id")) ? "全场通用" : Orders.shopName(store, b.getString("supplier_id")),
                    "use_start_date", b.getLongValue("use_start_date"), "use_end_date", b.getLongValue("use_end_date")));
        }
        list.sort(Comparator.comparingInt((JSONObject b) -> rank(b.getString("is_use")))
                .thenComparingLong(b -> rank(b.getString("is_use")) == 0 ? b.getLongValue("use_end_date") : -b.getLongValue("use_end_date")));
        Paged page = Paged.of(list, r.page(), r.perPage(10));
        return new Paged(obj("num", obj("num", soon), "list", page.data), page.hasmore);
    }

    // ---- dividends

    /** The dividends paid to the user, newest first, with what they come to. */
    private Object dividendLog(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> rows = store.where(TeamApi.DIVIDENDS, "user_id", user.getString("user_id"));
        double paid = 0;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : newestFirst(rows, "add_time")) {
            paid += d.getDoubleValue("dividend_amount");
            JSONObject row = (JSONObject) d.clone();
            row.put("dividend_amount", Orders.text(d.getDoubleValue("dividend_amount")));
            list.add(row);
        }
        double due = 0;
        for (JSONObject o : TeamApi.paidOrders(store)) {
            due += o.getString("user_id").equals(user.getString("user_id")) ? entitlement(o) : 0;
        }
        Paged page = Paged.of(list, r.page(), r.perPage(20));
        return new Paged(obj("already_dividend", Orders.money(paid), "dividend_amount", Orders.money(due), "dividend_lit", page.data),
                page.hasmore);
    }

    /** The user's paid orders that earn dividends: each one's entitlement and what it has paid so far, newest first. */
    private Object dividendSources(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : TeamApi.paidOrders(store)) {
            double due = entitlement(o);
            if (o.getString("user_id").equals(user.getString("user_id")) && due > 0) {
                list.add(obj("order_id", o.getString("order_id"), "order_sn", o.getString("order_sn"), "add_time", o.getLongValue("pay_time"),
                        "order_amount", Orders.text(TeamApi.amount(o)), "user_dividend_amount", Orders.text(due),
                        "user_already_dividend", Orders.text(dividendPaid(o.getString("order_id")))));
            }
        }
        return Paged.of(newestFirst(list, "add_time"), r.page(), r.perPage(20));
    }

    // ---- messages

    /** A message as the list and the detail read it: message_open is whether it was read. */
    private JSONObject messageItem(JSONObject m) {
        return obj("message_id", m.getString("message_id"), "to_member_id", m.getString("user_id"),
                "message_title", m.getString("message_title"), "message_type_name", m.getString("message_title"),
                "message_body", m.getString("message_body"), "message_time", m.getLongValue("message_update_time"),
                "message_open", m.getIntValue("is_read"), "redirect_type", m.getString("redirect_type") == null ? "" : m.getString("redirect_type"),
                "redirect_value", "url".equals(m.getString("redirect_type")) ? store.abs(m.getString("redirect_value")) : m.getString("redirect_value"));
    }

    private Object messages(Req r) throws Refused {
        JSONObject user = r.needUser();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : newestFirst(store.where("messages", "user_id", user.getString("user_id")), "message_update_time")) {
            list.add(messageItem(m));
        }
        Paged page = Paged.of(list, r.page(), r.perPage(8));
        return new Paged(obj("sys_message_list", page.data), page.hasmore);
    }

    private JSONObject own(Req r) throws Refused {
        JSONObject user = r.needUser();
        JSONObject m = store.find("messages", "message_id", r.param("message_id"));
        if (m == null || !m.getString("user_id").equals(user.getString("user_id"))) {
            throw new Refused("消息不存在");
        }
        return m;
    }

    /** Reading a message marks it read. */
    private Object message(Req r) throws Refused {
        JSONObject m = own(r);
        m.put("is_read", 1);
        return obj("sys_message_info", messageItem(m));
    }

    private Object deleteMessage(Req r) throws Refused {
        store.table("messages").remove(own(r));
        r.msg = "删除成功";
        return "";
    }
}
