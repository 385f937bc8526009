/*
 * Header of the main reply bubble, carrying a schema list and a label list.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;

/**
 * 对话主气泡Header组件
 */
@Data
public class ReplyHeadComponent extends CommonComponent {

    private List<String> schemaArray;
    private List<String> labelArray;

}
