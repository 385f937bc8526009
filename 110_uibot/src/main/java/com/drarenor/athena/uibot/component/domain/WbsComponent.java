/*
 * Adds no fields; all its state is inherited from AbstractComponent.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class WbsComponent extends AbstractComponent {
}
