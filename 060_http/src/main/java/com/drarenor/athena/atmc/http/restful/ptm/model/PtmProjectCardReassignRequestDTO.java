/*
 * Holds a project card id, a new person in charge with name, and a comment; Lombok generates
 * accessors, builder and constructors.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PtmProjectCardReassignRequestDTO {
	
	/**
	 * Boxed Long, so it stays null when the builder or no-arg constructor omits it.
	 */
	private Long projectCardId;
	private String newPersonInCharge;
	private String newPersonInChargeName;
	private String comment;
}
