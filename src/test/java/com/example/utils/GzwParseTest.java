/*
 * Checks the row layout that the GzwParse methods return. Row 0 carries the answer's result as an
 * Integer and its message, with the fields of an object answer as text in that same row. A list
 * answer gives one row per element. Failed and unreadable answers still yield a row 0.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GzwParseTest {

    @Test
    public void objectAnswersPutTheirFieldsInRowZeroAsText() {
        // GzwUtils.setLogin stores every value but result with putString((String) value)
        List<Map<String, Object>> login = GzwParse.loginParse("{\"result\":1,\"msg\":\"登录成功\",\"data\":{"
                + "\"id\":\"7\",\"token\":\"t0k\",\"shop_phone\":\"13800000000\",\"last_time\":1480552200,"
                + "\"portrait_img\":\"http://shop.example/a.jpg\",\"shop_url\":\"http://shop.example/s/7\"}}");
        assertEquals(1, login.size());
        Map<String, Object> row = login.get(0);
        assertEquals(1, row.get("result"));
        assertEquals("t0k", row.get("token"));
        assertEquals("1480552200", row.get("last_time"));
        // result is the one value that is not text, so it is taken out before the rest are
        // checked.
        row.remove("result");
        for (Object value : row.values()) {
            assertTrue(value instanceof String);
        }

        Map<String, Object> myData = GzwParse.myDataParse("{\"result\":\"1\",\"msg\":\"\",\"data\":{"
                + "\"viewCount\":12,\"weekend_rate\":\"0.5\",\"today_date\":\"12-01\"}}").get(0);
        // A result sent as the text "1" still comes back as the Integer 1, while the number 12
        // comes back as "12".
        assertEquals(1, myData.get("result"));
        assertEquals("12", myData.get("viewCount"));
        assertEquals("0.5", myData.get("weekend_rate"));

        Map<String, Object> password = GzwParse.passwordParse("{\"result\":1,\"msg\":\"\",\"data\":{\"is_wdps\":\"0\"}}").get(0);
        // is_wdps comes back as the Integer 0, unlike the text fields of the other answers.
        assertEquals(0, password.get("is_wdps"));
    }

    @Test
    public void listAnswerGivesARowPerElementWithTheHeadInRowZero() {
        List<Map<String, Object>> rows = GzwParse.getDepositParse("{\"result\":1,\"msg\":\"ok\",\"data\":{"
                + "\"total_money\":\"30.00\",\"list\":[{\"id\":\"5\",\"money\":\"10.00\",\"time\":\"2016-12-01\"},"
                + "{\"id\":\"6\",\"money\":\"20.00\",\"time\":\"2016-12-02\"}]}}");
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).get("result"));
        assertEquals("30.00", rows.get(0).get("total_money"));
        // Row 0 merges the head (result, total_money) with the first element, so the first id sits
        // beside them; row 1 holds only its own element.
        assertEquals("5", rows.get(0).get("id"));
        assertEquals("6", rows.get(1).get("id"));
        assertFalse(rows.get(1).containsKey("result"));

        // A data array without a head gives one row per element.
        assertEquals(2, GzwParse.disApplyParse("{\"result\":1,\"msg\":\"\",\"data\":[{\"apply_id\":\"1\"},{\"apply_id\":\"2\"}]}").size());
        // An empty list still gives one row, holding the result and message.
        assertEquals(1, GzwParse.recordParse("{\"result\":0,\"msg\":\"没有记录\",\"data\":{\"list\":[]}}").size());
    }

    @Test
    public void failedAndUnreadableAnswersStillGiveRowZero() {
        Map<String, Object> expired = GzwParse.parse("{\"result\":-1,\"msg\":\"登录失效\"}").get(0);
        assertEquals(-1, expired.get("result"));
        assertEquals("登录失效", expired.get("msg"));

        // GzwUtils.isSupplier opens the application form for a status of "null"
        assertEquals("null", GzwParse.isSupParse("{\"result\":1,\"msg\":\"\",\"data\":{\"status\":null}}").get(0).get("status"));

        // A body that is not JSON gives a single row with result 0 and some message text.
        List<Map<String, Object>> broken = GzwParse.codeParse("<html>502</html>");
        assertEquals(1, broken.size());
        assertEquals(0, broken.get(0).get("result"));
        assertTrue(broken.get(0).get("msg") instanceof String);
    }
}
