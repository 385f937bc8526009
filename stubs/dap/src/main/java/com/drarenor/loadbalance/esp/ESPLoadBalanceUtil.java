// A stand-in for the platform's DAP framework: the optional ESP load-balance component; this host routes ESP calls directly, so it has no members.
package com.drarenor.loadbalance.esp;

public class ESPLoadBalanceUtil {
}
