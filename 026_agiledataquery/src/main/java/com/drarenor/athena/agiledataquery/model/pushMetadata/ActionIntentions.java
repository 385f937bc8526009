/*
 * Links an actionId to intentions, which are held as an untyped Object.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import lombok.Data;

@Data
public class ActionIntentions {

    private Object intentions;

    private String actionId;
}
