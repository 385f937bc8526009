/*
 * Pairs a tenantId with a userId; both are plain strings and stay null until set.
 */
package com.drarenor.athena.agiledataquery.model.ppt;

import lombok.Data;

@Data
public class PptDefaultOwner {

    private String tenantId;

    private String userId;
}
