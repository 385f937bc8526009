package com.drarenor.athena.http.asset;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * Permission Request Info DTO
 * 权限请求信息 DTO
 * <p>
 * Business Logic / 业务逻辑:
 * - 定义权限请求的 URL、Header 和响应解析脚本。
 * - header 中可使用 {iamToken} 占位符。
 */
@Data
public class DataPermissionRequestInfoDto {
    /**
     * Literal token that header values are compared against; a value equal to it is meant to be
     * replaced by the caller's IAM token.
     */
    public static final String HEADER_PLACEHOLDER_IAM_TOKEN="{iamToken}";

    /** 请求 URL */
    private String url;

    /** 请求 Header，value 可为 "{iamToken}" 占位符 */
    private JSONObject headers;

    /** 结果解析脚本 */
    private String responseScript;
}
