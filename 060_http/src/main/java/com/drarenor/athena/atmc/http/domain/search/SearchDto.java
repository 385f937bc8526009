/*
 * Search input with an integer type and a name.
 */
package com.drarenor.athena.atmc.http.domain.search;

import lombok.Data;

/**
 * SearchDto
 */
@Data
public class SearchDto {
    private int type;
    private String name;
}
