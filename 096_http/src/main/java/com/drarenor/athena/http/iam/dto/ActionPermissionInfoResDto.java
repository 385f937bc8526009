package com.drarenor.athena.http.iam.dto;

import lombok.Data;

/**
 * 用户的作业权限
 */
@Data
public class ActionPermissionInfoResDto {
}
