/*
 * The GetProduct JSON body; Gson writes the fields under these exact names.
 */
package com.peltera.CaringStar.Model;

/**
 * 查询SIM卡流量和充值产品的请求
 */
public class ProductsRequestModel {
    public String Token;
    public String Phone;
}
