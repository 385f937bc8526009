/*
 * Links a view code to its application, its model id and its data view info.
 */
package com.drarenor.athena.athenadeployer.domain.dataView;

import lombok.Data;

@Data
public class ViewInfo {
    private String code;
    private String application;
    private String modelId;
    private DataViewViewInfo dataView;
}
