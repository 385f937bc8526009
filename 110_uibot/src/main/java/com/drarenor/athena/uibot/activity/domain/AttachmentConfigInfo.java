/*
 * Lombok-generated data holder grouping an enable flag, attachment configs and approval settings.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class AttachmentConfigInfo {

    private Boolean enable;

    private List<AttachmentConfig> configs;

    private ApprovalConfigDTO approvalConfig;

}
