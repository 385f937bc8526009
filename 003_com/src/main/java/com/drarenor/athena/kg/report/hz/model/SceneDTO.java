package com.drarenor.athena.kg.report.hz.model;

import lombok.Data;

@Data
public class SceneDTO {

    private Object where;

    private Object when;

    private Object terminal;

    private Object who;

    private Object what;
}
