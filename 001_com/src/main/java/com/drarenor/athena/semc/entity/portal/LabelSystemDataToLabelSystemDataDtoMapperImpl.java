/*
 * Copies twenty LabelSystemData properties onto a LabelSystemDataDto, either into a new DTO or
 * into one the caller passes in. It is registered as a Spring bean, so it is what gets injected
 * when the mapper interface is requested. Copying is shallow: each getter's value goes straight to
 * the matching setter, and nothing is transformed or checked.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.LabelSystemDataDto;

import org.springframework.stereotype.Component;

@Component
public class LabelSystemDataToLabelSystemDataDtoMapperImpl
implements LabelSystemDataToLabelSystemDataDtoMapper {

    @Override
    public LabelSystemDataDto convert(LabelSystemData source) {
        if (source == null) {
            return null;
        } else {
            LabelSystemDataDto labelSystemDataDto = new LabelSystemDataDto();
            labelSystemDataDto.setId(source.getId());
            labelSystemDataDto.setName(source.getName());
            labelSystemDataDto.setRemark(source.getRemark());
            labelSystemDataDto.setDataCategory(source.getDataCategory());
            labelSystemDataDto.setDataType(source.getDataType());
            labelSystemDataDto.setAppId(source.getAppId());
            labelSystemDataDto.setAppCode(source.getAppCode());
            labelSystemDataDto.setDataModel(source.getDataModel());
            labelSystemDataDto.setWorkCode(source.getWorkCode());
            labelSystemDataDto.setMiddleSystemName(source.getMiddleSystemName());
            labelSystemDataDto.setMiddleSystemUid(source.getMiddleSystemUid());
            labelSystemDataDto.setValidStatus(source.getValidStatus());
            labelSystemDataDto.setRestUrl(source.getRestUrl());
            labelSystemDataDto.setCallBackUrl(source.getCallBackUrl());
            labelSystemDataDto.setTenantId(source.getTenantId());
            labelSystemDataDto.setAppName(source.getAppName());
            labelSystemDataDto.setAppToken(source.getAppToken());
            labelSystemDataDto.setProtocolType(source.getProtocolType());
            labelSystemDataDto.setCountCode(source.getCountCode());
            labelSystemDataDto.setCountContentCode(source.getCountContentCode());
            return labelSystemDataDto;
        }
    }

    @Override
    public LabelSystemDataDto convert(LabelSystemData source, LabelSystemDataDto target) {
        if (source == null) {
            return target;
        } else {
            // All twenty setters run whatever the source holds, so a null source property clears
            // the matching target property. This is a full overwrite, not a partial update.
            target.setId(source.getId());
            target.setName(source.getName());
            target.setRemark(source.getRemark());
            target.setDataCategory(source.getDataCategory());
            target.setDataType(source.getDataType());
            target.setAppId(source.getAppId());
            target.setAppCode(source.getAppCode());
            target.setDataModel(source.getDataModel());
            target.setWorkCode(source.getWorkCode());
            target.setMiddleSystemName(source.getMiddleSystemName());
            target.setMiddleSystemUid(source.getMiddleSystemUid());
            target.setValidStatus(source.getValidStatus());
            target.setRestUrl(source.getRestUrl());
            target.setCallBackUrl(source.getCallBackUrl());
            target.setTenantId(source.getTenantId());
            target.setAppName(source.getAppName());
            target.setAppToken(source.getAppToken());
            target.setProtocolType(source.getProtocolType());
            target.setCountCode(source.getCountCode());
            target.setCountContentCode(source.getCountContentCode());
            return target;
        }
    }
}
