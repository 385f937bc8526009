/*
 * Query body for command sets, built by copying the filter, order and paging fields of a list
 * command.
 */
package com.drarenor.athena.ania.helper.dto.skc.command;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.drarenor.athena.ania.dto.nna.ListCommandDto;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * SKC query of command sets of an agent.
 */
@Data
public class ListCommandSetDto {

    private List<String> skillIds;

    private List<String> categories;

    private List<OrderItem> orders;

    private Integer pageNum;

    private Integer pageSize;

    public static ListCommandSetDto build(ListCommandDto dto) {
        ListCommandSetDto sets = new ListCommandSetDto();
        // A null assistant id gives an empty list rather than a list holding null. Categories,
        // orders and paging are copied as they are, nulls included.
        sets.setSkillIds(dto.getAssistantId() == null ? Collections.emptyList() : Collections.singletonList(dto.getAssistantId()));
        sets.setCategories(dto.getCategories());
        sets.setOrders(dto.getOrders());
        sets.setPageNum(dto.getPageNum());
        sets.setPageSize(dto.getPageSize());
        return sets;
    }
}
