/*
 * Pair of a type string and its value string.
 */
package com.drarenor.athena.domain.core.approve;

import lombok.Data;

@Data
public class ApproveInitiator {

    private String value;

    private String type;
}
