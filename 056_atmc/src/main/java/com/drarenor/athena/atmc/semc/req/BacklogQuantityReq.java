/*
 * Request holding a client id and semc groups as a List, where BacklogQuantityDTO uses an
 * ArrayList.
 */
package com.drarenor.athena.atmc.semc.req;

import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import lombok.Data;

import java.util.List;

/**
 * BacklogQuantityReq
 */
@Data
public class BacklogQuantityReq {
    private String clientId;
    private List<SemcGroupDTO> groups;
}
