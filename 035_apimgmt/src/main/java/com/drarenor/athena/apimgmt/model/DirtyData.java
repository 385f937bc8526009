package com.drarenor.athena.apimgmt.model;

import lombok.Data;

/**
 * An API version whose data names point at a missing parent or version.
 */
@Data
public class DirtyData {
    private Long id;
}
