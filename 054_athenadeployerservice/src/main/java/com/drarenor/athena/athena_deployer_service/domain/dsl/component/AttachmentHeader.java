/*
 * Names one attachment header; equality compares only attachmentHeaderName, not inherited
 * component fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class AttachmentHeader extends AbstractComponent {

    private String attachmentHeaderName;
}
