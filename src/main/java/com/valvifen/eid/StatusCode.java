/*
 * Integer status codes, each constant named after its own value; this class gives no meaning
 * beyond the number itself.
 */
package com.valvifen.eid;

/**
 * 状态码
 *
 */
public class StatusCode {

    public static final int CODE_100 = 100;
    public static final int CODE_101 = 101;
    public static final int CODE_200 = 200;
    public static final int CODE_300 = 300;
    public static final int CODE_301 = 301;
    public static final int CODE_302 = 302;
    public static final int CODE_400 = 400;
    public static final int CODE_500 = 500;
    public static final int CODE_900 = 900;
}
