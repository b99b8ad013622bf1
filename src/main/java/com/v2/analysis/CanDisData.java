/*
 * Extends Base2Res without a type argument, so data is typed Object; the items sit in itemList.
 */
package com.v2.analysis;

import java.util.ArrayList;

public class CanDisData extends Base2Res {
    public ArrayList<CanDisItem1> itemList;
}
