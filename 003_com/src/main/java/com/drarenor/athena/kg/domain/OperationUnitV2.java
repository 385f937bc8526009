/*
 * Holds a primitive region flag, which defaults to false, and an eoc_mapping_id string.
 */
package com.drarenor.athena.kg.domain;

import lombok.Data;

@Data
public class OperationUnitV2 {

    private boolean region;

    private String eoc_mapping_id;
}
