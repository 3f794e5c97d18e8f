/*
 * Holds app-wide settings as public static fields that any code can read or change: server base
 * addresses, a token and account that start empty, status and mode flags that start at zero,
 * screen size and device identifiers.
 */
package com.selnovan.thumei.Application.config;

/**
 * @program: THUMEI
 * @description: 应用全局参数类
 **/
public class AppConfig {
    public static String homeUrl = "http://api.example:8080/homemaking";
    public static String baseUrl = "http://api.example:8080";
    public static String token = "";
    public static String account = "";
    public static int status = 0;
    public static int mode = 0;
    public static int screenWidth, screenHeight;
    public static String androidId, duskyId;
}
