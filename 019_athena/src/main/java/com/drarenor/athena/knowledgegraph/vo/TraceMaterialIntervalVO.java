/*
 * Wraps a list of time-interval codes; Lombok generates the accessors.
 */
package com.drarenor.athena.knowledgegraph.vo;

import java.util.List;

import lombok.Data;

@Data
public class TraceMaterialIntervalVO {

    private List<TimeIntervalVO> traceMaterialInterval;

}
