/*
 * Scene split into where, when, terminal, who and what parts, all untyped; only when is a list.
 */
package com.drarenor.athena.kg.report.hz.model;

import java.util.List;
import lombok.Data;

@Data
public class SceneDTO {

    private Object where;

    private List<Object> when;

    private Object terminal;

    private Object who;

    private Object what;
}
