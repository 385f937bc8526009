/*
 * Knowledge-graph tag reply: a response string plus the tag definitions.
 */
package com.drarenor.athena.atdm.action.dto.uibot;

import lombok.Data;

import java.util.List;

@Data
public class ThemeMapTagResponse {

    private String response;

    private List<TagDefinition> tags;
}
