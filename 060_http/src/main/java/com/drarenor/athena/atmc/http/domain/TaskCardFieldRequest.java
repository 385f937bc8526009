/*
 * Request for card field data; on validation, code needs at least one entry and pageCode needs
 * non-whitespace text, while queryField is optional.
 */
package com.drarenor.athena.atmc.http.domain;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.validation.annotation.Validated;

@Data
@Validated
@NoArgsConstructor
@AllArgsConstructor
public class TaskCardFieldRequest implements Serializable  {

    private String queryField;

    @NotEmpty
    private List<String> code;

    @NotBlank
    private String pageCode;

}
