/*
 * Pairs a numeric status with its description; Lombok @Data generates accessors and equality.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

@Data
public class BaseDTO {
    private int status;
    private String statusDescription;
}
