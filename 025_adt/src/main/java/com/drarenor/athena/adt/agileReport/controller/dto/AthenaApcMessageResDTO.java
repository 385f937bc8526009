/*
 * Reply pairing a success flag with a snapshot, which isError reduces to one check.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.domain.dto.agileReport.SnapShotDTO;
import lombok.Data;

import java.io.Serializable;

/**
 * @description: AgileReport
 */
@Data
public class AthenaApcMessageResDTO implements Serializable {

    private boolean success;

    private SnapShotDTO snapShotDTO;

    /**
     * True if success is false or the snapshot or its context is null. The checks run in this
     * order, so getContext is never called on null. A new instance counts as an error.
     */
    public Boolean isError(){
        if(!success){
            return true;
        }
        if(snapShotDTO == null){
            return true;
        }
        if(snapShotDTO.getContext() == null){
            return true;
        }
        return false;
    }
}
