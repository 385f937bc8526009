/*
 * Describes the labels placed on one task card, scoped by tenant, version and page, plus delete
 * and tenant flags.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import java.util.List;

import lombok.Data;

/**
 * @Description 卡片标签
 */

@Data
public class CardLabel {
    private String tenantId;
    private String version;
    private String taskCode;
    private List<LabelVO> labels;
    private boolean delete;
    private boolean ifTenant;
    private String pageCode;
}
