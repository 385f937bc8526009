/*
 * Adds to the common id request a topped flag that validation accepts only as 0, 1 or null.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;
import org.hibernate.validator.constraints.Range;

@Data
public class NewsUpdateToppedStatusReq extends NewsCommonIdReq {

    /**
     * 是否置顶标识
     */
    @Range(min = 0L, max = 1L, message = "是否置顶标识不合法")
    private Integer toppedFlag;
}
