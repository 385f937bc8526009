/*
 * Dictionary entry pairing a code with its value string.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

@Data
public class TmDictByKey {
    private String code;
    private String value;
}
