/*
 * Pairs a source system with query and update API strings and two field-description lists, one for
 * action parameters and one for query requests.
 */
package com.drarenor.athena.agiledataquery.domain.app;

import com.drarenor.athena.agiledataquery.domain.definition.FieldDescription;
import lombok.Data;

import java.util.List;

/**
 * Both lists stay null until they are set.
 */
@Data
public class ParamApi {

    /**
     * 来源系统
     */
    private String from;

    /**
     * 查询API
     */
    private String queryApi;

    /**
     * 更新API
     */
    private String updateApi;

    // 动作参数列表
    private List<FieldDescription> paramDescription;

    // 查询请求的参数
    private List<FieldDescription> queryRequestParmas;
    /**
     * 作用于动作监控列表
     */
    private boolean supportOperationUnit;
}
