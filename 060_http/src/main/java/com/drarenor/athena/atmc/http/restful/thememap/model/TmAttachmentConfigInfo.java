/*
 * Groups the attachment settings, with Lombok generating the accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import java.util.List;

import lombok.Data;

@Data
public class TmAttachmentConfigInfo {
	private Boolean enable;
	private List<TmAttachmentConfig> configs;
	private TmApprovalConfigDTO approvalConfig;
}
