/*
 * Ordered handler contract: init receives the test class's AthenaBootTest, and env returns a T.
 */
package com.drarenor.athena.framework.test.handler;

import com.drarenor.athena.framework.test.autoconfigure.AthenaBootTest;
import com.galritor.agile.framework.meta.JaOrder;

public interface InitParamHandler<T> extends JaOrder {

    T env();

    void init(AthenaBootTest athenaBootTest);

}
