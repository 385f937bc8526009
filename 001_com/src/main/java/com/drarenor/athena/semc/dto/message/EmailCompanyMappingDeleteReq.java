package com.drarenor.athena.semc.dto.message;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Ids of the mappings to remove; the list may be null or empty, and nothing here checks it.
 */
@Data
public class EmailCompanyMappingDeleteReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Long> ids;
}
