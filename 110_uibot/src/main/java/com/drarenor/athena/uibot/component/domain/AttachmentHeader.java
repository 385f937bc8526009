/*
 * A component that carries only the name of an attachment header.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class AttachmentHeader extends AbstractComponent {
    private String attachmentHeaderName;
}
