/*
 * Holds a click callback that receives an item's index and the clicked view.
 */
package com.elvarix.mdcar.view.scrollview;

import android.view.View;

public class EasyLayoutListener {
    public interface OnItemClickListener {
        void onItemClick(int index, View clickView);
    }
}
