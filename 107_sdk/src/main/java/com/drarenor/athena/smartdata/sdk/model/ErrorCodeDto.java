/*
 * Holds an error code with its message; Lombok generates the accessors and an all-field
 * constructor.
 */
package com.drarenor.athena.smartdata.sdk.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ErrorCodeDto {

    private String errorCode;

    private String message;
}
