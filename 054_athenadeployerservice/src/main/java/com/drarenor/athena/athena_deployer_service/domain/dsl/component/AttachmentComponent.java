/*
 * Component carrying a list of attachment headers, each itself a component with a name.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class AttachmentComponent extends AbstractComponent {

    private List<AttachmentHeader> attachmentHeader;
}
