/*
 * Card title definition: a prefix string followed by a list of field names.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;
import java.util.List;

@Data
public class TenantCardTitleDefinition {
    private List<String> fields;
    private String titlePrefix;
}
