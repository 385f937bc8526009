/*
 * Paging input made of page number and page size, both boxed, so either may be null.
 */
package com.drarenor.athena.uibot.support.thememap.param.req;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskPageRequest {
    private Integer pageNum;
    private Integer pageSize;
}
