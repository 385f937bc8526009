// A stand-in for the platform's DAP framework: the default LMC transport; this stand-in writes to the program's log, so it holds nothing.
package com.drarenor.dap.middleware.lmc.http.comm;

public class DefaultServiceClient implements ServiceClient {
}
