/*
 * Portal check result: an existence flag, the portal name and an error message; the boxed flag may
 * be null.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import lombok.Data;

/**
 * 门户信息检查Resp
 */

@Data
public class PortalInfoCheckResp implements Serializable {

    private Boolean isHavePort;

    private String portalName;

    private String errorMsg;
}
