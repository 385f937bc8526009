/*
 * Static holder through which the listener publishes the resolved WorkerIdHandler.
 */
package com.drarenor.athena.framework.snowflake;

import com.galritor.agile.framework.core.util.algorithm.id.snowflake.WorkerIdHandler;

public class AthenaWorkerIdAdapter  {

    public static WorkerIdHandler INSTANCE;

}
