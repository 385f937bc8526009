/*
 * Carries a single intention string on top of the fields inherited from BaseObject.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.domain.common.BaseObject;
import lombok.Data;

/**
 * 意图
 */
@Data
public class IntentionsDTO extends BaseObject {

    private String intention;
}
