package com.drarenor.athena.semc.dto.message;

import lombok.Data;

import java.io.Serializable;

/**
 * It has no fields, so toString prints only the class name.
 */
@Data
public class QueryTemplateListResp implements Serializable {

    private static final long serialVersionUID = 1L;
}
