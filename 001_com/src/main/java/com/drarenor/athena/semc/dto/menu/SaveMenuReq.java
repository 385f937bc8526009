/*
 * Carries a menu template to be saved: its names, description, 0/1 system-menu and status flags,
 * and its menu entries. The Size and Range checks pass on null, so only templateName is mandatory.
 * Because menuList has no @Valid, the constraints on its elements are not checked through this
 * class.
 */
package com.drarenor.athena.semc.dto.menu;

import com.drarenor.athena.semc.vo.menu.CustomizedMenuWorkResp;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SaveMenuReq implements Serializable {

    private static final long serialVersionUID = 2938621469132089762L;

    /**
     * 主键
     */
    private Long templateId;

    /**
     * 模板名称
     */
    @NotBlank(message = "templateName cannot be null")
    @Size(max = 30, message = "The length of the templateName cannot exceed 30")
    private String templateName;

    /**
     * Unlike templateName, this field has no constraints, so blank values or values longer than 30
     * characters are accepted.
     */
    private String templateNameTw;

    /**
     * 模板描述
     */
    @Size(max = 100, message = "The length of the templateDesc cannot exceed 100")
    private String templateDesc;

    /**
     * 是否是系统菜单
     */
    @Range(min = 0, max = 1, message = "systemMenuFlag is illegal")
    private Integer systemMenuFlag;

    /**
     * 模板状态
     */
    @Range(min = 0, max = 1, message = "templateStatus is illegal")
    private Integer templateStatus;

    /**
     * 菜单列表
     */
    private List<CustomizedMenuWorkResp> menuList;
}
