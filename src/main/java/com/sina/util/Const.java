/*
 * Holds shared static constants: result codes for collecting, message codes for showing and hiding
 * progress and thumbnails, and the parameter names and values sent with login requests.
 */
package com.sina.util;

/** 常量类 */
public class Const {

        public static final int CODE_COLLECT_SUCCESS = 0x000;
        // 在新浪微博中注册的应用ID
        public static final int APP_KEY = 0;
        // 常量：收藏已存在
        public static final int CODE_HAVED_COLLECT = 0x012;
        // 更新进度条常量
        public static final int MSG_SHOW_PROGRESS = 0xFFFFFF9C; // 显示进度条
        public static final int MSG_HIDE_PROGRESS = 0xFFFFFF9B; // 隐藏进度条
        public static final int MSG_SHOWTHUMBNAIL = 0xFFFFFF9A; // 显示缩略图

        /**
         * These login fields are not final, so they can be reassigned at runtime.
         */
        public static String LOGIN_APP_KEY = "client_id";
        public static String LOGIN_APP_VALUE = "YOUR_CLIENT_ID";
        public static String LOGIN_APP_SECRET_KEY ="client_secret";
        public static String LOGIN_APP_SECRET_VALUE ="YOUR_CLIENT_SECRET";


}
