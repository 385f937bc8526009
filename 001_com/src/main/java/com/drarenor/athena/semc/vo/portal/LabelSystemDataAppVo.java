/*
 * Groups lookups about systems in one object. It holds lists of Long ids with Long-keyed maps of
 * ErpSsoInfo, ThirdSsoInfo and PreinstalledApplication. It also carries a String-keyed map of
 * TenantAppDTO, one PreinstalledApplicationInstance, and a Long-keyed map of LabelSystemDataDto.
 */
package com.drarenor.athena.semc.vo.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;
import com.drarenor.athena.semc.entity.applink.TenantAppDTO;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplication;
import com.drarenor.athena.semc.entity.portal.PreinstalledApplicationInstance;
import com.drarenor.athena.semc.entity.sso.ErpSsoInfo;
import com.drarenor.athena.semc.entity.sso.ThirdSsoInfo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class LabelSystemDataAppVo implements Serializable {


	/**
	 * erp対応的id和代號
	 */
	private Map<Long, ErpSsoInfo> erpInfoMap;

	/**
	 * erp的id
	 */
	private List<Long> erpSystemId;


	/**
	 * bs的id对应的单点登录信息
	 */
	private Map<Long, ThirdSsoInfo> thirdSsoInfoMap;

	/**
	 * bs的id
	 */
	private List<Long> bsSystemId;


	/**
	 * 预安装对应的code，名称，
	 */
	private Map<Long, PreinstalledApplication> preInfoMap;

	/**
	 * 预安装对应的id
	 */
	private List<Long> preSystemId;

	/**
	 * athena对应的code和名字
	 */
	private Map<String, TenantAppDTO> athenaInfoMap;

	/**
	 * 预安装的租户绑定的应用
	 */
	private PreinstalledApplicationInstance preInstance;

	/**
	 * 3个数据查到的名称
	 */
	private Map<Long, LabelSystemDataDto> systemAppNameMap;




}
