/*
 * Tenant-scoped MongoDB document in the eventTemplate collection describing one event and
 * embedding its subscriptions.
 */
package com.drarenor.athena.domain.core.dtdflow;

import com.drarenor.athena.domain.common.TenantObject;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "eventTemplate")
@Getter
@Setter
public class EventTemplate extends TenantObject {

    private String eventId;

    private String eventName;

    private String eventLevel;

    private String eventType;

    private String eventOwner;

    private Object eventBodyExplain;

    private String eventEnable;

    /**
     * Saved as embedded subdocuments inside this template, since no reference annotation is
     * present.
     */
    private List<EventSubcribe> subscribes;
}
