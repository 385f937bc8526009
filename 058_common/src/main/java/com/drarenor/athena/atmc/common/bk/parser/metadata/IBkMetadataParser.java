package com.drarenor.athena.atmc.common.bk.parser.metadata;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.IMetadataUnit;

/**
 * @description: bk metadata parser interface, every bk entity metadata parser need to implment
 * the interface
 */
public interface IBkMetadataParser {

    /**
     * parse bk
     * @param bkFilePath
     * @param entityName
     * @param authoredUser
     * @return
     */
    IMetadataUnit parse(String bkFilePath, String entityName, AuthoredUser authoredUser);

}
