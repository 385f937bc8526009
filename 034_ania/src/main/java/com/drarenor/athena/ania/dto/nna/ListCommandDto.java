package com.drarenor.athena.ania.dto.nna;

import com.baomidou.mybatisplus.core.metadata.OrderItem;

import java.util.List;

import lombok.Data;

/**
 * Query of an assistant's frequent phrases: categories, order and page.
 */
@Data
public class ListCommandDto {

    private String assistantId;

    private List<String> categories;

    /**
     * MyBatis-Plus OrderItem entries, each a column with its direction.
     */
    private List<OrderItem> orders;

    /**
     * Starts at page 1 with 50 phrases per page.
     */
    private Integer pageNum = 1;

    private Integer pageSize = 50;
}
