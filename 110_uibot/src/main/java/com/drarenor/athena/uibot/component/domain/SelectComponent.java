/*
 * Select component data: a confirm title and an enum key.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class SelectComponent extends AbstractComponent {
    private String confirmTitle;
    private String enumKey;
}
