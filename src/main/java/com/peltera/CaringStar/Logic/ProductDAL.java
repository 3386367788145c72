/*
 * Queries a SIM's figures and products through BaseDAL's "GetProduct" call; read
 * returnProductsModel only after GetProduct.
 */
package com.peltera.CaringStar.Logic;

import com.peltera.CaringStar.Model.ProductsModel;
import com.peltera.CaringStar.Model.ProductsRequestModel;

/**
 * 查询SIM卡流量和充值产品
 */
public class ProductDAL extends BaseDAL<ProductsModel> {

    public String GetProduct(ProductsRequestModel request) {
        return post("GetProduct", request, ProductsModel.class);
    }

    public ProductsModel returnProductsModel() {
        return model;
    }
}
