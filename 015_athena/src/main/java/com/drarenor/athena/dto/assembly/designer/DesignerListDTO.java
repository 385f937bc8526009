/*
 * Carries one function-design row for list responses, adding owner, publish and edit fields plus
 * the readable asset types and related solution plans to the inherited base info. Its static
 * helpers take a page of rows and pull out design ids or the distinct asset-type ids they
 * reference. They also sort the rows by a display priority that each row derives from its create
 * time and inherited status.
 */
package com.drarenor.athena.dto.assembly.designer;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.common.dict.Dict;
import com.drarenor.athena.constants.enums.assembly.IntegrationType;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.dto.assembly.solution.SolutionPlanBaseDTO;
import com.drarenor.athena.dto.assetType.AssetTypeBaseDTO;
import com.drarenor.athena.mongodb.domain.PublishAble;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 客开灌装-功能设计列表返回
 *
 **/
@Data
@EqualsAndHashCode(callSuper = true)
public class DesignerListDTO extends DesignerBaseInfoDTO {
	/**
	 * 创建组织
	 */
	private String                        owner;
	/**
	 * 版本（标识）
	 */
	private String                        version;
	/**
	 * 功能描述（可空）
	 */
	private String                        description;
	/**
	 * 可读资产类型
	 */
	private List<AssetTypeBaseDTO>        readAssetType;
	/**
	 * 使用方案组合
	 */
	private List<SolutionPlanBaseDTO>     relatedSolutionPlan;
	/**
	 * 连接方式
	 */
	@Dict(enumClass = IntegrationType.class)
	private String                        integrationType;
	/**
	 * 多语言描述
	 */
	private Map<String, MultiLanguageDTO<String>> lang;
	/**
	 * 发布时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private LocalDateTime                 publishTime;
	/**
	 * 发布人
	 */
	private String                        publishBy;
	/**
	 * 创建时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private LocalDateTime                 createTime;
	/**
	 * 编辑时间
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
	private LocalDateTime                 editTime;
	/**
	 * 编辑人
	 */
	private String                        editBy;
	
	/**
	 * 获取功能设计ID列表
	 */
	public static List<String> obtainIdList(List<DesignerListDTO> designerList) {
		// Keeps the input order and any duplicate ids; an empty list yields an empty list.
		return designerList.stream().map(DesignerListDTO::getId).collect(Collectors.toList());
	}
	
	/**
	 * 获取功能设计-关联的资产类型ID
	 */
	public static List<String> obtainAssetTypeIdList(List<DesignerListDTO> designer) {
		// A row whose readAssetType is null counts as having none, so it adds nothing instead of
		// failing; distinct keeps the first occurrence, so ids A,B from one row and B,C from the
		// next give A,B,C.
		return designer.stream().flatMap(v -> CollUtil.emptyIfNull(v.getReadAssetType()).stream()).map(AssetTypeBaseDTO::getObjId).distinct().collect(Collectors.toList());
	}
	
	/**
	 * 排序
	 */
	public static void sort(List<DesignerListDTO> records) {
		// Sorts the caller's list in place, ascending, so the smallest priority comes first;
		// List.sort is stable, so rows with equal priority keep their relative order.
		records.sort(Comparator.comparingLong(DesignerListDTO::obtainShowSort));
	}
	
	/**
	 * 前端展示优先级
	 */
	public long obtainShowSort() {
		// The priority comes wholly from PublishAble.calShowSort, so changing how rows are ordered
		// means changing that method, not this class.
		return PublishAble.calShowSort(getCreateTime(), getStatus());
	}
}
