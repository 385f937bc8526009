/*
 * Plain data holder for one error record, with Lombok generating accessors, equals/hashCode,
 * toString, a builder and both empty and full constructors; its ApiErrorInfo nests a name with a
 * list of values.
 */
package com.drarenor.athena.atmc.devops.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DevopsEspErrorInfoMqDTO {

    private String traceId;

    private String appId;

    private String errorCode;

    private String processSerialNumber;

    private String processActivityId;

    private String processActivityOID;

    private LocalDateTime createdTime;

    private String tenantId;

    private String taskUid;

    private ApiErrorInfo apiErrorInfo;

    /**
     * Boxed Integer, so it stays null unless set.
     */
    private Integer isError;

    private String exception;

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ApiErrorInfo {

        private String name;

        /**
         * Elements are untyped Objects.
         */
        private List<Object> data;

    }

}
