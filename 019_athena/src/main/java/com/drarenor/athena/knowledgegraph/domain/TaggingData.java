/*
 * MongoDB document in the taggingData collection that ties a tag id to a resource id and its
 * content.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "taggingData")
@Data
public class TaggingData {

    /**
     * mongoId is the document key, so the Long id below is stored as an ordinary field.
     */
    @Id
    private String mongoId;

    private Long id;

    private String tagId;

    private String resourceId;

    private ResourceContent resourceContent;
}
