/*
 * Carries the inputs for a preview: page type, metadata, tags, rule maps and task definition, with
 * Lombok generating the accessors and builder.
 */
package com.drarenor.athena.uibot.activity;

import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataDataDTO;
import com.drarenor.athena.uibot.support.thememap.domain.MetadataTagResult;
import com.drarenor.athena.uibot.util.UiBotUtils;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

/**
 * 预览操作DTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PreviewParamDTO {
	//页面类型
	private String pageCode;
	private MetadataDataDTO metadata;
	private List<MetadataTagResult> tags;
	private List<Map<String,Object>> rules;
	private TmActivity taskDefinition;

	/**
	 * Replaces Lombok's generated getter, returning the tags passed through
	 * UiBotUtils.deepCopyToList instead of the field itself.
	 */
	public List<MetadataTagResult> getTags() {
		return UiBotUtils.deepCopyToList(tags, MetadataTagResult.class);
	}
}
