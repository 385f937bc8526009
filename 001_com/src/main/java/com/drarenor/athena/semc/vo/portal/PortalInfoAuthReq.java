/*
 * Carries a portal id together with the list of authorization subjects to grant it, each given by
 * id, type and name. Bean Validation enforces that the id is present and, through cascading, that
 * each listed subject is complete. AuthVO declares PortalInfoAuth and MobilePortalInfoAuth as
 * mapping targets, which the AuthVO mapper types in this package serve.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.entity.mobile.MobilePortalInfoAuth;
import com.drarenor.athena.semc.entity.portal.PortalInfoAuth;

import io.github.linpeilie.annotations.AutoMapper;
import io.github.linpeilie.annotations.AutoMappers;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 门户授权信息请求对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class PortalInfoAuthReq implements Serializable {

    /**
     * Fixes the serialized form's version so that compatible class changes do not break
     * deserialization.
     */
    private static final long serialVersionUID = 6497000399827941640L;

    @Valid
    private List<AuthVO> authList;

    /**
     * The request is rejected when id is missing, and this message text is returned.
     */
    @NotNull(message = "id cannot be empty")
    private Long id;

    /**
     * 授权对象
     */
    @Data
    @AutoMappers({@AutoMapper(target = PortalInfoAuth.class), @AutoMapper(target = MobilePortalInfoAuth.class)})
    public static class AuthVO {
        /** 授权对象id */
        @NotNull(message = "{NotNull.BizObjAuthRelVo.authId}")
        private Long authId;

        /** 授权对象类型 */
        @NotNull(message = "{NotNull.BizObjAuthRelVo.authType}")
        private Integer authType;

        /** 授权对象名称 */
        @NotBlank(message = "{NotBlank.BizObjAuthRelVo.authName}")
        private String authName;
    }
}
