// A stand-in for the platform's DAP framework: the HTTP methods of DW restful services.
package com.drarenor.app.service.restful;

public enum DWRequestMethod {
    GET, POST, PUT, DELETE
}
