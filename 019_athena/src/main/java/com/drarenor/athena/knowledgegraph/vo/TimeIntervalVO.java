/*
 * Holds one time-interval code; Lombok @Data generates its accessors.
 */
package com.drarenor.athena.knowledgegraph.vo;

import lombok.Data;

@Data
public class TimeIntervalVO {

    private String timeIntervalCode;

}
