/*
 * A resource's id and content together with its tag list.
 */
package com.drarenor.athena.set;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class TagEntity {

    private String resourceContent;

    private List<Tag> tags;

    private String resourceId;
}
