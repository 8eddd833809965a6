package com.example.zwjzgj.http;

/**
 * The server's endpoints, as paths under the base address. The base address is read at each
 * request from the system property zwjzgj.baseUrl, and is http://localhost:8080/ without it.
 */
public class CallUrls {
    //图形验证码
    public static final String CAPTCHA = "api/captcha";
    //短信验证码
    public static final String PHONECODE = "api/sms";
    //登录
    public static final String LOGIN = "api/login";
    //咨询记录
    public static final String CONSULT = "api/consult";

    /**
     * Read on every call, so tests can repoint it. The paths above have no leading slash, so the
     * base must end with '/'.
     */
    public static String getBaseUrl() {
        return System.getProperty("zwjzgj.baseUrl", "http://localhost:8080/");
    }
}
