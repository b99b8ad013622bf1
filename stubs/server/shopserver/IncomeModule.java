// Stands in for the Income and MyIncome modules of the shop's server API: the withdrawal password, the bank accounts
// (personal and company), withdrawals to them, and the income overview and records, all computed from the income
// records of the data file named income=FILE (see load) and the withdrawals the app makes.
package shopserver;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import shopserver.ShopServer.Fail;

class IncomeModule implements ShopServer.Module {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final double MINIMUM = 2;

    /** The data file: the region tree getareas answers, and the shops' income records (see the README). */
    static class Data {
        List<Object> areas = new ArrayList<>();
        List<Map<String, Object>> records = new ArrayList<>();
    }

    record Account(String card, String user, String bank, String branch, String area, String town) {
    }

    record Withdrawal(String id, double money, LocalDateTime time, Account to) {
    }

    /** A shop's bank accounts, the one set last, and its withdrawals, oldest first. */
    static class Wallet {
        Account personal, company, last;
        final List<Withdrawal> withdrawals = new ArrayList<>();
    }

    private final Store st = ShopServer.STORE;
    private Data data = new Data();
    private final Map<Store.Shop, Wallet> wallets = new HashMap<>();
    private int lastWithdrawal;

    IncomeModule() {
        ShopServer.LOADERS.put("income", this::load);
    }

    /** Reads the data file; each record gets its id, its place in the list from 1. */
    private void load(String file) {
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(in, Data.class);
        } catch (IOException e) {
            throw new IllegalArgumentException("can't read " + file, e);
        }
        for (int i = 0; i < data.records.size(); i++) {
            data.records.get(i).put("record_id", String.valueOf(i + 1));
        }
    }

    @Override
    public Map<String, Object> call(String action, Req r) {
        switch (action) {
            case "setbankpasswd": {
                Store.Shop shop = r.shop();
                if (shop.bankPass != null) {
                    throw new Fail("提现密码已设置");
                }
                shop.bankPass = required(r, "bank_pass", "请输入密码");
                return ShopServer.ok("设置成功", null);
            }
            case "updatebankpasswd": {
                Store.Shop shop = r.shop();
                if (shop.bankPass == null || !shop.bankPass.equals(r.get("bank_pass1"))) {
                    throw new Fail("原提现密码错误");
                }
                if (!Objects.equals(r.get("bank_pass2"), r.get("bank_pass3"))) {
                    throw new Fail("两次密码输入不同");
                }
                shop.bankPass = required(r, "bank_pass2", "请输入新密码");
                return ShopServer.ok("修改成功", null);
            }
            case "findbankpasswd": {
                Store.Shop shop = st.shops.get(r.get("shop_phone"));
                if (shop == null) {
                    throw new Fail("该账户不存在");
                }
                Map<String, Object> step1 = ShopModule.codeStep(r, "findBankPasswd");
                if (step1 != null) {
                    return step1;
                }
                shop.bankPass = required(r, "shop_pass", "请输入密码");
                return ShopServer.ok("设置成功", null);
            }
            case "issetbankaccount":
                return ShopServer.ok("", Map.of("is_wdps", wallet(r.shop()).personal == null ? 0 : 1));
            case "issetcompanyaccount":
                return ShopServer.ok("", Map.of("is_wdps", wallet(r.shop()).company == null ? 0 : 1));
            case "setaccount":
            case "setcompanyaccount": {
                Store.Shop shop = r.shop();
                checkBankPass(shop, r.get("data[bank_pass]"));
                Account account = new Account(required(r, "data[bank_card]", "请输入正确的银行卡号"),
                        required(r, "data[bank_user]", "请输入开户人姓名"), required(r, "data[bank]", "请输入开户银行"),
                        required(r, "data[bank_name]", "请输入所属支行"), required(r, "data[bank_area]", "请选择开户行所在地"),
                        r.get("data[bank_town]", ""));
                Wallet w = wallet(shop);
                if (action.equals("setaccount")) {
                    w.personal = account;
                } else {
                    w.company = account;
                }
                w.last = account;
                return ShopServer.ok("保存成功", null);
            }
            case "myincomepage":
                return ShopServer.ok("", page(r.shop()));
            case "getbankwithdrawal":
                return ShopServer.ok("查询成功", Map.of("totalWithdrawal", money(withdrawable(r.shop()))));
            case "getshopbankinfo": {
                Store.Shop shop = r.shop();
                Account a = wallet(shop).last;
                if (a == null) {
                    throw new Fail("请先设置提现账户");
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("totalWithdrawal", money(withdrawable(shop)));
                info.put("bank", a.bank());
                info.put("bankUser", a.user());
                info.put("bankCard", a.card());
                return ShopServer.ok("查询成功", info);
            }
            case "bankwithdrawal":
                return withdraw(r);
            case "getbankwithdrawallist":
                return withdrawals(r);
            case "getbankwithdrawaldetail": {
                Withdrawal w = withdrawal(r.shop(), r.get("bankAccountId"));
                Map<String, Object> detail = new LinkedHashMap<>();
                detail.put("money", money(w.money()));
                detail.put("receiveName", w.to().user());
                detail.put("bankName", w.to().bank() + " " + w.to().branch());
                detail.put("time", w.time().format(TIME));
                return ShopServer.ok("", detail);
            }
            case "bankinoutlist":
                return records(r);
            case "bankinoutdetail": {
                Map<String, Object> record = record(r.shop(), r.get("bankAccountId"));
                Map<String, Object> detail = new LinkedHashMap<>(record);
                detail.put("money", money(amount(record)));
                detail.put("goods_url", record.get("itemPortrait"));
                detail.put("orderId", record.get("order_id"));
                detail.put("bankAccountTime", record.get("time"));
                return ShopServer.ok("", detail);
            }
            case "getareas":
                return ShopServer.ok("", data.areas);
            default:
                return null;
        }
    }

    private Wallet wallet(Store.Shop shop) {
        return wallets.computeIfAbsent(shop, s -> new Wallet());
    }

    /** Income less refunds, in total, withdrawable (settled, less what was withdrawn) and waiting to settle. */
    private Map<String, Object> page(Store.Shop shop) {
        double[] sums = sums(shop);
        Wallet w = wallet(shop);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("bank_type", w.last == null ? "" : w.last == w.company ? "1" : "0");
        page.put("totalIncome", money(sums[0]));
        page.put("totalWithdrawal", money(sums[2]));
        page.put("withdrawal", money(sums[0] - sums[1] - sums[2]));
        page.put("waitWithdrawal", money(sums[1]));
        // Nobody reviews withdrawals here, so every one is still being paid out.
        page.put("totalOutcome1", money(sums[2]));
        return page;
    }

    /** The shop's income, the part of it not settled yet, and what it withdrew. */
    private double[] sums(Store.Shop shop) {
        double[] sums = new double[3];
        for (Map<String, Object> record : records(shop)) {
            sums[0] += signed(record);
            if (!Boolean.TRUE.equals(record.get("settled"))) {
                sums[1] += signed(record);
            }
        }
        for (Withdrawal w : wallet(shop).withdrawals) {
            sums[2] += w.money();
        }
        return sums;
    }

    private double withdrawable(Store.Shop shop) {
        double[] sums = sums(shop);
        return sums[0] - sums[1] - sums[2];
    }

    private Map<String, Object> withdraw(Req r) {
        Store.Shop shop = r.shop();
        checkBankPass(shop, r.get("bankPass"));
        double money;
        try {
            money = Double.parseDouble(r.get("money", ""));
        } catch (NumberFormatException e) {
            throw new Fail("请输入正确的提现金额");
        }
        if (money < MINIMUM) {
            throw new Fail("提现金额不能少于2元");
        }
        if (money > withdrawable(shop) + 0.001) {
            throw new Fail("可提现金额不足");
        }
        Wallet w = wallet(shop);
        Account to = null;
        for (Account a : new Account[] {w.personal, w.company}) {
            if (a != null && a.card().equals(r.get("bankCard"))) {
                to = a;
            }
        }
        if (to == null) {
            throw new Fail("提现账户不存在");
        }
        w.withdrawals.add(new Withdrawal(String.valueOf(++lastWithdrawal), money, LocalDateTime.now(), to));
        return ShopServer.ok("提现申请已提交", null);
    }

    /** The withdrawals between startTime and endTime (yyyy-MM-dd, both days included), newest first. */
    private Map<String, Object> withdrawals(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        double total = 0;
        for (Withdrawal w : wallet(r.shop()).withdrawals) {
            if (within(w.time(), r)) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", w.id());
                row.put("money", money(w.money()));
                row.put("time", w.time().format(TIME));
                rows.add(0, row);
                total += w.money();
            }
        }
        if (rows.isEmpty()) {
            throw new Fail("暂无提现记录");
        }
        rows.get(0).put("total_money", money(total));
        return ShopServer.ok("", rows);
    }

    /** Income records and withdrawals, newest first, by time (as withdrawals) and order number if given. */
    private Map<String, Object> records(Req r) {
        Store.Shop shop = r.shop();
        String orderId = r.get("orderId", "");
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, Object> record : records(shop)) {
            LocalDateTime time = LocalDateTime.parse((String) record.get("time"), TIME);
            if (within(time, r) && (orderId.isEmpty() || orderId.equals(record.get("order_id")))) {
                rows.add(new Object[] {time, row(record.get("record_id"), "收入", record.get("itemPortrait"),
                        record.get("order_id"), record.get("itemName"), money(amount(record)), record.get("busi_type"),
                        time)});
            }
        }
        for (Withdrawal w : wallet(shop).withdrawals) {
            if (within(w.time(), r) && orderId.isEmpty()) {
                rows.add(new Object[] {w.time(), row(w.id(), "提现", "", "", "提现到" + w.to().bank(),
                        money(w.money()), "", w.time())});
            }
        }
        rows.sort((a, b) -> ((LocalDateTime) b[0]).compareTo((LocalDateTime) a[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] row : rows) {
            list.add(row[1]);
        }
        if (list.isEmpty()) {
            throw new Fail("暂无记录");
        }
        return ShopServer.ok("", list);
    }

    private static Map<String, Object> row(Object id, Object type, Object portrait, Object orderId, Object name,
            String money, Object busiType, LocalDateTime time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("record_id", id);
        row.put("inOutType", type);
        row.put("itemPortrait", portrait);
        row.put("order_id", orderId);
        row.put("itemName", name);
        row.put("money", money);
        row.put("busi_type", busiType);
        row.put("createTime", String.valueOf(time.atZone(ZoneId.systemDefault()).toEpochSecond()));
        return row;
    }

    private List<Map<String, Object>> records(Store.Shop shop) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> record : data.records) {
            if (shop.phone.equals(record.get("shop_phone"))) {
                mine.add(record);
            }
        }
        return mine;
    }

    private Map<String, Object> record(Store.Shop shop, String id) {
        for (Map<String, Object> record : records(shop)) {
            if (record.get("record_id").equals(id)) {
                return record;
            }
        }
        throw new Fail("记录不存在");
    }

    private Withdrawal withdrawal(Store.Shop shop, String id) {
        for (Withdrawal w : wallet(shop).withdrawals) {
            if (w.id().equals(id)) {
                return w;
            }
        }
        throw new Fail("记录不存在");
    }

    private static boolean within(LocalDateTime time, Req r) {
        String from = r.get("startTime", ""), to = r.get("endTime", "");
        LocalDate day = time.toLocalDate();
        return (from.isEmpty() || !day.isBefore(LocalDate.parse(from)))
                && (to.isEmpty() || !day.isAfter(LocalDate.parse(to)));
    }

    private static double amount(Map<String, Object> record) {
        return Double.parseDouble(String.valueOf(record.get("money")));
    }

    /** A refund (busi_type "3") takes its money back off the income. */
    private static double signed(Map<String, Object> record) {
        return "3".equals(record.get("busi_type")) ? -amount(record) : amount(record);
    }

    private static void checkBankPass(Store.Shop shop, String pass) {
        if (shop.bankPass == null) {
            throw new Fail("请先设置提现密码");
        }
        if (!shop.bankPass.equals(pass)) {
            throw new Fail("提现密码错误");
        }
    }

    private static String required(Req r, String name, String otherwise) {
        String value = r.get(name);
        if (value == null || value.isEmpty()) {
            throw new Fail(otherwise);
        }
        return value;
    }

    private static String money(double money) {
        return String.format(Locale.ROOT, "%.2f", money);
    }
}
