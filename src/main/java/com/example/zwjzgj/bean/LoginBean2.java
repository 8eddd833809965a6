package com.example.zwjzgj.bean;

/**
 * Reply to the SMS code request; code is "200" on success, msg is shown to the user.
 */
public class LoginBean2 {
    /**
     * A String, because these replies quote it as "200", unlike SubmitBean's int code.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
