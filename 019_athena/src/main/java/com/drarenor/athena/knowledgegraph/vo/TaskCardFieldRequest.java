/*
 * Request payload pairing a page code with one or more codes and an unconstrained query field;
 * Lombok generates accessors and both constructors.
 */
package com.drarenor.athena.knowledgegraph.vo;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.validation.annotation.Validated;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Validated
public class TaskCardFieldRequest implements Serializable {

    private String queryField;
    /**
     * Validation fails on null or an empty list.
     */
    @NotEmpty
    private List<String> code;
    @NotBlank
    private String pageCode;
}
