/*
 * Carries the labels for one task code under a tenant, version and page code, plus two primitive
 * flags, delete and ifTenant, that default to false.
 */
package com.drarenor.athena.agiledataquery.domain.task;

import lombok.Data;

import java.util.List;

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
