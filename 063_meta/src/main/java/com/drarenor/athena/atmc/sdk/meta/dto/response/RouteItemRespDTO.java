/*
 * Holds one route step with its milestone state, click, disabled and init flags, and the
 * activities listed under it; Lombok generates accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.drarenor.athena.atmc.sdk.meta.enums.MilestoneState;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RouteItemRespDTO {
    private String id;
    private String name;
    private String pass;
    private String type;
    /**
     * This field has package access, but the class-level Lombok annotations still generate its
     * getter and setter.
     */
    List<TaskPanelActivityRespDTO> taskCodes;
    private MilestoneState milestoneState;
    private Boolean clickable;
    private Boolean disabled;
    private Boolean init;
}
