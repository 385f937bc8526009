/*
 * Holds one response string, with Lombok-generated accessors.
 */
package com.drarenor.athena.uibot.support.thememap.domain;

import lombok.Data;

@Data
public class ThemeMapTagResponse {
    private String response;
}
