/*
 * Plays the supplier console, the group and application screens and the older supply application
 * form, each opened by a "start" command naming the activity class and title. Most tests first
 * make a shop on the server with ShopAccountTest; logInSupplier also has it approved as a supplier
 * before logging the device in. Items and retail applications are posted straight to the server,
 * using the token the app saved in the "shared" preferences after login. The "wait 500" steps give
 * server answers time to reach the screen before the next check.
 */
package com.example.mystore;

import static com.v2.ui.SupplyJobsTest.RETAIL;
import static com.v2.ui.SupplyJobsTest.SUPPLY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.testpic.RuntBimp;
import com.example.utils.ShopAccountTest;
import com.v2.ui.ImBossActivity;
import com.v2.ui.SupplyJobsTest;

import device.Device;
import shopserver.ShopServerProcess;

/** The older supplier screens, started by class name on the device as `am start` does. */
@RunWith(RobolectricTestRunner.class)
public class SupplierScreensJobsTest {
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));
    /**
     * Read after each login for the token the app saved; getString falls back to "" when none is
     * stored.
     */
    private final SharedPreferences shared = RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0);

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Test
    public void consoleAddsAGroupPublishesAProductWithItsGroupPricesAndCancels() throws Exception {
        logInSupplier("13700000010");
        // The item is added before the console opens, so it is listed, still unpublished.
        OlderScreensJobsTest.addItem(shared.getString("token", ""), "帆布包", "88", true);
        device.play("start com.example.mystore.woshibossActivity title=我是老板");
        device.play("wait 500");
        assertEquals("未发布", text("goods_tv4"));
        // A group is created first; the release form then shows it as the item's group.
        device.play("tap apply_but3");
        device.play("tap add_layout");
        device.play("type name 默认分组");
        device.play("tap qd_layout");
        device.play("wait 500");
        assertEquals("添加成功!", ShadowToast.getTextOfLatestToast());
        device.play("tap apply_but1");
        device.play("wait 500");
        device.play("tap goods_release");
        assertEquals(ReleaseGoodsActivity.class, device.current().getClass());
        assertEquals("默认分组", text("groupName"));
        // Only the purchase price is filled, so submit is refused as incomplete.
        device.play("type goods_price 90");
        device.play("tap submit");
        assertEquals("请检查您的输入是否完整!", ShadowToast.getTextOfLatestToast());
        device.play("type min_price 95");
        device.play("type max_price 120");
        device.play("type goods_sug_price 100");
        device.play("tap submit");
        // With the other prices set, a goods_price of 90 fails the price check, and lowering it to
        // 50 passes.
        assertEquals("采购价必须小于或等于售价", ShadowToast.getTextOfLatestToast());
        device.play("type goods_price 50");
        device.play("tap submit");
        device.play("wait 500");
        assertEquals("发布分销成功!", ShadowToast.getTextOfLatestToast());
        // A successful release returns to the console, which must then list the item as published.
        assertEquals(woshibossActivity.class, device.current().getClass());
        device.play("wait 500");
        assertEquals("已发布", text("goods_tv4"));
        // Cancelling the release sets the item back to unpublished.
        device.play("tap goods_cancel");
        device.play("wait 500");
        assertEquals("已取消发布", ShadowToast.getTextOfLatestToast());
        device.play("wait 500");
        assertEquals("未发布", text("goods_tv4"));
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void theGoodsListComesBackFromItsFirstPageAfterAnotherScreen() throws Exception {
        logInSupplier("13700000013");
        // Twelve items give the list more than one load, so "more" fetches further rows.
        for (int i = 1; i <= 12; i++) {
            OlderScreensJobsTest.addItem(shared.getString("token", ""), "货品" + i, "20", true);
        }
        device.play("start com.example.mystore.woshibossActivity title=我是老板");
        device.play("more");
        // The long wait lets the next rows arrive before leaving the screen.
        device.play("wait 2500");
        device.play("tap goods_release#1");
        device.play("back");
        // Back from the release screen, row 1 is again the first item, so the list was reloaded
        // from the start rather than kept where it had been paged to.
        assertEquals("货品1", text("goods_name#1"));
    }

    @Test
    public void applicationsAreApprovedRefusedCancelledAndRestoredAndTheApprovedShownInAGroup() throws Exception {
        logInSupplier("13700000012");
        String token = shared.getString("token", "");
        OlderScreensJobsTest.addItem(token, "草帽", "30", true);
        // publish returns the id that the retail applications refer to.
        String id = SupplyJobsTest.publish(token);
        String first = ShopAccountTest.newPhone(), second = ShopAccountTest.newPhone();
        // Each new shop registers and applies to retail the published item, the first before the
        // second.
        for (String phone : new String[] {first, second}) {
            ShopAccountTest.post(RETAIL + "retailItem", "token", ShopAccountTest.register(phone, "secret1"), "data", id);
        }
        device.play("start com.example.mystore.woshibossActivity title=我是老板");
        device.play("tap apply_but2");
        device.play("wait 500");
        // The second applicant is listed in row 1.
        assertEquals(second, text("dis_item_phone#1"));
        device.play("tap dis_item_layout#1");
        device.play("tap blue_ty#1");
        device.play("wait 500");
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        // blue_ty approved the second applicant; red_ju next leaves the first not approved.
        assertEquals("审批通过", text("dis_item_state#1"));
        device.play("tap dis_item_layout#2");
        device.play("tap red_ju#1");
        device.play("wait 500");
        assertEquals("未审批通过", text("dis_item_state#2"));
        device.play("tap dis_item_layout#1");
        device.play("tap red_qx");
        device.play("wait 500");
        // red_qx turns row 1's approval back to not approved.
        assertEquals("未审批通过", text("dis_item_state#1"));
        device.play("tap dis_item_layout#2");
        device.play("tap blue_hf#1");
        device.play("wait 500");
        // blue_hf turns row 2 back to approved, so in the end only the first applicant is
        // approved.
        assertEquals("审批通过", text("dis_item_state#2"));
        device.play("tap apply_but3");
        device.play("tap add_layout");
        device.play("type name 默认分组");
        device.play("tap qd_layout");
        device.play("wait 500");
        // The new group lists the approved shop, which is the first applicant.
        device.play("tap parent_textview#1");
        assertEquals(first, text("phone"));
        device.play("tap apply_but2");
        // Ending the login from outside makes the next approval come back refused.
        changePasswordElsewhere(token);
        device.play("tap dis_item_layout#1");
        device.play("tap blue_hf#1");
        device.play("wait 500");
        // the login has ended: the approval is refused, and its dialog goes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void groupsAreRenamedAndDeletedButNotTheDefaultOne() throws Exception {
        // Logs in the ordinary test account, which has no supplier approval.
        AccountJobsTest.logIn(device, "以后再说");
        device.play("start com.example.mystore.woshibossActivity title=我是老板");
        // not a supplier: the goods list is refused, and its loading dialog goes
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        device.play("tap apply_but3");
        // Both groups are added from the console; the first one is the default group, which the
        // edit screen will not delete.
        for (String group : new String[] {"默认分组", "批发"}) {
            device.play("tap add_layout");
            device.play("type name " + group);
            device.play("tap qd_layout");
            device.play("wait 500");
        }
        device.play("tap edit_layout");
        assertEquals(FXSGroupActivity.class, device.current().getClass());
        device.play("wait 500");
        // Row 1 holds the default group, so deleting it is refused with a toast.
        device.play("tap del#1");
        assertEquals("默认分组不能删除!", ShadowToast.getTextOfLatestToast());
        device.play("tap edit#2");
        device.play("type name 零售");
        device.play("tap qd_layout");
        device.play("wait 500");
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("零售", text("name#2"));
        device.play("tap del#2");
        device.play("wait 500");
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        // Only the default group remains after the second is deleted.
        assertEquals(1, ((ListView) device.find("lv")).getAdapter().getCount());
    }

    @Test
    public void groupsRefusedOnReloadAfterTheLoginEndedStayEditable() throws Exception {
        // A newly registered shop, never approved as a supplier, logs in.
        String phone = ShopAccountTest.newPhone();
        String token = ShopAccountTest.register(phone, "secret1");
        logIn(phone);
        device.play("start com.example.mystore.woshibossActivity title=我是老板");
        device.play("tap apply_but3");
        device.play("tap add_layout");
        device.play("type name 默认分组");
        device.play("tap qd_layout");
        device.play("wait 500");
        device.play("tap edit_layout");
        device.play("wait 500");
        // The login ends while the group edit screen is open.
        changePasswordElsewhere(token);
        // The item step and back make the screen load its groups again with the ended login; per
        // the test's name, the rows must stay editable.
        device.play("item 1");
        device.play("back");
        device.play("tap edit#1");
        device.play("type name 零售");
        device.play("tap qd_layout");
        device.play("wait 500");
        // The rename itself is then refused by the server and reported with a failure toast.
        assertEquals("修改失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderFormAppliesWithLicencesFromTheAlbumAndTheCamera() throws Exception {
        // a fresh app: no pictures left from another test's forms
        RuntBimp.drrCover.clear();
        RuntBimp.bmpCover.clear();
        RuntBimp.filsCover.clear();
        RuntBimp.maxCover = 0;
        ShopAccountTest.register("13700000011", "secret1");
        logIn("13700000011");
        device.play("start com.example.mystore.RequestBossActivity title=申请授权");
        // an empty file is no picture, and decodes to none, as on a phone
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An empty temporary file, deleted when the JVM exits; picked first, it must add no
        // picture.
        File note = File.createTempFile("note", ".jpg");
        note.deleteOnExit();
        device.play("item 1");
        device.play("tap btn_album");
        device.play("photo " + note);
        device.play("wait 500");
        device.play("item 1");
        device.play("tap btn_album");
        // The second album pick and the camera shot both use a licence picture from
        // SupplyJobsTest.
        device.play("photo " + SupplyJobsTest.licence());
        device.play("wait 500");
        device.play("item 2");
        device.play("tap btn_camera");
        device.play("photo " + SupplyJobsTest.licence());
        device.play("wait 500");
        // The grid holds 3 entries after the empty file and the two licence pictures.
        assertEquals(3, ((GridView) device.find("supplier_layout")).getAdapter().getCount());
        device.play("type sup_phone 0571-88886666");
        device.play("tap sup_but");
        // With sup_WeChat still empty, the form is refused as incomplete.
        assertEquals("您可能忘记输入某一项", ShadowToast.getTextOfLatestToast());
        device.play("type sup_WeChat jia_gyl");
        device.play("tap sup_but");
        device.play("wait 500");
        assertEquals(MainActivity.class, device.current().getClass());
        // The application is sent, the app returns to the main menu, and the toast reports it as
        // under review.
        assertEquals("审核中", ShadowToast.getTextOfLatestToast());
        device.play("tap 申请授权");
        // With an application on record, the menu entry now opens ImBossActivity instead of the
        // form.
        assertEquals(ImBossActivity.class, device.current().getClass());
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    /** Logs the device in as a new shop that applied to supply and that supply.json approves. */
    private void logInSupplier(String phone) throws Exception {
        String token = ShopAccountTest.register(phone, "secret1");
        SupplyJobsTest.apply(token);
        // checkSupply must already answer approved before the device logs in, so the app sees a
        // supplier from the start.
        assertEquals("审核通过", ShopAccountTest.post(SUPPLY + "checkSupply", "token", token)
                .getJSONObject("data").getString("status"));
        logIn(phone);
    }

    /** Changes the shop's password as from another phone, which ends every login of the shop. */
    private static void changePasswordElsewhere(String token) throws Exception {
        // The old password must be secret1, as every caller registered with it; the new one is
        // given twice.
        assertEquals("修改成功", ShopAccountTest.post(ShopAccountTest.API + "changePasswd", "token", token,
                "data[shop_pass1]", "secret1", "data[shop_pass2]", "secret2", "data[shop_pass3]", "secret2")
                .getString("msg"));
    }

    private void logIn(String phone) {
        // Logs in through AccountJobsTest with the given phone and dismisses the update prompt
        // with the same button as the other tests.
        AccountJobsTest.logIn(device, phone, "以后再说");
    }

    private String text(String id) {
        // Casts the found view to TextView; an id naming another kind of view throws
        // ClassCastException.
        return ((TextView) device.find(id)).getText().toString();
    }
}
