/*
 * Request body for an advertisement that has been read, carrying its id, title, 0/1 importance
 * flag and read platform; each constraint message is a key in braces that Bean Validation looks up
 * in a message bundle.
 */
package com.drarenor.athena.semc.dto.homepage;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReadAdvertisementReq implements Serializable {
    private static final long serialVersionUID = -8115841900212392405L;
    @NotNull(message = "{NotNull.ReadAdvertisementReq.adId}")
    private Long adId;
    @NotBlank(message = "{NotBlank.ReadAdvertisementReq.adTitle}")
    private String adTitle;
    /**
     * Required and limited to 0 or 1, so a value such as 2 fails the range check.
     */
    @NotNull(message = "{NotNull.ReadAdvertisementReq.importanceFlag}")
    @Range(min = 0, max = 1, message = "{Range.ReadAdvertisementReq.importanceFlag}")
    private Integer importanceFlag;
    @NotBlank(message = "{NotBlank.ReadAdvertisementReq.readPlatform}")
    private String readPlatform;
}
