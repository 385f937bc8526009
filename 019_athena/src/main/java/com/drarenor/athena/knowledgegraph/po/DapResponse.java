/*
 * Wraps one untyped response value; DataMapService.filterListByBusinessCondition fills it through
 * JSON.
 */
package com.drarenor.athena.knowledgegraph.po;

import lombok.Data;

@Data
public class DapResponse {

    private Object response;
}
