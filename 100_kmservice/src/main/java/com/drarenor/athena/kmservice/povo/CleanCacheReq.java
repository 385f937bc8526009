/*
 * Lombok data holder for a cache-clean request, with a clean type, a tenant list and a pattern
 * list.
 */
package com.drarenor.athena.kmservice.povo;

import java.util.List;

import lombok.Data;

@Data
public class CleanCacheReq {

	private Integer cleanType;

	private List<String> tenants;

	private List<String> patterns;
}
