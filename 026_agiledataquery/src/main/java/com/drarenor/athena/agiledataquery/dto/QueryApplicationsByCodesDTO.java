/*
 * Request holder for a set of codes, so duplicate codes are dropped.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

import java.util.Set;

@Data
public class QueryApplicationsByCodesDTO {
    private Set<String> codes;
}
