/*
 * The screen for paying a listed product: it reuses RechargeActivity2's payment flow, sends the
 * product id, and fixes the amount at the product's price. The intent must carry the ItemBean
 * under MODEL; the test shows product 12 giving ProductId 12 and Money 80.
 */
package com.peltera.CaringStar.Activity;

import android.os.Bundle;

import com.peltera.CaringStar.Model.ProductsModel;

/**
 * 充值所选产品: 金额为产品价格, 支付流程同RechargeActivity2
 */
public class RechargeActivity3 extends RechargeActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProductsModel.ItemBean model = (ProductsModel.ItemBean) getIntent().getSerializableExtra(MODEL);
        postPaymentRequestModel.ProductId = model.ProductId;
        money_edt.setText(String.valueOf(model.Price));
        money_edt.setKeyListener(null);                           //价格不可修改
    }
}
