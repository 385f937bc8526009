package com.drarenor.athena.apimgmt.service.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A header of the request or response metadata.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HeaderField {
    /**
     * Header name; the description carries its text per language.
     */
    private String name;
    private Description description;
}
