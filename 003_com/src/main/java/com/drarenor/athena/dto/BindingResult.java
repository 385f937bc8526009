/*
 * Outcome with nullable Boolean success and changeMap flags and a message string.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class BindingResult {

    private Boolean changeMap;

    private String msg;

    private Boolean success;
}
