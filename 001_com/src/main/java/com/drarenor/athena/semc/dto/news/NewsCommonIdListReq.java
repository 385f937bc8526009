/*
 * Serializable Lombok request carrying a list of Long ids; the list may be null.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class NewsCommonIdListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> idList;
}
