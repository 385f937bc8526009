/*
 * Holds the fields shared by event models: acting user, event type, PTM MQ operation, operator
 * type and a parameter.
 */
package com.drarenor.athena.atmc.common.event.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;

import lombok.Data;
import org.apache.poi.ss.formula.functions.T;

@Data
public class EventBaseModel {

    private AuthoredUser authoredUser;

    private EventTypeEnum eventType;

    private PtmMqOperation ptmMqOperation;

    private OperatorType operatorType;

    /**
     * T is the imported Apache POI class, not a generic type parameter, so param accepts only that
     * type.
     */
    private T param;
}
