/*
 * Refers to a template by application, version and templateCode, with a list of intention strings.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import java.util.List;
import lombok.Data;

@Data
public class SceneTemplate {

    private String application;

    private String version;

    private String templateCode;

    private List<String> intentions;
}
