/*
 * Plays the order screens reached from OrderActivity: paging and refresh, the status tabs,
 * reminding the buyer, closing an order, single and batch price changes, shipping and after-sales.
 * Before each test, the server shop's login is written into the app's preferences, the app is
 * launched, the update dialog is declined and OrderActivity is started. Each test works on order
 * numbers used by no other test. Rows are read as Order objects through the list's wrapped
 * adapter, and tapInRow scrolls to an order's row and clicks one of its buttons or its tick.
 */
package com.example.mystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shopserver.ShopServerProcess.PASSWORD;
import static shopserver.ShopServerProcess.PHONE;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.entity.Order;
import com.valteren.mystore.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import shopserver.ShopServerProcess;

/**
 * The native order screens, started as `am start` starts OrderActivity, played on the device stand-in against the shop
 * server stand-in (the shop's orders from src/test/resources/server/orders.json: each job works on orders of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderJobsTest {
    /**
     * The console is written to a buffer that nothing reads.
     */
    private final Device device = new Device(new PrintStream(new ByteArrayOutputStream()));

    @BeforeClass
    public static void startServer() throws Exception {
        ShopServerProcess.ensureStarted();
    }

    @Before
    public void openOrders() {
        // Written before launch so the app finds this login. commit writes synchronously, so the
        // values are stored before launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putBoolean("isLogin", true)
                .putString("username", PHONE).putString("password", PASSWORD).commit();
        device.launch();
        // Declines the update dialog so that OrderActivity can be started over the main screen.
        device.play("button 以后再说");
        device.play("start com.example.mystore.OrderActivity");
    }

    @Test
    public void listPagesRefreshesFiltersByStatusAndOpensAnOrder() {
        // The first page holds 10 orders.
        assertEquals(10, rows().getCount());
        // The newest order number is kept to check that a refresh brings the same first row back.
        String newest = order(0).getOrdersn();
        device.play("more");
        device.play("wait 2500");
        assertTrue(rows().getCount() > 10);
        device.play("pull");
        device.play("wait 2500");
        // A refresh replaces the loaded pages with the first page again: 10 rows, with the same
        // order first.
        assertEquals(10, rows().getCount());
        assertEquals(newest, order(0).getOrdersn());

        device.play("tap 待付款");
        assertTrue(rows().getCount() > 0);
        // Every row on the 待付款 tab must have state "1".
        for (int i = 0; i < rows().getCount(); i++) {
            assertEquals("1", order(i).getState());
        }
        device.play("tap 已完成");
        String done = order(0).getOrdersn();
        // Opens the first row, which is the order whose number was kept in done.
        device.play("item 1");
        assertEquals(OrderDetailActivity.class, device.current().getClass());
        assertTrue(device.screen().contains("page: 订单编号：" + done + "\n"));
        assertTrue(device.screen().contains("page: 已完成\n"));
    }

    @Test
    public void remindingTheBuyerToPay() {
        device.play("tap 待付款");
        // tapInRow finds the row of that order and taps its button labelled 提醒付款.
        tapInRow("201612170005", "提醒付款");
        assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void closingAnUnpaidOrderReloadsTheListAndTakesItOffTheUnpaidTab() {
        tapInRow("201612170006", "关闭订单");
        assertEquals("该订单已关闭", ShadowToast.getTextOfLatestToast());
        // Closing reloads the first page, so there are 10 rows again and the order shows 已关闭.
        assertEquals(10, rows().getCount());
        assertEquals("已关闭", find("201612170006").getStatus());
        device.play("tap 待付款");
        for (int i = 0; i < rows().getCount(); i++) {
            assertFalse("201612170006".equals(order(i).getOrdersn()));
        }
        assertEquals(0, IncomeJobsTest.workersInALooper());
    }

    @Test
    public void changingAnOrdersPriceRefusesAZeroPrice() {
        device.play("tap 待付款");
        tapInRow("201612170007", "修改订单");
        assertEquals(ChangeOrderActivity.class, device.current().getClass());
        device.play("type order_price 0");
        // A zero price is refused with a toast, and the change screen stays open.
        device.play("tap 保存");
        assertEquals("请输入正确的价格", ShadowToast.getTextOfLatestToast());
        device.play("type order_price 88.5");
        device.play("tap 保存");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderActivity.class, device.current().getClass());
        // The accepted 88.5 is shown with two decimals, as 88.50.
        assertEquals("88.50", find("201612170007").getRealPrice());
    }

    @Test
    public void changingSeveralTickedOrdersNotThoseTickedBeforeARefresh() {
        device.play("tap 待付款");
        // A null text taps the row's tick instead of a button.
        tapInRow("201612170005", null);
        // The refresh drops the earlier tick, so 201612170005 is not on the batch screen.
        device.play("pull");
        device.play("wait 2500");
        tapInRow("201612170009", null);
        tapInRow("201612170008", null);
        device.play("tap 批量修改");
        assertEquals(ChangeOrderMActivity.class, device.current().getClass());
        // The batch screen lists the two orders ticked after the refresh, each with its current
        // price.
        assertTrue(device.screen().contains("order_info: 201612170009  手套\n  order_price: 25.00\n"
                + "  order_info: 201612170008  围巾\n  order_price: 45.00\n"));
        assertFalse(device.screen().contains("201612170005"));
        // Only the first order_price field takes 20: 201612170009 becomes 20.00 and 201612170008
        // keeps 45.00.
        device.play("type order_price 20");
        device.play("tap 保存");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("20.00", find("201612170009").getRealPrice());
        assertEquals("45.00", find("201612170008").getRealPrice());
    }

    @Test
    public void shippingWithLogisticsShowsThemInTheOrder() {
        device.play("tap 待发货");
        tapInRow("201612170010", "填写物流");
        assertEquals("填写物流信息", ((TextView) device.find("title")).getText().toString());
        // An empty submit is refused until both the company and the number are filled in.
        device.play("tap 提交");
        assertEquals("请填写物流公司和运单号", ShadowToast.getTextOfLatestToast());
        device.play("type express 中通快递");
        device.play("type express_no ZT100200300");
        device.play("tap 提交");
        assertEquals("发货成功", ShadowToast.getTextOfLatestToast());
        device.play("tap 待收货");
        tapInRow("201612170010", "查看物流");
        // The logistics view shows both values as they were typed.
        assertTrue(device.screen().contains("page: 物流公司：中通快递\n  page: 运单号：ZT100200300\n"));
    }

    @Test
    public void handlingAfterSalesAgreesToARequestAndFindsNoneOnADoneOrder() {
        device.play("tap 退款/售后");
        tapInRow("201612170011", "处理售后");
        assertEquals(RuntHandleAfterActivity.class, device.current().getClass());
        device.play("type remark 同意退款");
        device.play("tap agree_but");
        assertEquals("已同意退款", ShadowToast.getTextOfLatestToast());
        device.play("tap 已完成");
        tapInRow("201612170013", "处理售后");
        // 201612170013 has no after-sales request, so the refusal toast shows and the screen
        // stays.
        device.play("tap 拒绝");
        assertEquals("该订单没有售后申请", ShadowToast.getTextOfLatestToast());
        assertEquals(RuntHandleAfterActivity.class, device.current().getClass());
        device.play("back");
        device.play("tap 全部");
        // After the refund was agreed, 201612170011 shows 已关闭 on the 全部 tab.
        assertEquals("已关闭", find("201612170011").getStatus());
    }

    /** The rows of the order list, without its header and footer. */
    private ListAdapter rows() {
        // The list has a header and a footer, so its adapter is a HeaderViewListAdapter; the
        // wrapped adapter holds only the orders.
        return ((HeaderViewListAdapter) ((ListView) device.find("list")).getAdapter()).getWrappedAdapter();
    }

    private Order order(int i) {
        // The items of the wrapped adapter are Order objects.
        return (Order) rows().getItem(i);
    }

    private Order find(String ordersn) {
        // A linear scan over the loaded rows. An AssertionError naming the number is thrown if the
        // order is not found.
        for (int i = 0; i < rows().getCount(); i++) {
            if (order(i).getOrdersn().equals(ordersn)) return order(i);
        }
        throw new AssertionError("no order " + ordersn + " in the list");
    }

    /** Taps the button showing that text in the row of that order, or its tick when text is null. */
    private void tapInRow(String ordersn, String text) {
        ListView list = (ListView) device.find("list");
        // List positions count the header view at 0, so the order at data index i sits at position
        // i + 1. For example, index 3 is position 4.
        int position = 1;
        while (!order(position - 1).getOrdersn().equals(ordersn)) position++;
        // setSelection scrolls the row into view, and idling the main looper runs the layout so
        // that getChildAt can return it.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Children are numbered from the first visible position, not from the top of the list.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // R.id.view is the tick, chosen only when text is null.
        View target = text == null ? row.findViewById(R.id.view) : null;
        for (int id : new int[] {R.id.left, R.id.middle, R.id.right}) {
            TextView button = row.findViewById(id);
            // Only shown buttons whose text matches exactly count; if several match, the last of
            // left, middle and right wins.
            if (button.isShown() && button.getText().toString().equals(text)) target = button;
        }
        assertNotNull("no " + text + " in the row of " + ordersn, target);
        device.click(target);
        device.play("wait 0");
    }
}
