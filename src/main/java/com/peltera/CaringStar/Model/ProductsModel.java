/*
 * The GetProduct answer as Gson fills it; field names must match the JSON keys exactly.
 */
package com.peltera.CaringStar.Model;

import java.io.Serializable;
import java.util.List;

/**
 * SIM卡流量和充值产品
 */
public class ProductsModel {
    public int counttime;                                         //剩余总流量时间
    public int residuetime;                                       //剩余月流量
    public int residuedays;                                       //剩余天数
    public List<ItemBean> Item;                                   //充值产品

    /**
     * It is Serializable so a chosen product can travel as an intent extra to RechargeActivity3.
     */
    public static class ItemBean implements Serializable {
        public int    ProductId;
        public String ProductName;
        /**
         * This is a whole number, shown through app_ProductItem and used directly as the amount to
         * pay.
         */
        public int    Price;                                      //价格(元)
    }
}
