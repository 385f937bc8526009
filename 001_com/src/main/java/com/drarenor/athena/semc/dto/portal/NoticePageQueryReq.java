/*
 * Request for one page of notices: optional query text, a required page number and page size, and
 * a required list of system entries, each checked against its own constraints.
 */
package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;
import org.hibernate.validator.constraints.Range;

/**
 * @Description 通知
 */
@Data
public class NoticePageQueryReq {
    private String qryCondition;
    @NotNull(message = "页码不能为空")
    private Integer pageNum;
    @NotNull(message = "每页数量不能为空")
    private Integer pageSize;
    @Valid
    @NotNull(message = "地中台系统信息不能为空")
    private List<EaiSysInfo> eaiSysInfoList;

    @Data
    public static class EaiSysInfo {
        @NotBlank(message = "地中台系统名称不能为空")
        private String eaiSysName;
        @NotBlank(message = "地中台UID不能为空")
        private String eaiSysUid;
        private String appToken;
        @NotBlank(message = "注册的系统名称不能为空")
        private String appName;
        @NotNull(message = "归户模式不能为空")
        @Range(max=2, message = "归户模式不合法")
        private Integer userBindFlag;
    }
}
