/*
 * Validates one tenant attribute value and reports the outcome in a BaseResultDTO rather than by
 * throwing. The nanaShowWay check passes when the integer or the text column holds a value.
 * Otherwise it fails with status 500, the parameter-illegal error code and a message looked up
 * through MessageUtils.
 */
package com.drarenor.athena.semc.service.tenant.impl;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.semc.annotate.AttributeExtraService;
import com.drarenor.athena.semc.common.ErrorCodeConstant;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeDef;
import com.drarenor.athena.semc.entity.tenant.TenantAttributeValue;
import com.drarenor.athena.semc.service.tenant.TenantAttributeExtraService;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Checks of single tenant attributes, found by BaseTenantAttributeService through the code of
 * their AttributeExtraService annotation.
 */
@Service
@RequiredArgsConstructor
public class TenantAttributeExtraServiceImpl implements TenantAttributeExtraService {

    private final MessageUtils messageUtils;

    /**
     * The show way of the assistant must be set, as an integer or as a non-blank text.
     */
    @AttributeExtraService(code = "nanaShowWay")
    @Override
    public BaseResultDTO<Object> nanaShowWayCheck(TenantAttributeDef attributeDef, TenantAttributeValue attributeValue) {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        // An integer of 0 counts as set, since only null is rejected. Text of only spaces counts
        // as unset, so no integer plus spaces fails.
        if (Objects.nonNull(attributeValue.getIntValue()) || StringUtils.isNotBlank(attributeValue.getVarcharValue())) {
            result.setStatus(HttpStatus.OK.value());
            result.setStatusDescription(HttpStatus.OK.getReasonPhrase());
            return result;
        }
        result.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
        result.setErrorCode(String.valueOf(ErrorCodeConstant.PARAM_ILLEGAL_ERROR));
        result.setErrorMessage(messageUtils.getMessage("error.message.common.param-illegal"));
        return result;
    }
}
