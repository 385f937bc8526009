/*
 * Shared string keys for metadata results: the per-row object, the check result and the count
 * result.
 */
package com.drarenor.athena.atdm.datasource.domain;

public interface ApiMetadataConstants {

    /**
     * 每一列結果返回的object
     */
    String METADATA_OBJECT = "object";

    /**
     * 檢核結果
     */
    String CHECK_RESULT = "check_result";

    /**
     * 計數結果
     */
    String COUNT_RESULT = "count_result";

}
