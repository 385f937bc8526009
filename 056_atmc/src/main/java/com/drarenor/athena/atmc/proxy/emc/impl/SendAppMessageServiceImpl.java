/*
 * Spring service bean for SendAppMessageService, which declares no methods.
 */
package com.drarenor.athena.atmc.proxy.emc.impl;

import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;

import org.springframework.stereotype.Service;

@Service
public class SendAppMessageServiceImpl implements SendAppMessageService {
}
