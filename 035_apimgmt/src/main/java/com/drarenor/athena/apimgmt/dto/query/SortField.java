package com.drarenor.athena.apimgmt.dto.query;

import lombok.Data;

/**
 * A sort of the API list: field and order (asc or desc).
 */
@Data
public class SortField {
    private String field;
    /**
     * Compared with "desc" ignoring case; anything else sorts ascending.
     */
    private String order;
}
