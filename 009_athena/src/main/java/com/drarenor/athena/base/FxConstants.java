/*
 * String constants for expressions: a collection name prefix, a default version, and the names of
 * two custom connectors.
 */
package com.drarenor.athena.base;

public class FxConstants {

    /**
     *窄表达式
     */
    public static final String COLLECTION_PREFIX = "fx_";
    public static final String DEFAULT_VERSION = "1.0";

    /**
     * 窄表达式自定义连接器
     */
    public static final String BROWSE_PAGE_DATA_CONNECTOR = "fx_browse_page_data_connector";
    public static final String EDIT_PAGE_DATA_CONNECTOR = "fx_edit_page_data_connector";

}
