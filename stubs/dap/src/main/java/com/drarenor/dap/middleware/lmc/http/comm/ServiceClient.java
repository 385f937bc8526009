// A stand-in for the platform's DAP framework: the transport an LMC client sends through.
package com.drarenor.dap.middleware.lmc.http.comm;

public interface ServiceClient {
}
