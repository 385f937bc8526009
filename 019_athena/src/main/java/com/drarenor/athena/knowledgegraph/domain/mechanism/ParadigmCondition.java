/*
 * Carries one tenant's field conditions for a paradigm code, with the condition payload typed as
 * Object, so any structure fits.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Because callSuper is false, equals and hashCode ignore the inherited LanguageEntity fields.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ParadigmCondition extends LanguageEntity {

    /**
     * 範式代號
     * e.g. DM, CS
     */
    private String paradigmCode;

    /**
     * 租戶 ID
     */
    private String tenantId;

    /**
     * 欄位條件
     */
    private Object conditions;

}
