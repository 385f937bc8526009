/*
 * Tests ShardPlugin, a MyBatis interceptor that routes mapper statements between an old and a new
 * data source. It does this by their configured names, a read mode, a write mode and an optional
 * table-name mapping. Each test builds MyBatis by hand on in-memory H2 databases in MySQL mode and
 * runs mapper calls through the plugin. It then checks each database directly with JdbcTemplate to
 * see where rows landed and under which table name. The last test also registers a shard strategy
 * that must give an inserted row one id shared by both databases.
 */
package com.drarenor.athena.framework.rw;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.framework.rw.router.DbSwitchConfig;
import com.drarenor.athena.framework.rw.strategy.PtmShardStrategy;
import java.util.List;
import java.util.Map;
import javax.sql.DataSource;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

class ShardPluginTest {

    public interface UserMapper {
        @Insert("INSERT INTO t_user (id, name) VALUES (#{id}, #{name})")
        int insert(@Param("id") long id, @Param("name") String name);

        @Select("SELECT name FROM t_user WHERE id > #{id}")
        List<String> names(@Param("id") long id);
    }

    public static class Task {
        public Long id;
        public String name;
    }

    public interface TaskMapper {
        @Insert("INSERT INTO t_task (id, name) VALUES (#{id}, #{name})")
        int insert(Task task);
    }

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its connections close, so the
     * JdbcTemplate checks see the rows MyBatis wrote. Each name is its own database. Both the
     * plain and the _v2 tables exist so a statement finds its table whether or not it was renamed.
     */
    private static DataSource h2(String name) {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
        new JdbcTemplate(ds).execute("CREATE TABLE t_user (id BIGINT PRIMARY KEY, name VARCHAR(32))");
        new JdbcTemplate(ds).execute("CREATE TABLE t_user_v2 (id BIGINT PRIMARY KEY, name VARCHAR(32))");
        new JdbcTemplate(ds).execute("CREATE TABLE t_task (id BIGINT PRIMARY KEY, name VARCHAR(32))");
        new JdbcTemplate(ds).execute("CREATE TABLE t_task_v2 (id BIGINT PRIMARY KEY, name VARCHAR(32))");
        return ds;
    }

    @Test
    void readsNewTableAndWritesBothDatabases() throws Exception {
        DataSource oldDs = h2("rw_old");
        DataSource newDs = h2("rw_new");
        DbSwitchConfig config = new DbSwitchConfig();
        config.setOldDatasourceName("oldDs");
        config.setNewDatasourceName("newDs");
        config.setReadMode("new");
        config.setWriteMode("newold");
        config.setTableMapping(Map.of("t_user", "t_user_v2"));

        // The environment's own data source is newDs; the plugin gets both sources under the same
        // names the config uses, which is how it picks a target.
        Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), newDs));
        configuration.addInterceptor(new ShardPlugin(config, Map.of("oldDs", oldDs, "newDs", newDs)));
        configuration.addMapper(UserMapper.class);
        // openSession(true) auto-commits, so the rows are visible to the separate JdbcTemplate
        // connections after the session closes.
        try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession(true)) {
            UserMapper mapper = session.getMapper(UserMapper.class);
            // With write mode newold this insert must reach both databases; in the new one the
            // mapping turns t_user into t_user_v2.
            mapper.insert(1L, "tom");
            // Read mode new sends the select to newDs, where the mapping reads t_user_v2, so the
            // row written there is found.
            assertThat(mapper.names(0L)).containsExactly("tom");
        }
        assertThat(new JdbcTemplate(newDs).queryForList("SELECT name FROM t_user_v2", String.class)).containsExactly("tom");
        // The new database's unmapped t_user stays empty, which proves the write there went only
        // to the renamed table.
        assertThat(new JdbcTemplate(newDs).queryForObject("SELECT COUNT(*) FROM t_user", Integer.class)).isZero();
        // The old database keeps the original table name even though a mapping is configured.
        assertThat(new JdbcTemplate(oldDs).queryForList("SELECT name FROM t_user", String.class)).containsExactly("tom");
    }

    @Test
    void withoutTableMappingKeepsTheTableNames() {
        // One database stands behind both names, so with no mapping the statements run against
        // t_user unchanged.
        DataSource ds = h2("rw_nomap");
        DbSwitchConfig config = new DbSwitchConfig();
        config.setOldDatasourceName("oldDs");
        config.setNewDatasourceName("newDs");
        config.setReadMode("new");
        config.setWriteMode("new");

        Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), ds));
        configuration.addInterceptor(new ShardPlugin(config, Map.of("oldDs", ds, "newDs", ds)));
        configuration.addMapper(UserMapper.class);
        try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession(true)) {
            UserMapper mapper = session.getMapper(UserMapper.class);
            mapper.insert(1L, "tom");
            assertThat(mapper.names(0L)).containsExactly("tom");
        }
    }

    @Test
    void ptmInsertGetsOneNewIdInBothDatabases() {
        DataSource oldDs = h2("ptm_old");
        DataSource newDs = h2("ptm_new");
        // The strategy for t_task is registered before MyBatis is built, so the plugin can find it
        // when the insert runs.
        new PtmShardStrategy("t_task").register();
        DbSwitchConfig config = new DbSwitchConfig();
        config.setOldDatasourceName("oldDs");
        config.setNewDatasourceName("newDs");
        config.setReadMode("new");
        config.setWriteMode("newold");
        config.setTableMapping(Map.of("t_task", "t_task_v2"));

        Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), newDs));
        configuration.addInterceptor(new ShardPlugin(config, Map.of("oldDs", oldDs, "newDs", newDs)));
        configuration.addMapper(TaskMapper.class);
        // The id is left null so that it is set during the insert, not by the test.
        Task task = new Task();
        task.name = "plan";
        try (SqlSession session = new SqlSessionFactoryBuilder().build(configuration).openSession(true)) {
            session.getMapper(TaskMapper.class).insert(task);
        }
        // A filled id shows the generated value was written back into the parameter object.
        assertThat(task.id).isNotNull();
        assertThat(new JdbcTemplate(newDs).queryForObject("SELECT id FROM t_task_v2", Long.class)).isEqualTo(task.id);
        // Both databases hold the same id, so one id was generated and reused for both writes, not
        // one per database.
        assertThat(new JdbcTemplate(oldDs).queryForObject("SELECT id FROM t_task", Long.class)).isEqualTo(task.id);
    }
}
