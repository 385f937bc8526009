/*
 * Jackson-mapped holder for two strings read from the JSON keys countbound and tokenbound.
 */
package com.drarenor.athena.adt.domain.dto.cac;

import com.fasterxml.jackson.annotation.JsonProperty;

class Argument {
	@JsonProperty("countbound")
	private String countbound;
	@JsonProperty("tokenbound")
	private String tokenbound;
}
