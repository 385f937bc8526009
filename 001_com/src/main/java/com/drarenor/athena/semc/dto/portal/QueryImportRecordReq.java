/*
 * Serializable Lombok paging request filtering by a list of user ids, a userIdName text, and start
 * and end times kept as strings.
 */
package com.drarenor.athena.semc.dto.portal;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class QueryImportRecordReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> userIdList;

    private String startTime;

    private String endTime;

    private Integer pageNum;

    private Integer pageSize;

    private String userIdName;
}
