// Stand-in for the NetEase call kit call result: code 0 is success.
package com.netease.yunxin.nertc.nertcvideocall.bean;

public class CommonResult<T> {

    public final int code;
    public final String msg;
    public final T data;

    public CommonResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public boolean isSuccessful() {
        return code == 0;
    }
}
