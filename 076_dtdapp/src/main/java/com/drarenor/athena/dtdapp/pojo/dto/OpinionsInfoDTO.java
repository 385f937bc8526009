/*
 * Opinion submission payload checked by Bean Validation: status, problem_description and
 * recipientInfo must be non-null, and the other fields are optional. Lombok generates the
 * accessors, and setters return this.
 */
package com.drarenor.athena.dtdapp.pojo.dto;

import java.io.Serializable;
import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class OpinionsInfoDTO implements Serializable {

    @NotNull(message = "匿名状态不能为空")
    private String status;

    private String apply_name;

    @NotNull(message = "应用描述不能为空")
    private String problem_description;

    private String follow_up_call;

    /**
     * NotNull rejects only a null map, so an empty map passes validation.
     */
    @NotNull(message = "收信人id或邮箱不能为空")
    private Map<Long, String> recipientInfo;

    private String create_by;
}
