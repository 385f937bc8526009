/*
 * Checks snowflake id generation: ids for one key rise strictly and never repeat over 1000 calls,
 * the worker id sits in the bits just above the 6 sequence bits, a worker id set on the handler
 * shows in later ids, and a 5-bit worker width caps both the first free id and the local default
 * at 31.
 */
package com.drarenor.athena.framework.snowflake;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.framework.snowflake.enums.DefaultBizKey;
import com.drarenor.athena.framework.snowflake.example.DefaultEnumSnowflakeId;
import com.drarenor.athena.framework.snowflake.handler.AthenaWorkerIdHandler;
import com.drarenor.athena.framework.snowflake.listener.AthenaRegistrationEventListener;
import com.galritor.agile.framework.core.config.JaProperty;
import com.galritor.agile.framework.core.util.algorithm.id.snowflake.JaSnowflakeId;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class SnowflakeTest {

    @Test
    void givesIncreasingUniqueIdsWithTheWorkerId() {
        Set<Long> ids = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 1000; i++) {
            long id = DefaultEnumSnowflakeId.nextId(DefaultEnumSnowflakeId.DEFAULT_MODULE_A);
            // Each id must exceed the one before, not only differ from it.
            assertThat(id).isGreaterThan(last);
            last = id;
            ids.add(id);
        }
        assertThat(ids).hasSize(1000);
        // local worker id 63 sits above the 6 sequence bits
        assertThat((last >> 6) & 63).isEqualTo(63);

        AthenaWorkerIdHandler.INSTANCE.setWorkerId(5);
        // After setWorkerId(5) the same bit range, shifted past the 6 sequence bits and masked
        // with 63, must read 5.
        assertThat((AthenaSnowflake.nextId(DefaultBizKey.DEFAULT_MODULE_B) >> 6) & 63).isEqualTo(5);
    }

    /** With 5 worker bits, the first free cloud id and the local default are 31, the largest the bits hold. */
    @Test
    void workerIdsFitFewerWorkerBits() {
        // The width goes into a shared static property map, so the finally removes it to keep
        // other tests on the default width.
        JaProperty.put("athena.snowflake.workerIdBit", 5L);
        try {
            // Calls the private method by reflection with an empty set of taken ids; the listener
            // gets nulls since only this method runs.
            assertThat(ReflectionTestUtils.<Optional<Integer>>invokeMethod(new AthenaRegistrationEventListener(null, null), "findNextAvailableId", Set.of())).contains(31);
            long id = JaSnowflakeId.newInstance(DwSnowflakeIdConfigUtil.createDefaultA(), DwWorkerIdAdapter.INSTANCE).get();
            // Mask 31 keeps exactly the 5 worker bits above the 6 sequence bits.
            assertThat((id >> 6) & 31).isEqualTo(31);
        } finally {
            JaProperty.getPropertyMap().remove("athena.snowflake.workerIdBit");
        }
    }

    @Test
    void givesUniqueIdsForAnUnknownKey() {
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < 1000; i++) {
            // "orders" names no enum constant, yet 1000 calls must still give 1000 distinct ids.
            ids.add(DefaultEnumSnowflakeId.nextId("orders"));
        }
        assertThat(ids).hasSize(1000);
    }
}
