/*
 * Holds the prepay_id that Gson fills from a PostPayment answer with state 0.
 */
package com.peltera.CaringStar.Model;

/**
 * 充值下单结果
 */
public class PaymentResultModel {
    public String prepay_id;                                      //预支付ID
}
