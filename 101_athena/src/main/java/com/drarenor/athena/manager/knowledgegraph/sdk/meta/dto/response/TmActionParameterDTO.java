/*
 * One action parameter: name, type, value, source and whether required.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import lombok.Data;

/**
 * 动作参数
 */
@Data
public class TmActionParameterDTO {
    private String name;
    private String type;
    private String value;
    private String source;
    private boolean required;
}
