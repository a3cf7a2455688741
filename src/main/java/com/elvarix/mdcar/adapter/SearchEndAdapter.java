/*
 * Adds nothing to SearchAdapter; it only gives SearchEndActivity an adapter type of its own.
 */
package com.elvarix.mdcar.adapter;

import android.app.Activity;

/**
 * The result list of SearchEndActivity: the same auction rows, data and listeners as the search
 * screen's list (SearchAdapter, row layout R.layout.item_car_list).
 */
public class SearchEndAdapter extends SearchAdapter {

    public SearchEndAdapter(Activity activity) {
        super(activity);
    }
}
