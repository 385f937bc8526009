/*
 * Links one tag id to a resource and its content within a tenant.
 */
package com.drarenor.athena.athenadeployer.domain.tag;

import lombok.Builder;
import lombok.Data;

import org.springframework.data.annotation.Id;

@Data
@Builder
public class TaggingData {
    /**
     * Store key, separate from the numeric id field.
     */
    @Id
    private String objectId;
    private String resourceId;
    private String resourceContent;
    private Long tagId;
    private Long id;
    private String tenantId;
}
