/*
 * Employee select component carrying backFills as a list of untyped maps.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class EmployeeSelectComponent extends AbstractComponent {
    private List<Map> backFills;
}
