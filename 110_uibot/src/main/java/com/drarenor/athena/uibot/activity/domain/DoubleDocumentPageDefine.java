/*
 * Page definition that adds version, data source name, edit type and datamap strings.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class DoubleDocumentPageDefine extends PageDefine {
    private String version;
    private String dataSourceName;
    private String editType;
    private String datamap;
}
