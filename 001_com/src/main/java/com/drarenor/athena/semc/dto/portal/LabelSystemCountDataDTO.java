/*
 * Holds a content code, a 0/1 selection flag, a link and optional job details, checked by Bean
 * Validation. @NotBlank rejects null, empty or whitespace-only codes.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.Range;

@Data
public class LabelSystemCountDataDTO implements Serializable {

    private static final long serialVersionUID = -8467684328248471462L;

    @NotBlank(message = "the contentCode cannot be empty")
    private String contentCode;

    /**
     * Defaults to 0 when omitted, which is inside the 0–1 range.
     */
    @Range(min = 0, max = 1, message = "the selectedFlag is illegal")
    private Integer selectedFlag = 0;

    private String contentLink;

    /**
     * Nested rules run only when jobInfo is non-null.
     */
    @Valid
    private JobInfo jobInfo;

    @Data
    public static class JobInfo {

        private String appPrimaryId;

        /**
         * Null passes; otherwise 1 to 5, so 6 fails.
         */
        @Range(min = 1, max = 5, message = "the dataType is illegal")
        private Integer dataType;

        @Range(min = 0, max = 1, message = "the isJob is illegal")
        private Integer isJob = 0;

        private String workCode;

        @Length(max = 500, message = "callBackUrl should be within 500 characters in length")
        private String callBackUrl;

    }

}
