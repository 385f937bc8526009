/*
 * Shared string constants: one metadata name and two result-object keys.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

public interface ApiMetadataConstants {

    /**
     * 元数据名
     */
    String METADATA_OBJECT = "object";

    /**
     * 检查结果对象key
     */
    String CHECK_RESULT = "check_result";

    /**
     * 计数结果对象key
     */
    String COUNT_RESULT = "count_result";
}
