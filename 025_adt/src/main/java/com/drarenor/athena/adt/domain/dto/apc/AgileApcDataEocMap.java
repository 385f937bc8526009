/*
 * Serializable Lombok holder for an EOC company and an EOC site, each kept as an id plus name.
 */
package com.drarenor.athena.adt.domain.dto.apc;

import lombok.Data;

import java.io.Serializable;

/**
 * Apc對應的eocMap
 */
@Data
public class AgileApcDataEocMap implements Serializable {
	private String eocCompanyId;
	private String eocCompanyName;
	private String eocSiteId;
	private String eocSiteName;
}
