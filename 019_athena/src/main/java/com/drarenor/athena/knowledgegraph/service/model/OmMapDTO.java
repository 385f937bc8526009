/*
 * Lombok data holder for three optional identifiers, with a check for whether all of them are
 * blank.
 */
package com.drarenor.athena.knowledgegraph.service.model;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class OmMapDTO {

    private String omCompanyId;

    private String omSiteId;

    private String omRegionId;


    /**
     * True only when every field is null or an empty string; a whitespace-only value counts as
     * set.
     */
    public boolean isEmpty(){
        return StringUtils.isEmpty(omCompanyId) && StringUtils.isEmpty(omSiteId) && StringUtils.isEmpty(omRegionId);
    }
}
