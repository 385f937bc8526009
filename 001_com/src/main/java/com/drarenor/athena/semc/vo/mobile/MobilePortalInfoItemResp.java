/*
 * Holds one portal entry in a mobile portal list: its id, name and default flag, plus whether the
 * current user saved it last and a message about that save. Lombok supplies the accessors and
 * builder, and AutoMapper links the class to the MobilePortalInfo entity.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfo;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@Builder
@AutoMapper(target = MobilePortalInfo.class)
public class MobilePortalInfoItemResp {
    /**
     * 门户id
     */
    private Long id;

    /**
     * 门户名称
     */
    private String name;

    /**
     * 是否为默认门户
     */
    private Integer defaultFlag;

    /**
     * 当前用户是否是最近一次保存该门户的人
     */
    private Boolean isRecently;

    /**
     * 最近一次保存的提示信息
     */
    private String recentlyMsg;

    public MobilePortalInfoItemResp(Long id, String name, Integer defaultFlag, Boolean isRecently, String recentlyMsg) {
        this.id = id;
        this.name = name;
        this.defaultFlag = defaultFlag;
        this.isRecently = isRecently;
        this.recentlyMsg = recentlyMsg;
    }
}
