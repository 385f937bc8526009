/*
 * Serializable Lombok request type; it declares nothing beyond serialVersionUID.
 */
package com.drarenor.athena.semc.dto.mobile;

import lombok.Data;

import java.io.Serializable;

@Data
public class UpdateAppcationStatusReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
