/*
 * Links an asset id to an application and an env.
 */
package com.drarenor.athena.athenadeployer.domain;

import lombok.Data;

@Data
public class AssetDefinitionRecord {
    private String assetId;
    private String application;
    private String env;
}
