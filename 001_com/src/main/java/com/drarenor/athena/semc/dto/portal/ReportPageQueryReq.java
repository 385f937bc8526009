package com.drarenor.athena.semc.dto.portal;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Range;

import lombok.Data;

/**
 * 报表信息分页查询
 */
@Data
public class ReportPageQueryReq {
    /***查询条件***/
    private String qryCondition;

    /***页码***/
    @NotNull(message = "页码不能为空")
    private Integer pageNum;

    /***每页数量***/
    @NotNull(message = "每页数量不能为空")
    private Integer pageSize;

    /***地中台系统信息**/
    @NotNull(message = "地中台系统信息不能为空")
    @Valid
    private List<EaiSysInfo> eaiSysInfoList;

    /**
     * 地中台系统信息
     */
    @Data
    public static class EaiSysInfo {
        /**
         * 地中台系统名称
         */
        @NotBlank(message = "地中台系统名称不能为空")
        private String eaiSysName;

        /**
         * 地中台UID
         */
        @NotBlank(message = "地中台UID不能为空")
        private String eaiSysUid;

        /**
         * AppToken
         */
        @NotBlank(message = "AppToken不能为空")
        private String appToken;

        /**
         * 归户模式
         */
        @NotNull(message = "规模模式不能为空")
        @Range(max = 2L, message = "归户模式不合法")
        private Integer userBindFlag;
    }
}
