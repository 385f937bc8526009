/*
 * Serializable Lombok paging request with an isEnable flag, page number and size, and tenantId,
 * application and knowledge string filters.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class KnowledgeApplicationListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isEnable;

    private Integer pageNum;

    private Integer pageSize;

    private String tenantId;

    private String application;

    private String knowledge;
}
