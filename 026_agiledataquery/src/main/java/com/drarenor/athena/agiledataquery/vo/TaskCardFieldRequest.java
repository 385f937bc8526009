/*
 * Carries a request that looks up task card fields for a page from a list of task codes.
 */
package com.drarenor.athena.agiledataquery.vo;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.validation.annotation.Validated;

/**
 * Constraints require a non-empty code list and a pageCode with non-whitespace text, while
 * queryField is unconstrained and may be null.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Validated
public class TaskCardFieldRequest implements Serializable {
    /**
     * 查詢欄位
     */
    private String queryField;
    /**
     * 任務代號陣列
     */
    @NotEmpty
    private List<String> code;
    /**
     * page 編號
     */
    @NotBlank
    private String pageCode;
}
