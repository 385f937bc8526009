/*
 * Queries single-chat history between two parties within a time range, with a limit, a
 * reverse-order flag and a type.
 */
package com.drarenor.athena.ania.entity.im;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ImSingleChatQuery {

    private String from;

    private String to;

    private Long beginTime;

    private Long endTime;

    private Integer limit;

    private Boolean reverse;

    private String type;
}
