package com.v2.param;

/**
 * Goods management request fields; the token comes from BaseParam.
 */
public class GoodsMangerParam extends BaseParam {
    public String item_name;       //商品大类目  如果要取类别需提交空字符串或不传此参数
    public int sort;     //	排序  如果要取类别需提交0或不传此参数
    public int status;       //	商品属性  如果要取类别需提交0或不传此参数
    public int num;     //数量
}
