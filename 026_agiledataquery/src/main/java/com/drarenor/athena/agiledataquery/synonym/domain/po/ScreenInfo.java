/*
 * Holds a code, a scene title and a description as strings.
 */
package com.drarenor.athena.agiledataquery.synonym.domain.po;

import lombok.Data;

@Data
public class ScreenInfo {

    private String code;

    private String sceneTitle;

    private String description;
}
