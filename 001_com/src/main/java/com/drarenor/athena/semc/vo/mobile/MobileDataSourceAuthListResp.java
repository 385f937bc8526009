package com.drarenor.athena.semc.vo.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description The class Mobile data source Auth list resp.
 *
 */
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MobileDataSourceAuthListResp implements Serializable {
	
	/**
	 * Keep this fixed so previously serialized instances still deserialize after fields are added.
	 */
	private static final long serialVersionUID = 6497000399827941640L;
	
	//有效状态
	private Integer validStatus;
	
	//数据源名称
	private String dataSourceName;
	
	//数据源ID
	private Long dataSourceId;
	
	//是否被关联
	private Boolean isRelated;
}
