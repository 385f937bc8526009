/*
 * Step kinds; valueOf needs the exact constant name, case included.
 */
package com.drarenor.athena.knowledgegraph.set;

public enum SetsStepTypeEnum {
    API,
    Script,
    Constant,
    Filter,
    End,
    Http,
    Decision,
    Start,

    Batch,
    Batch_End,
    Group,
    DataSaveApi
}
