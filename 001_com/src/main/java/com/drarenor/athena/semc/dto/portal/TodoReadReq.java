/*
 * Serializable Lombok request type; only serialVersionUID is declared.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class TodoReadReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
