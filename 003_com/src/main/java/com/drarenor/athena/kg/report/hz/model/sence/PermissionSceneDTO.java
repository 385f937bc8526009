/*
 * Scene code, untyped title and a nullable Boolean isAuthorized.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import lombok.Data;

@Data
public class PermissionSceneDTO {

    private Boolean isAuthorized;

    private Object sceneTitle;

    private String code;
}
