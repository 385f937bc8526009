/*
 * Jackson-mapped pair of strings read from the JSON keys type and id.
 */
package com.drarenor.athena.adt.domain.dto.cac;

import com.fasterxml.jackson.annotation.JsonProperty;

class AffectedItem{
	@JsonProperty("type")
	private String type;
	@JsonProperty("id")
	private String id;
}
