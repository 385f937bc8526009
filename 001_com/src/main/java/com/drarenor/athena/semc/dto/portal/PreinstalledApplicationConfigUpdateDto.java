/*
 * Request body for updating the config of one or more preinstalled applications of a given type,
 * with optional binding and status flags.
 */
package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class PreinstalledApplicationConfigUpdateDto {

    @NotBlank(message = "the applicationType can not be empty")
    private String applicationType;

    /**
     * A null list and an empty list both fail validation.
     */
    @NotEmpty(message = "the preinstalledApplicationId can not be empty")
    private List<Long> preinstalledApplicationId;

    @Valid
    private JSONObject config;

    private Integer userBindFlag;

    private Integer status;
}
