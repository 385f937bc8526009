/*
 * Declares workbench settings operations keyed by a WSPageCode and WSConfigType, plus card present
 * configuration keyed by organization id. Tenant settings are read for a list of config types,
 * saves take request objects, and deletion returns a WorkbenchSettingVO.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.domain.CardPresentConfig;
import com.drarenor.athena.knowledgegraph.domain.WorkbenchSetting;
import com.drarenor.athena.knowledgegraph.enums.WSConfigType;
import com.drarenor.athena.knowledgegraph.enums.WSPageCode;
import com.drarenor.athena.knowledgegraph.vo.workbenchSetting.WorkbenchSettingVO;
import com.drarenor.athena.knowledgegraph.workbenchSetting.CardPresentConfigReq;
import com.drarenor.athena.knowledgegraph.workbenchSetting.WorkbenchSettingSaveRequest;

import java.util.List;

public interface IWorkbenchSettingService extends DWService {
    /**
     * Deprecated single-type read that also takes an enabled flag. getWorkbenchTenantSetting below
     * accepts several config types and returns WorkbenchSetting entities instead.
     */
    @Deprecated
	WorkbenchSettingVO getWorkbenchSetting(WSPageCode pageCode, WSConfigType configType, Boolean enabled);

    List<WorkbenchSetting> getWorkbenchTenantSetting(WSPageCode pageCode, List<WSConfigType> configTypes);
	/**
	 * 删除配置
	 */
	WorkbenchSettingVO deleteWorkbenchSetting(WSPageCode pageCode, WSConfigType configType) throws Exception;

	/**
	 * Both save methods return void, so failure reaches callers only as an exception; only this
	 * one declares DWBusinessException.
	 */
	void saveWorkbenchSetting(WorkbenchSettingSaveRequest request) throws DWBusinessException;

	/**
	 * Card present config is read per organization id but saved through a request object.
	 */
	List<CardPresentConfig> getCardPresentConfig(String organizationId);

    void postSaveCardPresentConfig(CardPresentConfigReq request);
}
