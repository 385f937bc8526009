/*
 * Carries an update to one application's configuration, keyed by id, with its IAM application,
 * module and optional work ids. Lombok generates the accessors, builder and constructors. The
 * constraints apply only when the request is run through Bean Validation.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * mobile arrangement:update application configuration
 **/
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class UpdateAppcationConfigReq implements Serializable {
    private static final long serialVersionUID = -5089380165003428500L;

    @NotNull(message = "the id can not be null")
    private Long id;

    /**
     * NotNull rejects only null, so an empty or blank string still passes here and in the module
     * id.
     */
    @NotNull(message = "the iamApplicationId can not be null")
    private String iamApplicationId;

    @NotNull(message = "the iamModuleId can not be null")
    private String iamModuleId;

    /**
     * Carries no constraint, so it may be null.
     */
    private String iamWorkId;
}
