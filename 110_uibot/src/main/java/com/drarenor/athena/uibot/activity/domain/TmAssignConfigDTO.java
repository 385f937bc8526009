/*
 * Reassignment settings for an activity. Lombok's builder and constructors let callers build it
 * fully populated or set it field by field.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TmAssignConfigDTO {
    private Boolean assignAble; //是否可轉派
    private Map action;         //轉派action設定
}
