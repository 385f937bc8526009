/*
 * A scene code plus five untyped parts: terminal, where, who, what and when.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class RuleSceneDTO {

    private String code;

    private Object terminal;

    private Object where;

    private Object who;

    private Object what;

    private Object when;
}
