/*
 * Plain schema, title and value triple, listed inside GroupFieldDTO.fields.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class GroupFields {
    private String schema;
    private String title;
    private String value;
}
