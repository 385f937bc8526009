/*
 * Request body with an optional query condition and a required list of system entries, each
 * checked field by field.
 */
package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.hibernate.validator.constraints.Range;

@Data
public class TodoListReq {

    private String qryCondition;

    @Valid
    @NotNull(message = "地中台系统信息不能为空")
    private List<EaiSys> eaiSysList;

    @Data
    public static class EaiSys {
        @NotBlank(message = "地中台系统名称不能为空")
        private String eaiSysName;

        @NotBlank(message = "地中台UID不能为空")
        private String eaiSysUid;

        private String appToken;

        @NotBlank(message = "注册的系统名称不能为空")
        private String appName;

        /**
         * Range's default minimum is zero, so only 0, 1 or 2 pass.
         */
        @NotNull(message = "归户模式不能为空")
        @Range(max = 2, message = "归户模式不合法")
        private Integer userBindFlag;
    }

}
