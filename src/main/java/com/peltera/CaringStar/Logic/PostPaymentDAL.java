/*
 * Places a payment order through BaseDAL's "PostPayment" call; after PostPayment returns,
 * returnPaymentModel gives the prepay_id when the state was 0.
 */
package com.peltera.CaringStar.Logic;

import com.peltera.CaringStar.Model.PaymentResultModel;
import com.peltera.CaringStar.Model.PostPaymentRequestModel;

/**
 * 充值下单, 取得预支付ID
 */
public class PostPaymentDAL extends BaseDAL<PaymentResultModel> {

    public String PostPayment(PostPaymentRequestModel request) {
        return post("PostPayment", request, PaymentResultModel.class);
    }

    public PaymentResultModel returnPaymentModel() {
        return model;
    }
}
