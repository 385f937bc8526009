/*
 * Shared constants for assembly features: a Mongo field prefix, data-collector job keys, and the
 * allowed type-code pattern.
 */
package com.drarenor.athena.constants;

import java.util.regex.Pattern;

public interface AssemblyConstants {
    interface Mongo{
        String FIELD_PATTERN_NAME = "lang.name.";
    }
    interface DataCollector {
        String JOB_GROUP = "AssetDataCollect";
        String JOB_DETAIL_ASSET_TYPE_ID = "assetTypeId";
    }

    String TYPE_PATTERN_TIP = "只能大小写字母、数字和下划线";
    /**
     * The + quantifier rejects an empty string, and the anchors force a whole-string match.
     */
    String TYPE_PATTERN_STR = "^[a-zA-Z0-9_]+$";
    Pattern TYPE_PATTERN = Pattern.compile(TYPE_PATTERN_STR);
}
