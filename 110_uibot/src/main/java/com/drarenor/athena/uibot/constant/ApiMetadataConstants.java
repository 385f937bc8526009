/*
 * Three string keys; interface fields are implicitly public static final.
 */
package com.drarenor.athena.uibot.constant;

public interface ApiMetadataConstants {
    String METADATA_OBJECT ="object";
    String CHECK_RESULT = "check_result";
    String COUNT_RESULT = "count_result";
}
