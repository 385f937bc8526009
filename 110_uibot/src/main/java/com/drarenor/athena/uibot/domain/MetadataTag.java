/*
 * Tag id, action id and a raw resource map, with Lombok accessors.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Getter;
import lombok.Setter;

import java.util.Map;

@Getter
@Setter
public class MetadataTag {

    private Long tagId;
    private String actionId;
    private Map resourceContent;
}
