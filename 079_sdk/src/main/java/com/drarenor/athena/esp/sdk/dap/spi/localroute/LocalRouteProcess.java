/*
 * Picks a target host from a service product and router key; implementations sort by ascending
 * getOrder.
 */
package com.drarenor.athena.esp.sdk.dap.spi.localroute;

import com.drarenor.athena.esp.sdk.spi.Ordered;

public interface LocalRouteProcess  extends Ordered, Comparable<LocalRouteProcess> {

    String getHost(String serviceProd,  String routerKey);

    @Override
    default int compareTo(LocalRouteProcess o) {
        return this.getOrder() - o.getOrder();
    }
}
