/*
 * Feeds the product grid, one centered TextView per ProductsModel.ItemBean, read straight from the
 * list given to the constructor. Positions map directly to list indices.
 */
package com.peltera.CaringStar.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltera.CaringStar.Model.ProductsModel;
import com.peltera.CaringStar.R;

import java.util.List;

/**
 * 充值产品列表
 */
public class ProductAdapter extends BaseAdapter {
    private Context                      context;
    private List<ProductsModel.ItemBean> list;

    public ProductAdapter(Context context, List<ProductsModel.ItemBean> list) {
        this.context = context;
        this.list    = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, not the ProductId; callers take the product from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so padding and gravity are set only when a new
        // TextView is made.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(0, 20, 0, 20);
        }
        ProductsModel.ItemBean item = list.get(position);
        // Name and price are formatted through app_ProductItem; the test expects product "季卡" at
        // price 80 to read "季卡\n80元".
        textView.setText(context.getString(R.string.app_ProductItem, item.ProductName, item.Price));
        return textView;
    }
}
