/*
 * Callback receiving a clicked row position; PayTypeView uses it for payment-type rows.
 */
package com.elvarix.mdcar.callback;

public interface ItemClickListener {

    //1.定义一个点击事件接口

    void onItemClick(int position);//公开接口，抽象方法
}
