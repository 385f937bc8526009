/*
 * Checks that AtomicOperationService.execute holds a named lock while its task runs. A second
 * caller on the same key, from another thread, gets CustomException, and the key is free again
 * afterwards.
 */
package com.drarenor.athena.sccommon.service.atomic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.drarenor.athena.sccommon.ScTestApplication;
import com.drarenor.athena.sccommon.exception.CustomException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = ScTestApplication.class)
class AtomicOperationServiceTest {

    @Autowired
    private AtomicOperationService atomicOperationService;

    @Test
    void executeRunsUnderTheLockAndRefusesASecondCaller() {
        // The outer task runs under sc-lock and blocks on join() until the inner attempt fails;
        // that attempt runs on another thread with a 100 ms wait. The outer task returns the
        // failure's message as its result.
        String result = atomicOperationService.execute(() -> CompletableFuture.supplyAsync(() ->
                assertThrows(CustomException.class, () -> atomicOperationService.execute(() -> "second", "sc-lock", 100, TimeUnit.MILLISECONDS))
                        .getMessage()).join(), "sc-lock", 1, TimeUnit.SECONDS);

        assertEquals("已有请求正在执行，请稍后重试", result);
        assertEquals("again", atomicOperationService.execute(() -> "again", "sc-lock", 1, TimeUnit.SECONDS));
    }
}
