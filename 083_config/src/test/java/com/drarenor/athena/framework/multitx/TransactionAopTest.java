/*
 * Runs the main and sub transaction aspect against an in-memory H2 database. A @MainTransaction(2)
 * method hands inserts to a two-thread pool, each insert running as a @SubTransaction. The tests
 * check that all inserts commit together, that one failing insert rolls back every row including
 * those already written, and that a main method which fails before launching all expected
 * sub-transactions neither hangs nor leaves rows.
 */
package com.drarenor.athena.framework.multitx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.alibaba.ttl.threadpool.TtlExecutors;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.sql.DataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(TransactionAopTest.Config.class)
@TestPropertySource(properties = "athena.tx.enable=true")
class TransactionAopTest {

    @Configuration
    @EnableAspectJAutoProxy
    @Import({AthenaTXAutoConfiguration.class, Orders.class, OrderLines.class})
    static class Config {
        @Bean
        DataSource dataSource() {
            JdbcDataSource ds = new JdbcDataSource();
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection
            // closes, so the table made here survives between transactions and tests.
            ds.setURL("jdbc:h2:mem:multitx;MODE=MySQL;DB_CLOSE_DELAY=-1");
            // IF NOT EXISTS lets this bean be built again in the same JVM without failing on the
            // existing table.
            new JdbcTemplate(ds).execute("CREATE TABLE IF NOT EXISTS order_line (id INT PRIMARY KEY)");
            return ds;
        }

        @Bean
        DataSourceTransactionManager transactionManager(DataSource dataSource) {
            return new DataSourceTransactionManager(dataSource);
        }

        @Bean
        JdbcTemplate jdbcTemplate(DataSource dataSource) {
            return new JdbcTemplate(dataSource);
        }
    }

    public static class OrderLines {
        @Autowired
        JdbcTemplate jdbc;

        @SubTransaction
        public void insert(int id) {
            jdbc.update("INSERT INTO order_line (id) VALUES (?)", id);
            // The row is written before the check, so a negative id leaves an inserted row that
            // only a rollback can remove.
            if (id < 0) {
                throw new IllegalArgumentException("bad line " + id);
            }
        }
    }

    public static class Orders {
        @Autowired
        OrderLines lines;
        /**
         * The TTL wrapper copies transmittable thread-local values from the submitting thread into
         * each task it runs.
         */
        final ExecutorService pool = TtlExecutors.getTtlExecutorService(Executors.newFixedThreadPool(2));

        @MainTransaction(2)
        public void save(int first, int second) {
            // The returned futures are dropped, so a failing insert can reach the caller of save
            // only through the aspect, as rollsBackAllWhenOneSubFails expects.
            pool.submit(() -> lines.insert(first));
            pool.submit(() -> lines.insert(second));
        }

        @MainTransaction(2)
        public void saveAll(List<Integer> ids) {
            for (int id : ids) {
                // Throws before submitting: with [0, 7] no sub-transaction starts, with [8, 0]
                // only one of the two declared has started.
                if (id == 0) {
                    throw new IllegalArgumentException("no line 0");
                }
                pool.submit(() -> lines.insert(id));
            }
        }
    }

    @Autowired
    Orders orders;
    @Autowired
    JdbcTemplate jdbc;

    @BeforeEach
    void clean() {
        // Empties the shared table so each test counts only its own rows.
        jdbc.update("DELETE FROM order_line");
    }

    @Test
    void commitsAllSubTransactions() {
        orders.save(1, 2);
        assertThat(jdbc.queryForList("SELECT id FROM order_line ORDER BY id", Integer.class)).containsExactly(1, 2);
    }

    @Test
    void rollsBackAllWhenOneSubFails() {
        assertThatThrownBy(() -> orders.save(3, -4)).hasMessage("bad line -4");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM order_line", Integer.class)).isZero();
        // A second save after the rollback checks that the pool and the aspect still commit
        // normally.
        orders.save(5, 6);
        assertThat(jdbc.queryForList("SELECT id FROM order_line ORDER BY id", Integer.class)).containsExactly(5, 6);
    }

    @Test
    void waitsOnlyForLaunchedSubTransactions() {
        // The timeout fails the test rather than letting it hang if the aspect waits for the
        // declared count of 2 when fewer sub-transactions were launched.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertThatThrownBy(() -> orders.saveAll(List.of(0, 7))).hasMessage("no line 0");
            assertThatThrownBy(() -> orders.saveAll(List.of(8, 0))).hasMessage("no line 0");
        });
        // Row 8 was written by a launched sub-transaction, so a count of zero shows it was rolled
        // back as well.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM order_line", Integer.class)).isZero();
    }
}
