/*
 * Two separate strings, ssoAddress and address; neither is derived from the other here.
 */
package com.drarenor.athena.semc.dto.erpsso;

import lombok.Data;

import java.io.Serializable;

@Data
public class GetSsoUrlResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ssoAddress;

    private String address;
}
