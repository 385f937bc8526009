/*
 * Identifies a guide configuration by app code, code, type and version string.
 */
package com.drarenor.athena.knowledgegraph.domain.guide;

import lombok.Data;

@Data
public class GuideConfig {

    private String appCode;

    private String code;

    private String type;

    private String version;
}
