/*
 * Mutable state carried through one parse: the tenant, the capacity and ability being built, named
 * parameters, the target source, a Cypher text buffer and a plugin id. Lombok @Data supplies the
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.knowledgegraph.mechanism;

import com.drarenor.athena.mechanism.common.MechanismAbility;
import com.drarenor.athena.mechanism.pre.MechanismCapacity;
import com.drarenor.athena.mechanism.widgets.SourceWidget;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class MechanismParseContext {

    private String tenantId;
    private String tenantVersion;

    private MechanismCapacity capacity;
    private MechanismAbility logic;

    /**
     * The map and the builder are created eagerly, so parsers can add parameters and append Cypher
     * without null checks.
     */
    private Map<String, Object> namedParams = new HashMap<>();

    private SourceWidget targetSource;
    private StringBuilder cypherSb = new StringBuilder();
    private String pluginId;

    /**
     * Constant key names; fields declared in an interface are implicitly public static final.
     */
    public interface Names {
        String taskCode = "taskCode";
        String projectCode = "projectCode";
        String im_userId = "im_userId";
        String im_performerId = "im_performerId";

        String fields = "fields";
        String decision_variable = "decision_variable";
        String checkCondition = "checkCondition";
    }
}
