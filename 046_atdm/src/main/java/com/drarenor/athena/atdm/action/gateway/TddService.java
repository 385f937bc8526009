package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigDTO;
import com.drarenor.athena.atdm.action.dto.tdd.EncryptedConfigVO;

/**
 * TDD Interface Gateway Service Interface Class
 */
public interface TddService {

    /**
     * Reads encrypted configuration described by the request object.
     */
    EncryptedConfigVO getEncryptedConfig(EncryptedConfigDTO encryptedConfigDTO);

    /**
     * Get a valid password
     * @param lowerLength
     * @param upperLength
     * @return
     */
    String makePassword(Integer lowerLength, Integer upperLength);

}
