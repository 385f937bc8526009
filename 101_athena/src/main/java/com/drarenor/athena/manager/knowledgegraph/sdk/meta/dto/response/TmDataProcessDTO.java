/*
 * Data processing step of an action: its type, service, when and where it applies, filter and
 * source names, and parameters.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import java.util.List;

import lombok.Data;

/**
 * 动作数据处理
 */
@Data
public class TmDataProcessDTO {
    private String type;
    private String serviceName;
    private String activePoint;
    private String applyTo;
    private List<String> dataFilterNames;
    private List<String> dataSourceNames;
    private Object paras;
}
