/*
 * Tenant-scoped MongoDB document in the eventSubscribe collection, holding one subscription to an
 * event id with its subscribe, dispatch and processor settings.
 */
package com.drarenor.athena.domain.core.dtdflow;

import com.drarenor.athena.domain.common.TenantObject;

import lombok.Getter;
import lombok.Setter;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "eventSubscribe")
@Getter
@Setter
public class EventSubcribe extends TenantObject {

    private String eventId;

    private String subscribeType;

    private String subscribeProd;

    private String dispatchType;

    private String dispatchUrl;

    private Boolean dispatchAsync;

    private String processorType;

    /**
     * Declared as Object, so its stored shape is not fixed by this class.
     */
    private Object processorConfig;

    private Integer enable;
}
