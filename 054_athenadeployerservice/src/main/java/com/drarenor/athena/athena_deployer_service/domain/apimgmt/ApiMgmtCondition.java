/*
 * One API-management search criterion, holding condition, content and equation as plain strings.
 */
package com.drarenor.athena.athena_deployer_service.domain.apimgmt;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * api 管理查询条件项
 */
@Data
@Accessors(chain = true)
public class ApiMgmtCondition {

    private String condition;

    private String content;

    private String equation;
}
