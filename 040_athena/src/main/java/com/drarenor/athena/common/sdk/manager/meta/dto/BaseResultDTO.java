package com.drarenor.athena.common.sdk.manager.meta.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * Response envelope of a platform service, as read by the SDK managers.
 */
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
public class BaseResultDTO<T> {

    private Integer status;

    private String statusDescription;

    private String errorCode;

    private String errorMessage;

    /**
     * Holds the payload; the other fields describe the outcome.
     */
    private T response;
}
