/*
 * Inflates one list row into itself and fills its icon and name from the PayType it is built for.
 * updateSelected sets both the view's selected state and the mark image. Callers pass the chosen
 * type to every row, which leaves exactly one row marked.
 */
package com.tellevik.upbc.cashier.layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevik.upbc.cashier.R;
import com.tellevik.upbc.cashier.data.model.PayType;

/**
 * 支付方式列表项: icon, name and a mark that shows whether it is the chosen one.
 */
public class PayTypeView extends RelativeLayout {

	private final PayType payType;
	private final ImageView selectedView;

	public PayTypeView(Activity activity, PayType payType) {
		super(activity);
		this.payType = payType;
		LayoutInflater.from(activity).inflate(R.layout.tellevik_layout_list_item, this, true);
		ImageView iconView = findViewById(R.id.tellevik_li_iv_icon);
		TextView nameView = findViewById(R.id.tellevik_li_tv_name);
		selectedView = findViewById(R.id.tellevik_li_iv_selected);
		iconView.setImageResource(payType.getIcon());
		nameView.setText(payType.getName());
		// Starts unmarked until a selection is passed in.
		updateSelected(null);
	}

	/**
	 * Marks this item when it is the given pay type, clears the mark otherwise.
	 */
	public void updateSelected(PayType selected) {
		// Enum constants are compared by identity, and null never matches.
		boolean isSelected = selected == payType;
		setSelected(isSelected);
		selectedView.setImageResource(isSelected ? R.mipmap.tellevik_base_selected : R.mipmap.tellevik_base_unselected);
	}
}
