/*
 * Inflates a list area and a bottom row into itself. Items passed to addItem go into the list, and
 * refresh decides which of them are visible. A tap on the bottom row flips expanded and calls
 * refresh, and the list's LayoutTransition animates rows appearing and disappearing. addItem hides
 * nothing, so callers call refresh once after adding items.
 */
package com.tellevik.upbc.cashier.layout;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevik.upbc.cashier.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的支付方式列表: shows the first tellevik_defCount items; a bottom row shows or hides the
 * others, animated over tellevik_duration ms.
 */
public class ExpandableLayout extends LinearLayout {

	/**
	 * Number of items shown while collapsed: 2 unless the XML sets tellevik_defCount.
	 */
	private final int defCount;
	private final LinearLayout listLayout;
	private final View bottomLayout;
	private final TextView bottomText;
	/**
	 * Kept alongside listLayout's children so refresh can index the items in the order they were
	 * added.
	 */
	private final List<PayTypeView> items = new ArrayList<PayTypeView>();
	private boolean expanded;

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tellevik_ExpandableLayout);
		defCount = a.getInt(R.styleable.tellevik_ExpandableLayout_tellevik_defCount, 2);
		int duration = a.getInt(R.styleable.tellevik_ExpandableLayout_tellevik_duration, 300);
		a.recycle();

		LayoutInflater.from(context).inflate(R.layout.tellevik_layout_expandable, this, true);
		listLayout = findViewById(R.id.tellevik_le_ll_list);
		bottomLayout = findViewById(R.id.tellevik_le_ll_bottom);
		bottomText = findViewById(R.id.tellevik_le_tv_text);

		LayoutTransition transition = new LayoutTransition();
		transition.setDuration(duration);
		listLayout.setLayoutTransition(transition);

		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				expanded = !expanded;
				refresh();
			}
		});
	}

	public void addItem(PayTypeView item) {
		items.add(item);
		listLayout.addView(item);
	}

	/**
	 * Shows the items and the bottom row as the expanded state and the item count require.
	 */
	public void refresh() {
		for (int i = 0; i < items.size(); i++) {
			// Example with defCount 2 and three items: collapsed shows items 0 and 1, expanded
			// shows all three.
			items.get(i).setVisibility(expanded || i < defCount ? VISIBLE : GONE);
		}
		// The row appears only when something can be hidden. With two items and defCount 2 it
		// stays gone.
		bottomLayout.setVisibility(items.size() > defCount ? VISIBLE : GONE);
		bottomText.setText(expanded ? R.string.tellevik_hide_other_pay_type : R.string.tellevik_show_other_pay_type);
	}
}
