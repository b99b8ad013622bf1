/*
 * Request body carrying the token plus a list of goods ids.
 */
package com.v2.param;

import java.util.ArrayList;

public class SetDisGoodsParam extends BaseParam{
    public ArrayList<String> data;      //商品id集合
}
