/*
 * Date picker component adding only a nullable inline flag to CommonComponent.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

@Data
public class DatepickerComponent extends CommonComponent {

    private Boolean inline;

}
