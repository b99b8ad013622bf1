/*
 * Plays the older goods screens: the goods list with its filters, sorting, search, sale switches,
 * deleting and editing; the add form with category picking, pictures and specs; and sharing and
 * copying a product. openGoods logs a shop in through the login screen and opens the goods list,
 * while newProduct, spec and reopen are steps played on the screens it reaches. Shown goods are
 * read through numbered view ids until a lookup fails. The device's console is kept so a test can
 * check the intent sent when sharing, and the pictures are real PNG files in a temporary folder.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.widget.TextView;

import com.example.testpic.RuntBimp;
import com.example.tool.ImageUtils;
import com.example.utils.ShopAccountTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The older goods screens (RuntGoodsMangerActivity, RuntAddGoodActivity with ProductTypeActivity, GuiGeActivity2 and
 * the picture screens), started by class name on the device stand-in against the shop server stand-in; each test has
 * a shop of its own (13700170001's goods are in src/test/resources/server/items.json).
 */
@RunWith(RobolectricTestRunner.class)
public class RuntGoodsJobsTest {
    /**
     * Kept so that sharesAProductsPicturesToMomentsSharesItAndCopiesItsLink can read the intents
     * the device prints.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * Autoflush is on and the charset is UTF-8, so printed Chinese text can be matched.
     */
    private final Device device = new Device(new PrintStream(console, true, StandardCharsets.UTF_8));

    /**
     * The rule makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    /** Logs the shop in (a new one unless a phone is given, which gets the password by SMS) and opens the goods. */
    private void openGoods(String phone) throws Exception {
        // With no phone given, a new shop is registered with the password goods1.
        if (phone == null) {
            phone = ShopAccountTest.newPhone();
            ShopAccountTest.register(phone, "goods1");
        } else {
            // For a given phone, an SMS code is requested, sent back through findPasswd, and a
            // second findPasswd with submit2 sets goods1. This way the fixed shop always logs in
            // with a known password.
            ShopAccountTest.post(ShopAccountTest.API + "sendSms", "phone", phone, "submit", "1");
            ShopAccountTest.post(ShopAccountTest.API + "findPasswd", "shop_phone", phone, "code",
                    ShopServerProcess.smsCode(phone), "submit", "1");
            ShopAccountTest.post(ShopAccountTest.API + "findPasswd", "shop_phone", phone, "shop_pass", "goods1",
                    "submit2", "1");
        }
        device.launch();
        device.play("type username " + phone);
        device.play("type password goods1");
        device.play("tap 登录");
        // Declines the update dialog shown after login.
        device.play("button 以后再说");
        device.play("start com.example.mystore.RuntGoodsMangerActivity title=商品管理");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The names of the goods shown, top to bottom. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        // "#n" picks the nth shown view with that id. The loop stops at the first n whose lookup
        // throws IllegalArgumentException, so an empty list gives an empty result.
        for (int n = 1; ; n++) {
            try {
                names.add(text("txt_goods_title#" + n));
            } catch (IllegalArgumentException e) {
                return names;
            }
        }
    }

    private String picture(String name, int rgb) throws Exception {
        // A 40 by 30 picture with one pixel set to the given colour, so that files made with
        // different colours differ.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        // TemporaryFolder.newFile fails if the name already exists, so each name can be used only
        // once per test.
        File file = folder.newFile(name);
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** Opens the add form from the menu and fills in a name, a cover from the album and a picture by the camera. */
    private void newProduct(String name) throws Exception {
        device.play("tap filter_menu_button");
        device.play("tap filter_menu_item#1");
        device.play("type edit_good_name " + name);
        device.play("tap item_grida_image#1");
        device.play("tap btn_album");
        device.play("photo " + picture("cover.png", 0xdd2222));
        device.play("tap item_grida_image#3");
        device.play("tap btn_camera");
        device.play("photo " + picture("detail.png", 0x22aa44));
    }

    /** The list of a shop that had no goods shows none added since; it is opened again. */
    private void reopen() {
        // Going back and starting the list again makes it load afresh.
        device.play("back");
        device.play("start com.example.mystore.RuntGoodsMangerActivity title=商品管理");
    }

    private void spec(String value, String stock) {
        // Each call fills one value and its stock, then adds that spec row.
        device.play("type edit_guige_value2 " + value);
        device.play("type edit_guige_store " + stock);
        device.play("tap btn_add_guige");
    }

    @Test
    public void filtersSortsSearchesPutsOnAndOffSaleAllAtOnceDeletesAndOpensTheEditor() throws Exception {
        // A fixed shop whose goods come from items.json.
        openGoods("13700170001");
        assertEquals(List.of("草编帽", "帆布鞋"), names());
        // The other filter shows the shop's other two goods.
        device.play("tap btn_repertory");
        assertEquals(List.of("毛线手套", "羊毛袜"), names());
        device.play("tap btn_soling");
        device.play("tap btn_sort");
        // Sorting by stock reverses the two goods, and the chosen label appears on
        // btn_release_time.
        device.play("button 按库存");
        assertEquals("按库存", text("btn_release_time"));
        assertEquals(List.of("帆布鞋", "草编帽"), names());
        device.play("type edit_name 帆布");
        device.play("tap btn_search");
        assertEquals(List.of("帆布鞋"), names());
        // The first row's switch. After confirming, 帆布鞋 leaves this list.
        device.play("tap btn_up_or_down_goods#1");
        device.play("button 确定");
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("草编帽"), names());
        device.play("tap up_down_all_btn");
        assertEquals("确定上架全部商品吗？", text("tip_message"));
        device.play("button 确定");
        assertEquals("已全部上架", ShadowToast.getTextOfLatestToast());
        // After everything is put on sale, all four goods are shown.
        assertEquals(List.of("草编帽", "帆布鞋", "毛线手套", "羊毛袜"), names());
        // Deletes the fourth row, 羊毛袜.
        device.play("tap btn_delete#4");
        device.play("button 确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("草编帽", "帆布鞋", "毛线手套"), names());
        // Editing the second row opens the form filled with 帆布鞋.
        device.play("tap btn_edit#2");
        device.play("button 确定");
        assertEquals(RuntAddGoodActivity.class, device.current().getClass());
        assertEquals("帆布鞋", text("edit_good_name"));
    }

    @Test
    public void addsAProductWithCategoryPicturesAndSpecsThenEditsIt() throws Exception {
        openGoods(null);
        device.play("tap filter_menu_button");
        device.play("tap filter_menu_item#1");
        // An empty name is refused before anything is sent.
        device.play("tap btn_up_to_store");
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
        // a file that is no picture decodes to none, as on a phone: a cover and a detail picture that are none, then
        // one of each that is (the grids' cells: the covers, then the details)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // An empty file, which therefore decodes to no picture.
        String note = folder.newFile("note.jpg").getPath();
        String[][] picks = {{"1", note}, {"2", note}, {"1", picture("first.png", 0x2222dd)},
                {"3", picture("second.png", 0x22dddd)}};
        // Each pick is a grid cell number and the file chosen from the album for it.
        for (String[] pick : picks) {
            device.play("tap item_grida_image#" + pick[0]);
            device.play("tap btn_album");
            device.play("photo " + pick[1]);
        }
        // Only the two files that decode are kept: one cover and one detail picture.
        assertEquals(1, RuntBimp.bmpCover.size());
        assertEquals(1, RuntBimp.bmp.size());
        // Leaving the form asks for confirmation. The fresh form still holds one cover and one
        // detail picture, the ones newProduct adds.
        device.play("back");
        device.play("button 确定");
        newProduct("木质托盘");
        assertEquals(1, RuntBimp.bmpCover.size());
        assertEquals(1, RuntBimp.bmp.size());
        device.play("tap rel_good_type");
        // Picks a category path; the last pick, 餐具, is shown in txt_type and stored as the item's
        // itemCatalog.
        device.play("tap 服装鞋包");
        device.play("tap 家居日用");
        device.play("tap 餐具");
        assertEquals("餐具", text("txt_type"));
        device.play("type price 45");
        device.play("type store 20");
        device.play("tap guige_layout");
        device.play("type edit_guige_type 颜色");
        device.play("type edit_guige_name 原木色");
        device.play("type edit_guige_type2 尺寸");
        // Three specs are added, then the third (中号) is deleted, so 大号 with 8 and 小号 with 12
        // remain.
        spec("大号", "8");
        spec("小号", "12");
        spec("中号", "5");
        device.play("tap txt_del_guige#3");
        device.play("tap btn_save_guige");
        device.play("tap btn_up_to_store");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String item = "http://api.example/weshop/index.php?g=AppInterface&m=Item&a=";
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).getString("token", "");
        // The first item on sale in the new shop's list is the only product, the one just saved.
        String id = ShopAccountTest.post(item + "itemList", "token", token, "status", "1").getJSONObject("data")
                .getJSONArray("itemList").getJSONObject(0).getString("id");
        assertEquals("餐具", ShopAccountTest.post(item + "itemDetail", "token", token, "itemId", id)
                .getJSONObject("data").getString("itemCatalog"));
        // The list of a shop that had no goods does not show the new product until it is opened
        // again.
        reopen();
        assertEquals(List.of("木质托盘"), names());
        assertEquals("库存：20", text("txt_repertory#1"));
        // The price is shown as 45.0 and the stock as the 20 typed into the form.
        assertEquals("价格：￥45.0", text("txt_goods_price#1"));

        device.play("tap btn_edit#1");
        device.play("button 确定");
        assertEquals(1, RuntBimp.bmpCover.size());
        device.play("tap guige_layout");
        // The first spec row shows the type, name, value and stock of 大号.
        assertEquals("颜色：原木色  尺寸：大号  库存：8", text("txt_guige#1"));
        device.play("tap txt_del_guige#1");
        device.play("tap btn_save_guige");
        device.play("type edit_good_name 木质托盘（小）");
        // Deleting 大号 leaves only 小号, so the saved product later shows stock 12 under the
        // btn_repertory filter.
        device.play("tap btn_save_in_store");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        device.play("pull");
        device.play("tap btn_repertory");
        assertEquals(List.of("木质托盘（小）"), names());
        assertEquals("库存：12", text("txt_repertory#1"));
        // The product is deleted on the server while the list still shows it, so editing it is
        // refused with 商品不存在.
        ShopAccountTest.post(item + "deleteItem", "token", token, "itemId", id);
        device.play("tap btn_edit#1");
        device.play("button 确定");
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesAProductsPicturesToMomentsSharesItAndCopiesItsLink() throws Exception {
        openGoods(null);
        newProduct("陶土花盆");
        device.play("type price 30");
        device.play("type store 6");
        device.play("tap btn_up_to_store");
        reopen();
        device.play("tap btn_share#1");
        device.play("tap 大图分享");
        assertTrue(console.toString().contains("act=android.intent.action.SEND_MULTIPLE typ=image/* "
                + "flg=0x1 cmp=com.tencent.mm/.ui.tools.ShareToTimeLineUI"));
        // One image path is found by ImageUtils.getImagePathFromSD after the picture share.
        assertEquals(1, ImageUtils.getImagePathFromSD().size());
        device.play("tap btn_share#1");
        device.play("tap 分享商品");
        assertEquals(shareActivity.class, device.current().getClass());
        assertEquals("商品:陶土花盆", text("product_name"));
        device.play("back");
        device.play("tap btn_copy#1");
        device.play("tap 复制链接和名称");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copied text is the product name, a newline, then an http address.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("陶土花盆\nhttp://\\S+"));
    }
}
