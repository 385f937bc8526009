/*
 * Serializable Lombok response type declaring only its serialVersionUID.
 */
package com.drarenor.athena.semc.proxy.iam.service.model.resp;

import lombok.Data;

import java.io.Serializable;

@Data
public class AppTenantRespVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
