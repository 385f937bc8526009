package com.drarenor.athena.atmc.http.restful.iam.model;

import lombok.Data;

import java.util.List;

/**
 * UserMetadataDTO
 */
@Data
public class UserMetadataDTO {
    /**
     * Key/value entries; each one names its tenant.
     */
    private List<Metadata> metadata;
}
