/*
 * Runs BPM common utilities inside the BpmTestConfig Spring context, with iamUrl set to a local
 * service on port 9999. The tests cover Snowflake ids whose worker id is leased in Redis, a
 * distinct worker id for a second instance, exclusive RedLock ownership and IAM token lookup. The
 * SnowflakeWorker singleton and the context held by SpringContextUtil are shared state. The
 * per-instance test swaps that context and must restore it.
 */
package com.drarenor.athena.bpm.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.app.container.exceptions.DWException;
import com.drarenor.athena.bpm.BpmTestConfig;
import com.drarenor.athena.bpm.common.generator.SnowflakeWorker;
import com.drarenor.athena.bpm.common.security.SecurityUtil;
import com.drarenor.athena.bpm.common.security.UserProfile;
import com.drarenor.athena.bpm.common.util.RedLock;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;
import java.lang.reflect.Constructor;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.web.client.RestTemplate;

@SpringJUnitConfig(BpmTestConfig.class)
@TestPropertySource(properties = {BpmTestConfig.PROPERTIES, "iamUrl=http://localhost:9999"})
class ServiceBaseTest {

    @Autowired
    StringRedisTemplate redis;

    @Autowired
    ApplicationContext context;

    @Test
    void snowflakeIdsUseAWorkerIdLeasedInRedis() {
        long first = SnowflakeWorker.nextId();
        long second = SnowflakeWorker.nextId();

        SnowflakeWorker worker = SnowflakeWorker.getInstance();
        assertThat(second).isGreaterThan(first);
        // The lease is stored under the worker's lock key with the host address as its value.
        assertThat(worker.getWorkerId()).isBetween(1L, 6L);
        assertThat(redis.opsForValue().get(worker.getLockKey())).isEqualTo(worker.getHostAddress());
    }

    /** A second instance on the same host (another server.port) takes a worker id of its own, not the first one's. */
    @Test
    void snowflakeWorkerIdPerInstance() throws Exception {
        SnowflakeWorker worker = SnowflakeWorker.getInstance();
        // Forces the first worker to take its lease before the second asks for one.
        worker.getSnowflakeIdWorker();
        Constructor<SnowflakeWorker> constructor = SnowflakeWorker.class.getDeclaredConstructor();
        // The declared constructor is used to build a second worker alongside the one that
        // getInstance returns.
        constructor.setAccessible(true);
        SnowflakeWorker other = constructor.newInstance();
        try (StaticApplicationContext otherContext = new StaticApplicationContext(context)) {
            // Adding the source first lets server.port=1 override the parent's port, which is the
            // only difference between the two instances.
            otherContext.getEnvironment().getPropertySources().addFirst(new MapPropertySource("other", Map.of("server.port", "1")));
            otherContext.refresh();
            // initSnowflakeWorker reads its settings through SpringContextUtil, so the child
            // context has to be installed first.
            new SpringContextUtil().setApplicationContext(otherContext);
            other.initSnowflakeWorker(worker.getModule(), worker.getExpire());
            assertThat(other.getWorkerId()).isNotEqualTo(worker.getWorkerId());
        } finally {
            other.destroy();
            // Restores the shared context so the tests that follow see the original settings.
            new SpringContextUtil().setApplicationContext(context);
        }
    }

    @Test
    void redLockIsHeldByOneOwnerAtATime() {
        RedLock lock = RedLock.build("bpm-test-order");
        RedLock other = RedLock.build("bpm-test-order");
        assertThat(lock.lock()).isTrue();
        try {
            // While the first lock is held, the second owner's tryLock must fail instead of
            // waiting.
            assertThat(other.tryLock()).isFalse();
        } finally {
            lock.unlock();
        }
        assertThat(other.tryLock()).isTrue();
        // Releasing here keeps the key free for later runs.
        other.unlock();
    }

    @Test
    void iamTokenGivesTheUserProfile() throws Exception {
        // The token comes from a real login on the same host that iamUrl points to.
        Map<?, ?> login = new RestTemplate().postForObject("http://localhost:9999/api/iam/v2/identity/login",
                Map.of("tenantId", "bpmTenant", "userId", "ann", "passwordHash", "h1"), Map.class);

        UserProfile profile = SecurityUtil.getUserProfile((String) login.get("token"));

        assertThat(profile.getUserId()).isEqualTo("ann");
        assertThat(profile.getTenantId()).isEqualTo("bpmTenant");
        assertThat(profile.getToken()).isEqualTo(login.get("token"));
        // A token the service never issued must raise DWException.
        assertThatThrownBy(() -> SecurityUtil.getUserProfile("forged")).isInstanceOf(DWException.class);
    }
}
