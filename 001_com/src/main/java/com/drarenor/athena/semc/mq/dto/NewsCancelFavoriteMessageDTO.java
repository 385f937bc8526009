/*
 * Lombok @Data message payload that holds only a list of Long news IDs.
 */
package com.drarenor.athena.semc.mq.dto;

import java.util.List;

import lombok.Data;

@Data
public class NewsCancelFavoriteMessageDTO {

    /**
     * 列表
     */
    private List<Long> newsIdList;

}
