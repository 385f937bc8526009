/*
 * Pairs a target name with its intentions, which are kept in a Set so equal entries collapse.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import java.util.Set;
import lombok.Data;

@Data
public class TargetIntentionsDTO {

    private Set<IntentionsDTO> intentions;

    private String targetName;
}
