/*
 * Bundles the authenticated user with the client id and groups that the backlog quantity request
 * carries.
 */
package com.drarenor.athena.atmc.semc.dto;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import lombok.Data;

import java.util.ArrayList;

/**
 * BacklogQuantityDTO
 */
@Data
public class BacklogQuantityDTO {
    private AuthoredUser user;
    private ArrayList<SemcGroupDTO> groups;
    private String clientId;
}
