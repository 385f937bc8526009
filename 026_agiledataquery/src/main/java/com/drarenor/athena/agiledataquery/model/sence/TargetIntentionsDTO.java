/*
 * Pairs a target name with a set of intentions, inheriting shared fields from BaseObject.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.domain.common.BaseObject;
import lombok.Data;

import java.util.Set;

/**
 * Lombok's generated equals and hashCode use only targetName and intentions, because callSuper is
 * not set.
 */
@Data
public class TargetIntentionsDTO extends BaseObject {
    private String targetName;
    /**
     * Being a Set, it collapses intentions that are equal under IntentionsDTO's equals and
     * hashCode.
     */
    private Set<IntentionsDTO> intentions;
}
