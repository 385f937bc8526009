/*
 * Holds the list of attachment headers, each of which is itself a component.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;

/**
 * 附件组件
 */
@Data
public class AttachmentComponent extends AbstractComponent {
    private List<AttachmentHeader> attachmentHeader;
}
