/*
 * Application code, name and app token that IAM returns inside ResultDto data.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * IAM 应用信息
 */
@Data
public class IamAppInfo {
    private String code;
    private String name;
    private String appToken;
}
