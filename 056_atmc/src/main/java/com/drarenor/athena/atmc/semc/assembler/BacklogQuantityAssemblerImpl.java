/*
 * Implements the request-to-DTO mapping by hand: it copies the client id and a shallow copy of the
 * group list, and returns null for a null request.
 */
package com.drarenor.athena.atmc.semc.assembler;

import com.drarenor.athena.atmc.semc.dto.BacklogQuantityDTO;
import com.drarenor.athena.atmc.semc.dto.SemcGroupDTO;
import com.drarenor.athena.atmc.semc.req.BacklogQuantityReq;

import java.util.ArrayList;
import java.util.List;

public class BacklogQuantityAssemblerImpl implements BacklogQuantityAssembler {

    public BacklogQuantityAssemblerImpl() {
    }

    @Override
    public BacklogQuantityDTO convert2DTO(BacklogQuantityReq backlogQuantityReq) {
        if (backlogQuantityReq == null) {
            return null;
        } else {
            BacklogQuantityDTO backlogQuantityDTO = new BacklogQuantityDTO();
            backlogQuantityDTO.setClientId(backlogQuantityReq.getClientId());
            List<SemcGroupDTO> list = backlogQuantityReq.getGroups();
            if (list != null) {
                // The new list is separate from the request's, but its SemcGroupDTO elements are
                // the same objects in both lists.
                backlogQuantityDTO.setGroups(new ArrayList<>(list));
            }

            return backlogQuantityDTO;
        }
    }
}
