/*
 * Shared string keys for metadata objects, check and count results, and percentages.
 */
package com.drarenor.athena.show.infrastructure.meta;

public interface ApiMetadataConstants {
    String METADATA_OBJECT = "object";
    String CHECK_RESULT = "check_result";
    String COUNT_RESULT = "count_result";
    String PERCENT = "percent";
}
