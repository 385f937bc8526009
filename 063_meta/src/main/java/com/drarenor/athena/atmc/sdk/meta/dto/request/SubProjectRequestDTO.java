/*
 * Request naming a project, a project code and activity codes, built through Lombok's builder or
 * setters.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class SubProjectRequestDTO {
	private Long projectId;
	private String tmProjectCode;
	/**
	 * Left null when the builder never sets it.
	 */
	private List<String> tmActivityCodes;
}
