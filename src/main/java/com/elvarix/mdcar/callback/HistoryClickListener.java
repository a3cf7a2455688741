/*
 * Callback for a history click, passing a single string tag.
 */
package com.elvarix.mdcar.callback;

public interface HistoryClickListener {

    //1.定义一个点击事件接口

    void onHistoryClick(String tag);//公开接口，抽象方法
}
