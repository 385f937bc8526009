/*
 * Holds an EocDto and a MonitorTriggerInsModel. Both fields are final and set once by the
 * constructor, with getters and no setters.
 */
package com.drarenor.athena.cdme.pojo.dto;

import com.drarenor.athena.cdme.repository.model.MonitorTriggerInsModel;

public class TriggerRepDto {

    public EocDto getEocDto() {
        return eocDto;
    }

    public MonitorTriggerInsModel getIns() {
        return ins;
    }

    private final EocDto eocDto;
    private final MonitorTriggerInsModel ins;

    /**
     * Stores the tempEoc parameter as eocDto; neither argument is checked for null.
     */
    public TriggerRepDto(EocDto tempEoc, MonitorTriggerInsModel ins) {
        this.eocDto=tempEoc;
        this.ins=ins;
    }
}
