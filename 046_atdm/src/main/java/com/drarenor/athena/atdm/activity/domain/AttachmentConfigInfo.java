/*
 * Wraps an overall enable flag and the list of per-category attachment configs.
 */
package com.drarenor.athena.atdm.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class AttachmentConfigInfo {

    private Boolean enable;

    private List<AttachmentConfig> configs;
}
