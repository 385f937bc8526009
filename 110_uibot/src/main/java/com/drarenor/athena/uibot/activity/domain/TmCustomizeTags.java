/*
 * Customised tag setting: a single tag and value, a list of ThemeMapTag entries, and an actionId
 * typed as Object.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.support.thememap.domain.ThemeMapTag;

import java.util.List;

import lombok.Data;

@Data
public class TmCustomizeTags {
    private Object actionId;
    private String tag;
    private List<ThemeMapTag> tags;
    private String value;
}
