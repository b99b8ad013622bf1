/*
 * Runs the agent-purchasing screens as a fresh shop: searching published supplier goods, applying
 * to distribute them, cancelling and reapplying, listing the shop's suppliers and setting contact
 * details. Each test builds its own supplier and distributor through SupplyJobsTest's helpers,
 * then drives the UI with device.play. Server-side effects are checked through direct API posts.
 */
package com.v2.ui;

import static com.example.utils.ShopAccountTest.post;
import static com.v2.ui.SupplyJobsTest.RETAIL;
import static com.v2.ui.SupplyJobsTest.SUPPLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.mystore.AccountJobsTest;
import com.example.mystore.GzwSetDetailsActivity;
import com.example.mystore.GzwShowDetailsActivity;
import com.example.mystore.IncomeJobsTest;
import com.example.utils.ShopAccountTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * Agent purchasing: a new shop distributes goods that the suppliers of src/test/resources/server (approved in
 * supply.json, with goods in items.json) publish, played on the device stand-in against the shop server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributionJobsTest {
    /**
     * The device's printed output is thrown into an unread buffer.
     */
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so every API post below has a server to reach.
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void searchesAndAppliesForSuppliersGoodsWhichTheSupplierThenApproves() throws Exception {
        // The supplier must publish before the shop searches, or the search finds nothing to show.
        String supplier = SupplyJobsTest.supplier("13700000008");
        SupplyJobsTest.publish(supplier);
        String token = logIn();
        device.play("tap 代理进货");
        device.play("type mydis_keyword 没有这种商品");
        device.play("tap mydis_but");
        assertEquals("没有找到与之匹配的商品！", text("tv_empty_text"));
        device.play("type mydis_keyword 青瓷");
        device.play("tap mydis_but");
        assertEquals("青瓷茶杯", text("sup_item_name#1"));
        assertEquals("60.0", text("sup_purchase#1"));
        device.play("tap sup_item_but2#1");
        assertEquals("取消分销", text("sup_item_but2#1"));
        // The newest application is read back from the supplier's side to get its id and status.
        JSONObject application = post(SUPPLY + "retailApplyList", "token", supplier).getJSONObject("data")
                .getJSONArray("retailList").getJSONObject(0);
        assertEquals("申请中", application.getString("status"));
        // Applying alone adds nothing to the shop's warehouse; only the supplier's dealRetailApply
        // with status 2 does, which takes the count from 0 to 1.
        assertEquals(0, SupplyJobsTest.distributed(token));
        post(SUPPLY + "dealRetailApply", "token", supplier, "contractId", application.getString("id"), "status", "2");
        assertEquals(1, SupplyJobsTest.distributed(token));

        // Multi-select, switched to the cancelling mode, on row 1 withdraws the distribution: the
        // button reverts and the warehouse count drops back to 0.
        device.play("tap 多选");
        device.play("tap 切换");
        device.play("tap sup_item_name#1");
        device.play("tap tv_submit");
        assertEquals("申请分销", text("sup_item_but2#1"));
        assertEquals(0, SupplyJobsTest.distributed(token));
        device.play("tap 多选");
        device.play("tap tv_check_all");
        // Select-all with submit reapplies, and the count returns to 1 with no second approval
        // call from the supplier.
        device.play("tap tv_submit");
        assertEquals("取消分销", text("sup_item_but2#1"));
        assertEquals(1, SupplyJobsTest.distributed(token));
    }

    @Test
    public void listsMySuppliersAndOpensASuppliersShop() throws Exception {
        String supplier = SupplyJobsTest.supplier("13700000009");
        // Gives the supplier a shop nickname so the supplier list has a known name to show.
        post("http://api.example/weshop/index.php?g=AppInterface&m=Shop&a=updateShopInfo", "token", supplier,
                "data[shop_nickname]", "景德镇瓷坊");
        String id = SupplyJobsTest.publish(supplier);
        String token = logIn();
        // The application is made through the API rather than the UI; the list then shows it as
        // pending.
        assertEquals(1, post(RETAIL + "retailItem", "token", token, "data", id).getInt("result"));
        device.play("tap 代理进货");
        device.play("tap 我的供应商");
        assertEquals("景德镇瓷坊", text("pro_item_name#1"));
        assertEquals("申请中", text("pro_item_status#1"));
        device.play("tap enter_into_shop#1");
        assertEquals(WebActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("page: 白瓷盘 ¥99.00"));
    }

    @Test
    public void setsTheContactInfoWhenNoneIsOnFileAndShowsItOtherwise() throws Exception {
        // The returned token is not needed here; only the logged-in session is.
        logIn();
        device.play("tap 代理进货");
        device.play("tap more_set_btn");
        assertEquals(GzwSetDetailsActivity.class, device.current().getClass());
        // A five-digit phone is refused with a format toast, so the form stays open for the
        // corrected number.
        device.play("type set_phone 12345");
        device.play("type set_qq 10001");
        device.play("tap set_tijiao");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        device.play("type set_phone 13912345678");
        device.play("tap set_tijiao");
        assertEquals(DistributionPersonActivity.class, device.current().getClass());
        // With contact info now on file, the same button opens the read-only details screen
        // instead of the form.
        device.play("tap more_set_btn");
        assertEquals(GzwShowDetailsActivity.class, device.current().getClass());
        assertEquals("13912345678", text("show_phone"));
        assertEquals("10001", text("show_qq"));
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    /** Registers a new shop and logs in with it on the device; answers its token. */
    private String logIn() throws Exception {
        // Registers a new phone each time, so tests never share a shop.
        String phone = ShopAccountTest.newPhone();
        String token = ShopAccountTest.register(phone, "secret1");
        AccountJobsTest.logIn(device, phone, "以后再说");
        return token;
    }

    /**
     * Throws ClassCastException if the view found is not a TextView.
     */
    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }
}
