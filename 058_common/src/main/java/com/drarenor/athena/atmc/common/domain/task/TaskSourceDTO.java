/*
 * Holds one EOC data source, its code, name and type, plus the ids it covers.
 */
package com.drarenor.athena.atmc.common.domain.task;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 項目EOC資料來源  用來尋找其他關聯資料
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
@EqualsAndHashCode(exclude = "sourceIds")
public class TaskSourceDTO {
    private String eocCode;
    private String eocName;

    private Integer eocType;

    /**
     * 資料來源的ids
     */
    private Set<String> sourceIds;

    /**
     * Leaves eocCode and sourceIds null.
     */
    public TaskSourceDTO(String eocName, Integer eocType) {
        this.eocName = eocName;
        this.eocType = eocType;
    }
}
