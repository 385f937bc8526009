/*
 * Serializable Lombok data holder pairing an account with its company id and app id.
 */
package com.drarenor.athena.semc.proxy.iam.service.model;

import lombok.Data;

import java.io.Serializable;

@Data
public class AccountDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;

    private String companyId;

    private String appId;
}
