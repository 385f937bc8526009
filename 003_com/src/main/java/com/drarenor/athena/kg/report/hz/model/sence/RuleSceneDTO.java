/*
 * Lombok data holder for a rule scene: a code, untyped where, who, what and terminal parts, and a
 * list of when entries.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import java.util.List;
import lombok.Data;

@Data
public class RuleSceneDTO {

    private String code;

    private Object terminal;

    private Object where;

    private Object who;

    private Object what;

    private List<Object> when;
}
