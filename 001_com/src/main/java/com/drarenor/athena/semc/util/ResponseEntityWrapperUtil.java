/*
 * Success methods delegate to the platform wrapper, while wrapperFail builds a BaseResultDTO by
 * hand.
 */
package com.drarenor.athena.semc.util;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.semc.common.enums.StatusEnum;

import org.springframework.http.ResponseEntity;

/**
 * Response envelope of the portal: success as the platform writes it, failures with the business
 * error status and the error code.
 */
public class ResponseEntityWrapperUtil {

    private ResponseEntityWrapperUtil() {
    }

    public static <T> ResponseEntity<T> wrapperOk() {
        return ResponseEntityWrapper.wrapperOk();
    }

    public static <T> ResponseEntity<T> wrapperOk(Object response) {
        return ResponseEntityWrapper.wrapperOk(response);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> ResponseEntity<T> wrapperFail(Integer code, String message) {
        BaseResultDTO<Object> result = new BaseResultDTO<>();
        result.setStatus(StatusEnum.BUSINESS_ERROR_STATUS.getStatusCode());
        result.setErrorCode(String.valueOf(code));
        result.setErrorMessage(message);
        // Failures still go out as HTTP 200 with the error in the body. For example,
        // wrapperFail(400, msg) gives status BUSINESS_ERROR_STATUS and errorCode "400". The raw
        // cast is needed because the body is not a T.
        return (ResponseEntity) ResponseEntity.ok(result);
    }
}
