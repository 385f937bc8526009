package com.drarenor.athena.sccommon.activity;

/**
 * Cadence activity contract that DefaultActivityBO builds stubs for; its methods are implemented by the worker.
 */
public interface IEspInvokerActivity {
}
