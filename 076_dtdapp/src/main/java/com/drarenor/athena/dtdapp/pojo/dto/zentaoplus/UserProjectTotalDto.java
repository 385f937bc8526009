/*
 * Immutable project totals; the generated constructor takes projectId, estimate and consumed in
 * that order.
 */
package com.drarenor.athena.dtdapp.pojo.dto.zentaoplus;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class UserProjectTotalDto {
    private final int projectId;
    private final double estimate;
    private final double consumed;
}
