/*
 * Lombok data holder that groups an app code and a module code with their per-action permission
 * entries.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.util.List;

/**
 * FunctionPermissionDTO
 */
@Data
public class FunctionPermissionDTO {
    private String appCode;
    private String moduleCode;
    private List<ActionPermissionDTO> action;
}
