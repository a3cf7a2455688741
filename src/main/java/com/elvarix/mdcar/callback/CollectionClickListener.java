/*
 * Callback for a collection click, passing position, car id and collected flag.
 */
package com.elvarix.mdcar.callback;

public interface CollectionClickListener {

    //1.定义一个点击事件接口

    void onCollectionClick(int position,int carId, boolean collected) ;//公开接口，抽象方法
}
