/*
 * Checks that Http.getRequestData joins ids with commas in list order and gives a single id as is.
 * It yields an empty result for an empty list or for null.
 */
package com.v2.Network;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class HttpTest {

    @Test
    public void requestDataJoinsIdsWithCommasAndNothingForNoIds() {
        assertEquals("3,7,12", Http.getRequestData(new ArrayList<>(Arrays.asList("3", "7", "12"))).toString());
        assertEquals("5", Http.getRequestData(new ArrayList<>(Arrays.asList("5"))).toString());
        assertEquals("", Http.getRequestData(new ArrayList<String>()).toString());
        assertEquals("", Http.getRequestData(null).toString());
    }
}
