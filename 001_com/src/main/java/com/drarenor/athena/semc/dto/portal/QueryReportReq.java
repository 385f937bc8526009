/*
 * Request body naming the reports to fetch by key, with bean validation limiting how many keys one
 * request may carry.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class QueryReportReq implements Serializable {
    /**
     * 报表key
     */
    @Valid
    @NotEmpty(message = "{NotEmpty.QueryReportReq.keyList}")
    @Size(max = 10, message = "{Size.QueryReportReq.keyList}")
    private List<String> keyList;
}
