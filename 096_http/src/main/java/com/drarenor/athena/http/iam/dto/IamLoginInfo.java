package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * IAM 登录信息（集成 token）
 */
@Data
public class IamLoginInfo {
}
