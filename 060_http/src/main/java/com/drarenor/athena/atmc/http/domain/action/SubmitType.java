/*
 * Save settings whose Lombok equals and hashCode compare all four fields, nulls included.
 */
package com.drarenor.athena.atmc.http.domain.action;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 保存类型
 */
@Data
public class SubmitType implements Serializable {

    private Boolean isBatch;
    private String schema;
    private Boolean submitAll;
    private List<String> subSchemas;

}
