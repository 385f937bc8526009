/*
 * Stored in the named MongoDB collection, each document holding untyped relations and afterBFS
 * values for one app code and version, created through @Builder.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import lombok.Builder;
import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Builder
@Document(collection = "agiledatainquiry_implicit_association")
public class ImplicitAssociation {
    private String appCode;
    private String version;
    private Object relations;
    private Object afterBFS;
}
