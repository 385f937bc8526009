/*
 * Serializable request that names a link count query by system id and content code, both required.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class QueryCountLinkReq implements Serializable {

    private static final long serialVersionUID = -7008681126647988707L;

    @NotNull(message = "the systemId cannot be null")
    private Long systemId;

    /**
     * A code made only of whitespace is rejected as well as a null one.
     */
    @NotBlank(message = "the contentCode cannot be empty")
    private  String  contentCode;
}
