/*
 * Lombok data holder for a template's title and subtitle text.
 */
package com.drarenor.athena.uibot.domain;

import lombok.Data;

@Data
public class TemplateContentData {
    private String subTitle;
    private String title;
}
