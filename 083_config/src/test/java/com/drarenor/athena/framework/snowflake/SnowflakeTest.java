/*
 * Tests the snowflake id generator through its enum-keyed wrapper and directly. Ids must be unique
 * and strictly increasing. The worker id must sit in the bits just above the six sequence bits,
 * and any string key must also work. AthenaWorkerIdHandler.INSTANCE is shared state, so the worker
 * id set here stays in effect for later callers in the same JVM.
 */
package com.drarenor.athena.framework.snowflake;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.framework.snowflake.enums.DefaultBizKey;
import com.drarenor.athena.framework.snowflake.example.DefaultEnumSnowflakeId;
import com.drarenor.athena.framework.snowflake.handler.AthenaWorkerIdHandler;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class SnowflakeTest {

    @Test
    void givesIncreasingUniqueIdsWithTheWorkerId() {
        Set<Long> ids = new HashSet<>();
        long last = 0;
        // Each of 1000 ids from one key must exceed the one before, and the set size then proves
        // no duplicates.
        for (int i = 0; i < 1000; i++) {
            long id = DefaultEnumSnowflakeId.nextId(DefaultEnumSnowflakeId.DEFAULT_MODULE_A);
            assertThat(id).isGreaterThan(last);
            last = id;
            ids.add(id);
        }
        assertThat(ids).hasSize(1000);
        // local worker id 63 sits above the 6 sequence bits
        assertThat((last >> 6) & 63).isEqualTo(63);

        // Changing the worker id on the shared handler must show up at once in the next id, here
        // under a different key.
        AthenaWorkerIdHandler.INSTANCE.setWorkerId(5);
        assertThat((AthenaSnowflake.nextId(DefaultBizKey.DEFAULT_MODULE_B) >> 6) & 63).isEqualTo(5);
    }

    @Test
    void givesUniqueIdsForAnUnknownKey() {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            // A plain string key still yields 1000 distinct ids.
            ids.add(DefaultEnumSnowflakeId.nextId("orders"));
        }
        assertThat(ids).hasSize(1000);
    }
}
