package com.example.zwjzgj.bean;

/**
 * Reply to a consultation record; code is 200 on success, msg is shown otherwise.
 */
public class SubmitBean {
    /**
     * An int, because consultation replies send 200 unquoted; LoginBean2 holds it as a String.
     */
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
