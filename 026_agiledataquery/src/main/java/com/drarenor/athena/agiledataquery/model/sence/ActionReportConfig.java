/*
 * Ties an actionId to untyped showType and show values.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class ActionReportConfig {

    private String actionId;

    private Object showType;

    private Object show;
}
