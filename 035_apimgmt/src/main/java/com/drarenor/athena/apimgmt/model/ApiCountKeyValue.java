package com.drarenor.athena.apimgmt.model;

import lombok.Data;

/**
 * A count per approved status.
 */
@Data
public class ApiCountKeyValue {
    private Long key;
    private Long value;
}
