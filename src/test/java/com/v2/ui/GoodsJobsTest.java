/*
 * Runs the goods manager and its add and edit forms through device.play, logged in as the server's
 * fixed account. Lists are checked row by row through the "#n" suffix, where row(name) finds a
 * product's row. Pictures are built as small PNGs in a per-test temporary folder and fed to the
 * device as photos. Results are read back from list views, toasts, the clipboard and the device's
 * captured console.
 */
package com.v2.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import android.content.ClipboardManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valteren.mystore.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The goods manager and the add and edit form, played on the device stand-in against the shop server stand-in with
 * the goods of src/test/resources/server/items.json.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {
    /**
     * Captures everything the device prints, in UTF-8, so the share test can search it for the
     * unhandled chooser intent.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private final Device device = new Device(new PrintStream(console, true, StandardCharsets.UTF_8));

    /**
     * A fresh folder per test, removed afterwards; file names only have to be unique within one
     * test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    /**
     * Every test starts here: log in with the fixed account, dismiss the prompt with its later
     * button, then open goods management.
     */
    private void openGoods() {
        device.launch();
        device.play("type username " + PHONE);
        device.play("type password " + PASSWORD);
        device.play("tap 登录");
        device.play("button 以后再说");
        device.play("tap 商品管理");
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** The row (from 1) of the goods list showing the product with that name, 0 if none shows it. */
    private int row(String name) {
        // The loop has no upper bound and ends when reading row n throws IllegalArgumentException,
        // which is taken as "no such row". With two rows and no match, for example, n=3 throws and
        // the result is 0.
        for (int n = 1; ; n++) {
            try {
                if (text("txt_goods_name#" + n).equals(name)) return n;
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }

    /**
     * Only pixel (0,0) gets the colour, which is enough for pictures of different colours to
     * differ byte for byte.
     */
    private File picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        // newFile fails on a name already used in this folder, so pictures() can run only once per
        // test.
        File file = folder.newFile(name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Fills the cover list through add and the detail list through add#2, each by choosing an
     * entry in the menu that opens and then handing over a photo file.
     */
    private void pictures() throws Exception {
        device.play("tap add");
        device.play("item 2");
        device.play("photo " + picture("cover.png", 0xdd2222));
        device.play("tap add#2");
        device.play("item 1");
        device.play("photo " + picture("detail.png", 0x22aa44));
    }

    private void spec(String name, String stock, String... prices) {
        device.play("type edt_specs " + name);
        device.play("type edt_stock " + stock);
        // Prices go into edt_price1 onward in order; passing fewer than four leaves the later
        // fields empty, which the validation test relies on.
        for (int i = 0; i < prices.length; i++) device.play("type edt_price" + (i + 1) + " " + prices[i]);
    }

    @Test
    public void browsesTheTabsSearchesSortsRefreshesLoadsMoreAndOpensAProductPage() {
        openGoods();
        assertEquals("帆布包", text("txt_goods_name#1"));
        assertTrue(row("纯棉T恤") > 1);
        // Sorting by stock must move the T-shirt above the canvas bag, reversing the default order
        // checked just above.
        device.play("tap tv_sort");
        device.play("tap 按库存");
        assertTrue(row("纯棉T恤") < row("帆布包"));
        device.play("type edit_name 帆布");
        device.play("tap btn_search");
        assertEquals(1, row("帆布包"));
        assertEquals(0, row("纯棉T恤"));
        // Pulling to refresh clears the search text and reloads the full list.
        device.play("pull");
        assertEquals("", text("edit_name"));
        assertTrue(row("纯棉T恤") > 0);
        // The warehouse tab shows off-sale goods, which excludes the canvas bag that is on sale.
        device.play("tap btn_repertory");
        assertEquals("未上架", text("txt_state#1"));
        assertEquals(0, row("帆布包"));
        // Loading more past the last page shows the end-of-list text.
        device.play("more");
        assertTrue(device.screen().contains("已经到底了"));
        device.play("tap txt_goods_name#1");
        assertEquals(WebActivity.class, device.current().getClass());
        // The product page opens in WebActivity with an http address passed in the Web_url extra.
        assertTrue(device.current().getIntent().getStringExtra("Web_url").startsWith("http://"));
    }

    @Test
    public void takesAllOffSalePutsOneBackOnSaleAndDeletesOne() {
        openGoods();
        device.play("tap up_down_all_btn");
        // The confirmation's left button accepts, after which the on-sale tab is empty.
        device.play("tap left_bt");
        assertEquals("暂无数据！", text("tv_empty_text"));
        device.play("tap btn_repertory");
        // Each product is searched in the warehouse, put back on sale, confirmed, and must then
        // leave the warehouse list.
        for (String name : new String[] {"帆布包", "纯棉T恤"}) {
            device.play("type edit_name " + name);
            device.play("tap btn_search");
            device.play("tap btn_up_or_down_goods#1");
            device.play("tap left_bt");
            assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
            assertEquals(0, row(name));
        }
        device.play("type edit_name 旧款挂历");
        device.play("tap btn_search");
        device.play("tap btn_delete#1");
        device.play("tap left_bt");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Repeating the same search after deleting must find nothing.
        device.play("tap btn_search");
        assertEquals("没有找到与之匹配的商品！", text("tv_empty_text"));
        device.play("tap btn_soling");
        assertTrue(row("帆布包") > 0 && row("纯棉T恤") > 0);
    }

    @Test
    public void addsAProductWithPicturesThenEditsIt() throws Exception {
        openGoods();
        device.play("tap add_layout");
        pictures();
        // the second of two large covers is sized down too, whatever the first one took
        for (int[] size : new int[][] {{1700, 1000}, {1000, 800}}) {
            File large = folder.newFile(size[0] + ".png");
            ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", large);
            device.play("tap add#1");
            device.play("item 2");
            device.play("photo " + large);
        }
        device.play("type edit_good_code B-100");
        device.play("type edit_good_name 羊毛围巾");
        device.play("tap rel_good_type");
        device.play("tap 数码家电");
        // Four prices, 129, 90, 100 and 119; the list later shows the fourth, 119, as ￥119.0.
        spec("灰色", "15", "129", "90", "100", "119");
        device.play("tap tglloop_good_recommend");
        device.play("tap btn_up_to_store");
        assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
        int n = row("羊毛围巾");
        assertEquals("￥119.0", text("txt_goods_price#" + n));
        // The list's cover image carries its address as a tag; downloading it must give back
        // cover.png's bytes unchanged.
        String cover = (String) device.find("img_goods#" + n).getTag();
        try (InputStream in = new URL(cover).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "cover.png").toPath()), in.readAllBytes());
        }

        device.play("tap btn_edit#" + n);
        device.play("tap left_bt");
        // The third cover, uploaded at 1000×800, comes back 800 wide.
        assertEquals(800, ImageIO.read(new URL((String) device.find("iv_pic#3").getTag())).getWidth());
        assertEquals("数码家电", text("txt_type"));
        assertEquals("推荐", text("tglloop_good_recommend"));
        device.play("type edit_good_name 羊毛围巾（加厚）");
        device.play("type edt_stock 16");
        // Saving to the warehouse rather than the store, so the edited product is looked up on the
        // warehouse tab.
        device.play("tap btn_save_in_store");
        assertEquals("编辑成功!", ShadowToast.getTextOfLatestToast());
        device.play("tap btn_repertory");
        device.play("type edit_name 羊毛围巾");
        device.play("tap btn_search");
        assertEquals("羊毛围巾（加厚）", text("txt_goods_name#1"));
        assertEquals("16", text("txt_repertory#1"));
    }

    @Test
    public void theAddFormAsksForCodeNamePicturesWholeSpecsAndCategoryInTurn() throws Exception {
        // Checks the order of the add form's checks: code, name, a cover, a complete first spec,
        // then category. Each toast appears only once the fields before it are filled.
        openGoods();
        device.play("tap add_layout");
        device.play("tap btn_up_to_store");
        assertEquals("请输入商品编号!", ShadowToast.getTextOfLatestToast());
        device.play("type edit_good_code C-1");
        device.play("tap btn_up_to_store");
        assertEquals("请输入商品名称!", ShadowToast.getTextOfLatestToast());
        device.play("type edit_good_name 试样");
        device.play("tap btn_up_to_store");
        assertEquals("请至少选择一张封面图!", ShadowToast.getTextOfLatestToast());
        pictures();
        spec("红色", "5", "20", "12", "15");
        device.play("tap btn_up_to_store");
        // Three prices leave edt_price4 empty, so spec 1 counts as incomplete until it is typed in
        // next.
        assertEquals("请将第 1 种规格填写完整!", ShadowToast.getTextOfLatestToast());
        device.play("type edt_price4 18");
        device.play("tap btn_up_to_store");
        assertEquals("请选择商品分类!", ShadowToast.getTextOfLatestToast());
        // Without a category the form refuses to publish and stays open.
        assertEquals(AddGoodsActivity.class, device.current().getClass());
    }

    @Test
    public void removingACoverFromAFullListShowsItsAddCellAgain() throws Exception {
        openGoods();
        device.play("tap add_layout");
        RecyclerView covers = (RecyclerView) device.find("rc_pic1_list");
        // Five covers fill the list before one is removed.
        for (int i = 0; i < 5; i++) {
            // the list scrolls sideways to its add cell
            covers.scrollToPosition(i);
            device.settle(0);
            device.play("tap add#1");
            device.play("item 2");
            // Colours step by 0x303030, from 0x000000 for i=0 to 0xc0c0c0 for i=4, so each file
            // differs.
            device.play("photo " + picture("cover" + i + ".png", 0x303030 * i));
        }
        device.play("tap iv_delete#1");
        View last = covers.getChildAt(covers.getChildCount() - 1);
        // After one delete the last cell must show its add button again.
        assertEquals(View.VISIBLE, last.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void editsTheStockOfSuppliedGoodsPerSpec() {
        openGoods();
        // Tapping edit on supplied goods opens a per-spec stock editor, not the full form.
        device.play("tap btn_edit#" + row("纯棉T恤"));
        assertEquals("编辑库存纯棉T恤", text("tv_title"));
        device.play("tap left_bt");
        assertEquals("L码", text("tv_name#2"));
        device.play("type edt_stock#2 25");
        device.play("tap left_bt");
        // The list total becomes 35 with spec 2 set to 25, so the other specs of this product hold
        // 10.
        assertEquals("35", text("txt_repertory#" + row("纯棉T恤")));
    }

    @Test
    public void copiesAProductsLinkAndNameAndSharesIt() {
        openGoods();
        int n = row("帆布包");
        device.play("tap btn_copy#" + n);
        device.play("tap 复制链接和名称");
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copied text is one http address without spaces, a newline, then the product name.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().matches("http://\\S+\n帆布包"));
        device.play("tap btn_share#" + n);
        device.play("tap share_layout");
        assertEquals("商品:帆布包", text("product_name"));
        device.play("tap okBtn");
        // Choosing the chat app starts a chooser intent that nothing on the device handles; the
        // device reports this on the captured console.
        device.play("tap 微信");
        assertTrue(console.toString(StandardCharsets.UTF_8)
                .contains("no app on this device handles Intent { act=android.intent.action.CHOOSER"));
    }
}
