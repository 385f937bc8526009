/*
 * Lombok-accessor holder for the fields to copy and the copy mode, typed by
 * UiBotConstants.OperationCopyMode.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.constant.UiBotConstants;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class CopyOperationConfig {
    // 选择字段
     private List<String> fieldNames;
    // 选择模式
     private UiBotConstants.OperationCopyMode copyMode ;
}
