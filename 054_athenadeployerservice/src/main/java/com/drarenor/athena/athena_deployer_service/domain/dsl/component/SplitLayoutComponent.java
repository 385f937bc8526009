/*
 * Lombok data component that adds an orientation string and a disabled flag to AbstractComponent.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import lombok.Data;

@Data
public class SplitLayoutComponent extends AbstractComponent {
    // 容器/左右风格
    private String orientation;
    private Boolean disabled;
}
