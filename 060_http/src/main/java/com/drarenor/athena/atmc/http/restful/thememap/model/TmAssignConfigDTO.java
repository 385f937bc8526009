/*
 * Holds assignment settings; Lombok generates accessors, both constructors and a builder, so
 * instances come from new or builder().
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.domain.action.SubmitAction;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmAssignConfigDTO {
	/**
	 * A boxed Boolean, so it is null until set.
	 */
	private Boolean assignAble;
	private TmUserDTO assignTo;
    private SubmitAction action;
}
