/*
 * Response object for one classification of mobile web pages, carrying its name, description,
 * default flag, tenant and list of page entries. @AutoMapper ties it to the
 * MobileDatasourceClassification entity for conversion.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceClassification;

import io.github.linpeilie.annotations.AutoMapper;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 自定义应用网页返回分类信息
 *
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
@AutoMapper(target = MobileDatasourceClassification.class)
public class MobileClassificatonResp{
	
	private Long id;
	
	//分类名称
	private String classificationName;
	
	//描述
	private String classificationDescription;
	
	//默认标记
	private Integer defaultFlag;
	
	//租户id
	private String tenantId;
	
	//手机网页列表
	private List<MobileDatasourceInfoVO> mobileCustomAppList;
}
