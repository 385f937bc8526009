/*
 * Carries an actionId with metadata, data and data-tag content, each held as an untyped map.
 */
package com.drarenor.athena.show.domain.queryDefine;

import java.util.Map;
import lombok.Data;

@Data
public class PullDataDTO {

    private String actionId;

    private Map<String, Object> metadata;

    private Map<String, Object> data;

    private Map<String, Object> dataTag;
}
