/*
 * Builds response envelopes on BaseResultDTO. success carries a payload, and the two exception
 * factories set the business or system error status with the exception's code and message. A null
 * code reaches String.valueOf(Object) and becomes the text "null".
 */
package com.drarenor.athena.semc.common;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.semc.common.enums.StatusEnum;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = true puts the inherited fields into equals and hashCode; this class adds no fields
 * of its own.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ResultPageBean extends BaseResultDTO<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Only status and response are set; the error code and message stay unset.
     */
    public static ResultPageBean success(Object obj) {
        ResultPageBean resultPageBean = new ResultPageBean();
        resultPageBean.setStatus(StatusEnum.SUCCESS_STATUS.getStatusCode());
        resultPageBean.setResponse(obj);
        return resultPageBean;
    }

    /**
     * Example: new BizException(1001, "x") gives errorCode "1001" and errorMessage "x" under the
     * business error status.
     */
    public static ResultPageBean bizException(BizException e) {
        ResultPageBean resultPageBean = new ResultPageBean();
        resultPageBean.setStatus(StatusEnum.BUSINESS_ERROR_STATUS.getStatusCode());
        resultPageBean.setErrorCode(String.valueOf(e.getCode()));
        resultPageBean.setErrorMessage(e.getMessage());
        return resultPageBean;
    }

    /**
     * Same mapping as for BizException, but it sets the system error status.
     */
    public static ResultPageBean sysException(ServiceException e) {
        ResultPageBean resultPageBean = new ResultPageBean();
        resultPageBean.setStatus(StatusEnum.SYSTEM_ERROR_STATUS.getStatusCode());
        resultPageBean.setErrorCode(String.valueOf(e.getCode()));
        resultPageBean.setErrorMessage(e.getMessage());
        return resultPageBean;
    }
}
