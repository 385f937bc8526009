/*
 * Lombok data holder for an area component with a display name and a list of page definitions.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.PageDefine;

import java.util.List;

import lombok.Data;

@Data
public class DynamicAreaComponent extends AbstractComponent {
    private String displayName;
    private List<PageDefine> queryButton;
}
