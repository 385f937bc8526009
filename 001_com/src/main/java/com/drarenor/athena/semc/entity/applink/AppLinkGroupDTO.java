/*
 * Serializable Lombok group of link entries: a group id and name plus a nullable list of
 * AppLinkDTO.
 */
package com.drarenor.athena.semc.entity.applink;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AppLinkGroupDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;

    private String groupName;

    private List<AppLinkDTO> links;
}
