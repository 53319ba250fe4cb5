package com.sh.androidptsdk.common.entity;

/**
 * A payment result for the game's observer: 9000 is success, else an error code and message.
 */
public class PayBackInfo {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
