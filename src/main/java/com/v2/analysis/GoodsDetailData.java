package com.v2.analysis;

/**
 * 商品详情数据类型
 */
public class GoodsDetailData {
}
