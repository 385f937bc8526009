/*
 * Request carrying a task id and sharing details, built through Lombok's builder or setters.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class PanelInfoRequestDTO {
	private Long taskId;
	/**
	 * Lombok generates isShare() and setShare() for this boolean, not getIsShare().
	 */
	private boolean isShare;
	private String shareCode;
}
