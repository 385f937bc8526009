/*
 * Lombok data holder that names a scene template by code and version, with its intention strings
 * and application.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import java.util.List;
import lombok.Data;

@Data
public class SceneTemplate {

    private String version;

    private String templateCode;

    private List<String> intentions;

    private String application;
}
