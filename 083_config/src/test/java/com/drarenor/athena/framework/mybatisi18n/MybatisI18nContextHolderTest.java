/*
 * Checks that MybatisI18nContextHolder keeps a locale language per thread: a value set in another
 * thread is seen there but leaves the test thread's value in place.
 */
package com.drarenor.athena.framework.mybatisi18n;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

class MybatisI18nContextHolderTest {

    @Test
    void keepsTheLocaleOfTheThread() throws Exception {
        MybatisI18nContextHolder.setLocaleLanguage("en_US");
        AtomicReference<String> other = new AtomicReference<>("unset");
        Thread thread = new Thread(() -> {
            MybatisI18nContextHolder.setLocaleLanguage("zh_TW");
            other.set(MybatisI18nContextHolder.getLocaleLanguage());
        });
        thread.start();
        // join makes the other thread's write visible before the assertions read it.
        thread.join();
        assertThat(other.get()).isEqualTo("zh_TW");
        assertThat(MybatisI18nContextHolder.getLocaleLanguage()).isEqualTo("en_US");
    }
}
