package com.drarenor.athena.apimgmt.constants;

/**
 * 標準API訊息內容: 訊息類別
 *
 */
public class StandardApiMessageTypeConstants {

  /**
     * 取得請求數據
     */
    public static final int REQUEST = 1;
    /**
     * 取得成功響應訊息
     */
    public static final int RESPONSE_SUCCESS = 2;
    /**
     * 取得失败响应消息
     */
    public static final int RESPONSE_FAILED = 3;
}
