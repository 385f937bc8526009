/*
 * Holds a list of untyped maps, a category as a plain string rather than the ReassignCategory
 * enum, and an app code.
 */
package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * BatchUserRequestDTO
 */
@Data
public class BatchUserRequestDTO {
    private List<Map> list;
    private String category;
    private String appCode;
}
