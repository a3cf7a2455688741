/*
 * Callback for a brand click, passing the position and item text.
 */
package com.elvarix.mdcar.callback;

public interface BrandClickListener {

    //1.定义一个点击事件接口

    void onBrandClick(int position, String itemText);//公开接口，抽象方法
}
