package com.drarenor.athena.semc.dto.menu;

import lombok.Data;

import java.io.Serializable;

/**
 * It has no fields, so every instance equals any other.
 */
@Data
public class DeleteMenuTemplateReq implements Serializable {

    private static final long serialVersionUID = 1L;
}
