/*
 * Starts the app parameter auto-configuration in a small context runner with an H2 data source.
 * One test saves the same parameter twice and expects the second save to replace the value rather
 * than add a row. The other enables the feature through the same key in two property sources and
 * expects the context to start with the DAO bean present.
 */
package com.drarenor.athena.appparameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarenor.app.container.DapDataSourceConfiguration;
import com.drarenor.athena.appparameter.config.AppParamAutoConfiguration;
import com.drarenor.athena.appparameter.dao.IAppParamDao;
import com.drarenor.athena.appparameter.entity.AppParamEntity;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class AppParamDaoTest {

    @Test
    void daoMergesParamsOfExistingTable() {
        // MySQL mode and lower-case names let the module's SQL run on H2. DB_CLOSE_DELAY=-1 keeps
        // the in-memory database alive between the separate connections that
        // DriverManagerDataSource opens.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(
                "jdbc:h2:mem:appparam;MODE=MySQL;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1");
        // H2 does not read the MySQL DDL of AppParamConstants, so the table is made here and the runner must keep it
        new JdbcTemplate(dataSource).execute("CREATE TABLE app_parameter (id bigint AUTO_INCREMENT PRIMARY KEY,"
                + " param_id varchar(255) NOT NULL, param_value varchar(255), tenant_id varchar(128) NOT NULL,"
                + " eoc_id varchar(255) NOT NULL, build_time datetime, update_time datetime, create_user_id varchar(128),"
                + " update_user_id varchar(128), UNIQUE (tenant_id, eoc_id, param_id))");
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(DapDataSourceConfiguration.class, AppParamAutoConfiguration.class))
                .withBean(DataSource.class, () -> dataSource)
                .withPropertyValues("app.param.enabled=true")
                .run(context -> {
                    IAppParamDao dao = context.getBean(IAppParamDao.class);
                    dao.saveAppParams(Collections.singletonList(param("v1")));
                    // Same ids as the first save and a new value, so the expected outcome is a
                    // replacement.
                    dao.saveAppParams(Collections.singletonList(param("v2")));

                    List<AppParamEntity> params = dao.queryAppParams("t1", "e1");
                    assertEquals(1, params.size());
                    assertEquals("v2", params.get(0).getParamValue());
                });
    }

    @Test
    void anAppEnabledInTwoConfigFilesStillStarts() {
        // The same key is given in two property sources to check that having it twice does not
        // break startup.
        Map<String, Object> enabled = Map.of("dap.merged.apps.a1.app.param.enabled", "true");
        new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(DapDataSourceConfiguration.class, AppParamAutoConfiguration.class))
                .withBean(DataSource.class, () -> new DriverManagerDataSource("jdbc:h2:mem:appparam2;DB_CLOSE_DELAY=-1"))
                .withInitializer(context -> {
                    context.getEnvironment().getPropertySources().addLast(new MapPropertySource("application.yml", enabled));
                    context.getEnvironment().getPropertySources().addLast(new MapPropertySource("application-dev.yml", enabled));
                })
                .run(context -> {
                    assertNull(context.getStartupFailure());
                    // getBean throws if the DAO was not created, which would fail the test.
                    context.getBean(IAppParamDao.class);
                });
    }

    /**
     * Every parameter shares p1, t1 and e1, so successive saves target the same row. The create
     * user stays unset, which the nullable column allows.
     */
    private static AppParamEntity param(String value) {
        AppParamEntity param = new AppParamEntity();
        param.setParamId("p1");
        param.setParamValue(value);
        param.setTenantId("t1");
        param.setEocId("e1");
        param.setBuildTime(new Timestamp(System.currentTimeMillis()));
        param.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        param.setUpdateUserId("u1");
        return param;
    }
}
