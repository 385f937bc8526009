/*
 * Lombok holder tying a resource's id and content to its tags and an extended-info map.
 */
package com.drarenor.athena.datamap.povo;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class TagEntity {

    private String resourceContent;

    private String resourceId;

    private List<Tag> tags;

    private Map<String,Object> extendedInfo;
}
