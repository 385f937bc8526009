/*
 * For one tenant, identified by code and tenant id, maps paradigm keys to lists of strings.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class MechanismTenantParadigm {

    private String code;

    private String tenantId;

    private Map<String, List<String>> paradigms;
}
