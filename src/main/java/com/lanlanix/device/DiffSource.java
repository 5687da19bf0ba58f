package com.lanlanix.device;

/**
* @describe 差分源信息回调
*/
public interface DiffSource {

    /**
    * 差分源消息
    * @param msg 消息对象
    */
    void onMessage(String msg);
}
