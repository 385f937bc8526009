package com.drarenor.athena.atmc.proxy.emc;

/**
 * SendAppMessageService
 */
public interface SendAppMessageService {

}
