/*
 * Covers becoming a supplier and the supplier's console: applying with licences, publishing goods,
 * handling distributor applications, auto-approve and distributor groups. Tests mix UI steps
 * played on the device with direct posts to the supply and retail actions, and the two base URLs
 * are appended with an action name. The static helpers build accounts in order: supplier()
 * approves a shop, publish() offers its first product, distributor() makes a new shop apply for
 * it, and distributed() counts what a shop holds. DistributionJobsTest reuses these helpers.
 */
package com.v2.ui;

import static com.example.utils.ShopAccountTest.API;
import static com.example.utils.ShopAccountTest.post;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.example.mystore.AccountJobsTest;
import com.example.mystore.FXSGroupActivity;
import com.example.mystore.MainActivity;
import com.example.mystore.ResetFXSActivity;
import com.example.utils.ShopAccountTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * Applying to become a supplier and the supplier's console, played on the device stand-in against the shop server
 * stand-in, which takes the administrator's decisions from src/test/resources/server/supply.json and the suppliers'
 * goods (shops 1370000000N) from items.json; distributors are new shops that apply through the Retail route.
 */
@RunWith(RobolectricTestRunner.class)
public class SupplyJobsTest {
    /**
     * Both end in "a=", so an action name such as supplyItemList is simply appended.
     */
    public static final String SUPPLY = "http://api.example/weshop/index.php?g=AppInterface&m=supply&a=";
    public static final String RETAIL = "http://api.example/weshop/index.php?g=AppInterface&m=retail&a=";
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void appliesWithLicencesThenWaitsForTheAdministrator() throws Exception {
        String phone = ShopAccountTest.newPhone();
        ShopAccountTest.register(phone, "secret1");
        logIn(phone);
        device.play("tap 申请授权");
        // Submitting without a picture is refused first; with a licence photo but only the company
        // name, the form still reports a missing field.
        device.play("tap sup_but");
        assertEquals("请至少选择一张图片!", ShadowToast.getTextOfLatestToast());
        device.play("tap add");
        device.play("button 拍照");
        device.play("photo " + licence());
        device.play("type sup_enterprise 甲供应链有限公司");
        device.play("tap sup_but");
        assertEquals("您可能忘记输入某一项", ShadowToast.getTextOfLatestToast());
        device.play("type sup_code M1001");
        device.play("type sup_superior M0001");
        device.play("type sup_weixin jia_gyl");
        device.play("type sup_team 华东");
        device.play("tap sup_level");
        // The level is chosen from a dialog, tapped by its button label.
        device.play("button 总代理");
        device.play("tap sup_but");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Once applied, the entry no longer opens the form; it shows the pending toast and stays
        // on MainActivity.
        device.play("tap 申请授权");
        assertEquals(MainActivity.class, device.current().getClass());
        assertEquals("您已提交申请供应商资料，审核中···", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedApplicationOpensTheFormWithTheAdministratorsReason() throws Exception {
        // supply.json refuses this shop, so opening the entry shows the form again with the
        // administrator's reason as a toast.
        apply(ShopAccountTest.register("13700000002", "secret1"));
        logIn("13700000002");
        device.play("tap 申请授权");
        assertEquals(RequestBossActivity.class, device.current().getClass());
        assertEquals("营业执照照片不清晰，请重新上传", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anApprovedSupplierPublishesItsGoodsOneOrSeveralAtATime() throws Exception {
        String token = supplier("13700000003");
        logIn("13700000003");
        device.play("tap 申请授权");
        // An approved supplier opens its goods console instead of the form.
        assertEquals(ImBossActivity.class, device.current().getClass());
        assertEquals("羊毛围巾", text("tv_goods_name#1"));
        device.play("tap goods_release#1");
        assertEquals("已发布", text("tv_goods3#1"));
        device.play("tap 多选");
        // Submitting multi-select with nothing chosen is refused; choosing row 2 then publishes
        // it.
        device.play("tap tv_submit");
        assertEquals("请至少选中一样商品", ShadowToast.getTextOfLatestToast());
        device.play("tap tv_goods_name#2");
        device.play("tap tv_submit");
        assertEquals("已发布", text("tv_goods3#2"));
        device.play("tap 多选");
        // Switching modes makes the next submit unpublish, so row 1 goes back to unpublished.
        device.play("tap 切换");
        device.play("tap tv_goods_name#1");
        device.play("tap tv_submit");
        assertEquals("未发布", text("tv_goods3#1"));
        JSONArray goods = post(SUPPLY + "supplyItemList", "token", token).getJSONObject("data").getJSONArray("itemList");
        // The API agrees with the screen: itemType 0 for the unpublished first product and 1 for
        // the published second.
        assertEquals(0, goods.getJSONObject(0).getInt("itemType"));
        assertEquals(1, goods.getJSONObject(1).getInt("itemType"));
    }

    @Test
    public void theSupplierApprovesRefusesCancelsAndRestoresApplications() throws Exception {
        String id = publish(supplier("13700000004"));
        // The second applicant is shown in row 1, as the approval of row 1 gives second one
        // distributed product.
        String first = distributor(id), second = distributor(id);
        logIn("13700000004");
        device.play("tap 申请授权");
        device.play("tap 分销商申请");
        assertEquals("申请中", text("dis_item_state#1"));
        device.play("tap blue_ty#1");
        assertEquals("审批通过", text("dis_item_state#1"));
        assertEquals(1, distributed(second));
        // red_ju#1 refuses the first applicant, who sits in row 2, leaving first with nothing.
        device.play("tap red_ju#1");
        assertEquals("未审批通过", text("dis_item_state#2"));
        assertEquals(0, distributed(first));
        // Cancelling row 1's approval drops second to 0; restoring row 2 gives first its product
        // back.
        device.play("tap red_qx#1");
        assertEquals("未审批通过", text("dis_item_state#1"));
        assertEquals(0, distributed(second));
        device.play("tap blue_hf#2");
        assertEquals("审批通过", text("dis_item_state#2"));
        assertEquals(1, distributed(first));
    }

    @Test
    public void withAutoApproveOnNewApplicationsAreApprovedAtOnce() throws Exception {
        String id = publish(supplier("13700000005"));
        logIn("13700000005");
        device.play("tap 申请授权");
        device.play("tap more_set_btn");
        // Auto-approve must be on before the distributor applies, which is why distributor(id)
        // runs only after returning from settings.
        device.play("tap sup_set_but");
        assertEquals("已开启自动审核", ShadowToast.getTextOfLatestToast());
        device.play("back");
        String retail = distributor(id);
        device.play("tap 分销商申请");
        assertEquals("审批通过", text("dis_item_state#1"));
        assertEquals(1, distributed(retail));
    }

    @Test
    public void theSupplierGroupsItsDistributors() throws Exception {
        String token = supplier("13700000006");
        distributor(publish(token));
        // The supplier approves the single application by contract id with status 2, so a
        // distributor exists to move between groups.
        String contract = String.valueOf(post(SUPPLY + "retailApplyList", "token", token).getJSONObject("data")
                .getJSONArray("retailList").getJSONObject(0).getInt("id"));
        assertEquals(1, post(SUPPLY + "dealRetailApply", "token", token, "contractId", contract, "status", "2")
                .getInt("result"));
        logIn("13700000006");
        device.play("tap 申请授权");
        device.play("tap 分销商管理");
        for (String name : new String[] {"默认分组", "VIP"}) {
            device.play("tap 添加分组");
            device.play("type name " + name);
            device.play("button 确定");
            assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
        }
        device.play("tap 编辑分组");
        assertEquals(FXSGroupActivity.class, device.current().getClass());
        device.play("tap del#1");
        // The default group can't be deleted, and later a group that still has a member can't be
        // deleted either.
        assertEquals("默认分组不能删除!", ShadowToast.getTextOfLatestToast());
        device.play("tap edit#2");
        device.play("type name 金牌");
        device.play("button 确定");
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        device.play("item 1");
        assertEquals(ResetFXSActivity.class, device.current().getClass());
        device.play("tap phone");
        device.play("tap 移动到分组");
        device.play("tap 金牌");
        device.play("button 确定");
        assertEquals("移动成功!", ShadowToast.getTextOfLatestToast());
        JSONArray groups = post(SUPPLY + "retailGroup", "token", token).getJSONArray("data");
        // After the move the API lists the renamed group at index 1 with one distributor and the
        // group at index 0 empty.
        assertEquals("金牌", groups.getJSONObject(1).getString("name"));
        assertEquals(1, groups.getJSONObject(1).getJSONArray("retail").length());
        assertEquals(0, groups.getJSONObject(0).getJSONArray("retail").length());
        device.play("back");
        device.play("tap del#2");
        assertEquals("非空分组不能删除!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyApprovedSuppliersKeepAConsoleAndOnlyPublishedGoodsCanBeAskedFor() throws Exception {
        String token = ShopAccountTest.register(ShopAccountTest.newPhone(), "secret1");
        // These checks run only through the API: a shop that is not a supplier has no console, a
        // second application is refused and stays pending, and publishing needs approval.
        assertEquals("您还不是供应商", post(SUPPLY + "supplyItemList", "token", token).getString("msg"));
        apply(token);
        assertEquals("您已提交过申请", post(SUPPLY + "applyForSupply", "token", token, "name", "乙公司").getString("msg"));
        assertEquals("审核中", post(SUPPLY + "checkSupply", "token", token).getJSONObject("data").getString("status"));
        assertEquals("您还不是供应商", post(SUPPLY + "setSupplyItem", "token", token, "data", "1").getString("msg"));

        String supplier = supplier("13700000007");
        // Product id 1 is not this supplier's, so publishing it fails.
        assertEquals("商品不存在", post(SUPPLY + "setSupplyItem", "token", supplier, "data", "1").getString("msg"));
        String id = post(SUPPLY + "supplyItemList", "token", supplier).getJSONObject("data").getJSONArray("itemList")
                .getJSONObject(0).getString("id");
        // The supplier's first product has not been published, so applying to distribute it fails.
        assertEquals("商品不存在或未发布", post(RETAIL + "retailItem", "token", token, "data", id).getString("msg"));
        assertEquals("申请不存在", post(SUPPLY + "dealRetailApply", "token", supplier, "contractId", "0", "status", "2")
                .getString("msg"));
    }

    private void logIn(String phone) {
        AccountJobsTest.logIn(device, phone, "以后再说");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    public static File licence() throws Exception {
        // Removed when the JVM exits; the 60×40 PNG is all black.
        File file = File.createTempFile("licence", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    public static void apply(String token) throws Exception {
        // Level 1 is sent with the company name; any result other than 1 fails the calling test.
        assertEquals(1, post(SUPPLY + "applyForSupply", "token", token, "name", "甲供应链有限公司", "level", "1")
                .getInt("result"));
    }

    /**
     * A supplier shop of items.json, which has no password yet: sets secret1 by SMS, applies and checks its status,
     * which takes the administrator's approval; answers its token.
     */
    static String supplier(String phone) throws Exception {
        String shop = "http://shop.example/weshop/index.php?g=AppInterface&m=Shop&a=findPasswd";
        // Requests an SMS code, proves it on the first findPasswd step, sets secret1 on the
        // second, then logs in for the token.
        post(API + "sendSms", "phone", phone, "submit", "1");
        post(shop, "shop_phone", phone, "code", ShopServerProcess.smsCode(phone), "submit", "1");
        post(shop, "shop_phone", phone, "shop_pass", "secret1", "submit2", "1");
        String token = post(API + "login", "data[shop_phone]", phone, "data[shop_pass]", "secret1", "submit", "1")
                .getJSONObject("data").getString("token");
        apply(token);
        // The status must already read approved right after applying, as supply.json decides it
        // for these shops.
        assertEquals("审核通过", post(SUPPLY + "checkSupply", "token", token).getJSONObject("data").getString("status"));
        return token;
    }

    /** Publishes the supplier's first product for distribution; answers its id. */
    public static String publish(String supplier) throws Exception {
        // The first product of the supplier's own list is the one published.
        String id = post(SUPPLY + "supplyItemList", "token", supplier).getJSONObject("data").getJSONArray("itemList")
                .getJSONObject(0).getString("id");
        assertEquals(1, post(SUPPLY + "setSupplyItem", "token", supplier, "data", id).getInt("result"));
        return id;
    }

    /** A new shop that applies to distribute the product; answers its token. */
    static String distributor(String id) throws Exception {
        String token = ShopAccountTest.register(ShopAccountTest.newPhone(), "secret1");
        // Each call registers a new phone, so every distributor is a separate shop.
        assertEquals(1, post(RETAIL + "retailItem", "token", token, "data", id).getInt("result"));
        return token;
    }

    /** How many distributed goods the shop holds in its warehouse. */
    static int distributed(String token) throws Exception {
        // Status 2 selects the warehouse list, and only entries with isSupply true are counted.
        // For example, three goods of which one is supplied give 1.
        JSONArray goods = post("http://api.example/weshop/index.php?g=AppInterface&m=item&a=itemList", "token", token,
                "status", "2").getJSONObject("data").getJSONArray("itemList");
        int count = 0;
        for (int i = 0; i < goods.length(); i++) {
            count += goods.getJSONObject(i).getBoolean("isSupply") ? 1 : 0;
        }
        return count;
    }
}
