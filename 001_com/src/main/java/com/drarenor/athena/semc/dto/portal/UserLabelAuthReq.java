/*
 * Serializable Lombok request holding a file id and a file name as strings.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class UserLabelAuthReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileId;

    private String fileName;
}
