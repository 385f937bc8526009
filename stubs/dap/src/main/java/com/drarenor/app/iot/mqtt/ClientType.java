// A stand-in for the platform's DAP framework: the kinds of MQTT clients the DW factory makes.
package com.drarenor.app.iot.mqtt;

public enum ClientType {
    SYNC, ASYNC
}
