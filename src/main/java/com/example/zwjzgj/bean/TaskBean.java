package com.example.zwjzgj.bean;

/**
 * Captcha reply: data.url is the image as "data:image/png;base64,...", data.code_key names it.
 */
public class TaskBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The whole data URL; only the part after "base64," is the PNG itself.
         */
        private String url;
        private String code_key;

        public String getUrl() {
            return url;
        }

        public String getCode_key() {
            return code_key;
        }
    }
}
