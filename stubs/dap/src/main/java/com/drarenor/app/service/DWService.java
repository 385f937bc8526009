// A stand-in for the platform's DAP framework: the marker of services the DW host serves over HTTP.
package com.drarenor.app.service;

public interface DWService {
}
