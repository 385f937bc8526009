/*
 * Action id with an untyped intentions value.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import lombok.Data;

@Data
public class ActionIntentions {

    private Object intentions;

    private String actionId;
}
