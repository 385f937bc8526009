/*
 * Response form of a product-category label: key, name, coloured and grey icon URLs, title,
 * subtitle and valid status. Through @AutoMapper with target Label, it is paired with
 * LabelRespToLabelMapper, which copies matching fields and the inherited base fields onto a Label.
 */
package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.base.BaseEntity;
import com.drarenor.athena.semc.entity.portal.Label;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * @description  AI商品管理 - 商品分類標籤維護
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@AutoMapper(target = Label.class)
public class LabelResp extends BaseEntity<Label> implements Serializable  {

	/**
	 * The all-args constructor takes id first, then the fields below in order. Inherited base
	 * fields are not among its parameters.
	 */
	private Long id;
	/**
	 * 系統標記,SYSTEM_FLAG:SKILL_ID
	 */
	private Integer systemFlag;
	/**
	 * 標籤KEY值,LABEL_KEY:LABEL_ID
	 */
	private String labelKey;
	/**
	 * 標籤名稱,LABEL_NAME:LABEL_NAME
	 */
	private String labelName;
	/**
	 * 圖標_彩,IN_PIC_URL:IN_PIC_URL
	 */
	private String inPicUrl;
	/**
	 * 圖標_灰,OUT_PIC_URL:OUT_PIC_URL
	 */
	private String outPicUrl;
	/**
	 * 標題,TITLE:TITLE
	 */
	private String title;
	/**
	 * 副標題,SUB_TITLE:SUB_TITLE
	 */
	private String subTitle;
	/**
	 * 是否生效,VALID_STATUS:VALID_STATUS
	 */
	private Integer validStatus;

}
