/*
 * Extends the shared result DTO with AIM reply fields and adapts it to JaResultParseHandler, so
 * message() returns the error message and data() returns the response body.
 */
package com.drarenor.athena.aim.sdk.meta.dto;

import com.drarenor.athena.common.sdk.manager.meta.dto.BaseResultDTO;
import com.galritor.agile.framework.core.util.JaStringUtil;
import com.galritor.agile.framework.meta.handler.JaResultParseHandler;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class AimResultDTO<T> extends BaseResultDTO<T> implements JaResultParseHandler<T> {
    private String code;
    private Long serverTime;
    private String path;
    private String traceId;
    private String description;

    @Override
    public Boolean success() {
        // A non-empty error code means failure even when the status is 200.
        if (JaStringUtil.isNotEmpty(getErrorCode())){
            return false;
        }
        // A null status counts as failure, and only exactly 200 succeeds, so 201 or 204 return
        // false.
        return null != getStatus() && 200 == getStatus();
    }

    @Override
    public String code() {
        return code;
    }

    @Override
    public String message() {
        return getErrorMessage();
    }

    @Override
    public T data() {
        return getResponse();
    }
}
