/*
 * The PostPayment JSON body, built by Gson from these exact field names, so renaming a field
 * changes the key the server sees.
 */
package com.peltera.CaringStar.Model;

/**
 * 充值下单请求
 */
public class PostPaymentRequestModel {
    public String Token;
    public int    DeviceId;
    public int    UserId;
    public String IP;
    public String Phone;
    public int    ProductId;                                      //0为自定义金额
    public int    Money;
    public int    PayType;                                        //1微信 2支付宝
}
