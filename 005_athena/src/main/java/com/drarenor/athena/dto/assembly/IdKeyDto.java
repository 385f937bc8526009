/*
 * DTO contract: a settable id of type ID plus a derived unique key K.
 */
package com.drarenor.athena.dto.assembly;

public interface IdKeyDto<ID, K> {
    ID getId();

    void setId(ID id);

    K obtainUniqueKey();
}
