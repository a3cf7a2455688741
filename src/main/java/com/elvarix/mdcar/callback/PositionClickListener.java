/*
 * Callback receiving a clicked position, with the same shape as ItemClickListener.
 */
package com.elvarix.mdcar.callback;

public interface PositionClickListener {

    //1.定义一个点击事件接口

    void onPositionClick(int position);//公开接口，抽象方法
}
