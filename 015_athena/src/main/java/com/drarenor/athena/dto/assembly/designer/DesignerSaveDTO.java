/*
 * Holds the input for saving a function design: description, related asset types, API list,
 * connection type and config, and multilingual text. It re-declares the inherited type and name
 * getters only to put validation limits on them. It reports the type as the record's unique key.
 */
package com.drarenor.athena.dto.assembly.designer;

import com.drarenor.athena.common.dict.Dict;
import com.drarenor.athena.constants.enums.assembly.IntegrationType;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.IdKeyDto;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO.ApiExecInfoDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO.IntegrationConfigDTO;
import com.drarenor.athena.dto.assembly.designer.DesignerDetailDTO.RelatedAssetTypeDTO;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

/**
 * 客开灌装-功能设计保存入参
 *
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DesignerSaveDTO extends DesignerBaseInfoDTO implements IdKeyDto<String, String> {
	/**
	 * 创建组织
	 */
	private String                        owner;
	/**
	 * 版本（标识）
	 */
	private String                        version;
	/**
	 * 功能描述
	 */
	@NotBlank
	@Length(max = 512)
	private String                        description;
	/**
	 * 关联资产类型
	 */
	private RelatedAssetTypeDTO relatedAssetType;
	/**
	 * 功能设计使用API及版本
	 */
	private List<ApiExecInfoDTO>          apiList;
	/**
	 * 连接方式
	 */
	@Dict(enumClass = IntegrationType.class)
	private String                        integrationType;
	/**
	 * 连接配置
	 */
	private IntegrationConfigDTO integrationConfig;
	/**
	 * 多语言描述
	 */
	private Map<String, MultiLanguageDTO<String>> lang;
	
	/**
	 * 类型
	 */
	@NotBlank
	@Length(max = 30)
	@Override
	public String getType() {
		// Constraints go on this getter because the field sits in the superclass; a blank type or
		// one over 30 characters fails validation.
		return super.getType();
	}
	
	/**
	 * 功能设计(模块)名称
	 */
	@NotBlank
	@Length(max = 50)
	@Override
	public String getName() {
		// Same pattern for the inherited name: blank or over 50 characters fails validation.
		return super.getName();
	}
	
	/**
	 * Two saves with type "X" both yield key "X" even if their names differ, so the type alone
	 * must tell records apart.
	 */
	@Override
	public String obtainUniqueKey() {
		// 以类型作为唯一键
		return getType();
	}
}
