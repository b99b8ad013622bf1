/*
 * Wraps, under retailList, the DisAgencyItem1 list that ImBossAdapter2 displays.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class DisAgencyData {
    public ArrayList<DisAgencyItem1> retailList;
}
