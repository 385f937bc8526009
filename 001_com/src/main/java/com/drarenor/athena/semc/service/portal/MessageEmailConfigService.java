/*
 * Declares list, save-or-update and delete operations on email company mapping requests, plus an
 * unread count. Every method returns a Spring ResponseEntity with an unbounded wildcard body type.
 */
package com.drarenor.athena.semc.service.portal;

import com.drarenor.athena.semc.dto.message.EmailCompanyMappingDeleteReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingReq;
import com.drarenor.athena.semc.dto.message.EmailCompanyMappingSaveOrUpdateReq;

import org.springframework.http.ResponseEntity;

public interface MessageEmailConfigService {

    ResponseEntity<?> listMailMessageConfig(EmailCompanyMappingReq req);

    ResponseEntity<?> saveOrUpdate(EmailCompanyMappingSaveOrUpdateReq req);

    ResponseEntity<?> delete(EmailCompanyMappingDeleteReq mappingReq);

    /**
     * Takes no arguments, so whose count is returned is not given by the signature.
     */
    ResponseEntity<?> getUnreadCount();
}
