/*
 * Holds two LabelSystemAllVo lists, preset and custom, with accessors from Lombok @Data.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class LabelSystemPreCustomVo implements Serializable {

	/**
	 * 预设
	 */
	private List<LabelSystemAllVo> presetList;

	/**
	 * 自定义
	 */
	private List<LabelSystemAllVo> customList;

}
