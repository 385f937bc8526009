/*
 * Lombok data holder with an action and a service, both typed as Object, plus the metadata fields
 * to show.
 */
package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import lombok.Data;
import java.util.List;

@Data
public class ShowMetadata {
    private Object actionId;
    private Object serviceName;
    private List<MetadataField> showFields;
}
