/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for these approval
 * settings.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class TmApprovalConfigDTO {
	private TmDmcAccount dmcAccount;
	private String buckets;
	private String uploadCategory;
	private TmFileUploadLimit fileUploadLimit;
}
