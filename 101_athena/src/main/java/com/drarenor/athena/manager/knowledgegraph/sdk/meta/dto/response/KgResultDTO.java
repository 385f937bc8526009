/*
 * Knowledge-graph response envelope: status code, its description and typed payload.
 */
package com.drarenor.athena.manager.knowledgegraph.sdk.meta.dto.response;

import lombok.Data;

/**
 * 知识图谱结果体
 */
@Data
public class KgResultDTO<T> {
    private Integer status;
    private String statusDescription;
    private T response;
}
