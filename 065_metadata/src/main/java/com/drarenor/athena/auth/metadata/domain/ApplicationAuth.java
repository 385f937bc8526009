/*
 * Lombok @Data holder that ties one application to its manager and user lists and an untyped
 * authorization payload.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.List;

import lombok.Data;

@Data
public class ApplicationAuth {
    // id
    private String code;
    // 应用id
    private String appCode;
    // 管理者列表
    private List<String> mgrList;
    // 使用者列表
    private List<String> actorList;
    // 权限信息
    private Object authInfo;
}
