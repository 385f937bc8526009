/*
 * Identifies a scene target by code, name and version, with lists of its synonyms and intentions.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

import java.util.List;

@Data
public class SceneTargetInfo {
    private String targetCode;
    private String targetName;
    private String version;
    private List<String> synonym;
    private List<String> intentions;
}
