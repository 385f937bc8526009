/*
 * Checks that RetrySingleton hands out one instance and that a RabbitRetryMethod stored against a
 * Method is found again by a later lookup.
 */
package com.drarenor.athena.framework.mq.retry;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.framework.mq.retry.support.RabbitRetryMethod;
import com.drarenor.athena.framework.mq.retry.support.RetrySingleton;
import org.junit.jupiter.api.Test;

class RetrySingletonTest {

    @Test
    void keepsOneRetryMethodMap() throws Exception {
        RabbitRetryMethod retryMethod = new RabbitRetryMethod();
        // A second getMethod call returns an equal but separate Method object, so the lookup below
        // tests equality-based keys.
        RetrySingleton.getInstance().put(Object.class.getMethod("toString"), retryMethod);
        assertThat(RetrySingleton.getInstance()).isSameAs(RetrySingleton.getInstance());
        assertThat(RetrySingleton.getInstance().get(Object.class.getMethod("toString"))).isSameAs(retryMethod);
    }
}
