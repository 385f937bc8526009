package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;

/**
 * BatchUserRequestDTO
 */
@Data
public class BatchUserRequestDTO {
    private String list;
    private String category;
    private String appCode;
}
