/*
 * Declares two operations: fetching an encrypted configuration result for a request DTO, and
 * building a password string from a complexity and a length.
 */
package com.drarenor.athena.atmc.http.restful.semc;

import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigDTO;
import com.drarenor.athena.atmc.http.restful.semc.model.EncryptedConfigVO;

/**
 * TddService
 */
public interface TddService {
    EncryptedConfigVO getEncryptedConfig(EncryptedConfigDTO encryptedConfigDTO);
    String makePassword(Integer passwordComplexity, Integer passwordLength);
}
