package com.drarenor.athena.bpm.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.bpm.BpmTestConfig;
import com.drarenor.athena.bpm.api.interceptor.ApiLog;
import com.drarenor.athena.bpm.api.interceptor.ApiLogInterceptor;
import java.util.List;
import java.util.Map;
import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Import;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringJUnitConfig(BpmTestConfig.class)
@TestPropertySource(properties = BpmTestConfig.PROPERTIES)
@Import(ProxyDapServiceTest.ScheduleProxy.class)
class ProxyDapServiceTest {

    /** A DAP service proxy as apps write them: the DWSys schedule service of the platform stand-in. */
    public static class ScheduleProxy extends AbsProxyDapService {
        public ScheduleProxy() {
            super("bpm");
        }

        @Override
        public String getDomainUrl() {
            return "http://localhost:9999/restful/service/DWSys/IScheduleService";
        }

        String add(String scheduleId) {
            return doPost("/addSchedule", Map.of("paramMap", Map.of("schedule_id", scheduleId, "job_name", "job1")), String.class);
        }

        List<?> get(String scheduleId) {
            return doPost("/getSchedules", Map.of("scheduleIdList", List.of(scheduleId)), List.class);
        }

        List<?> remove(String scheduleId) {
            return doPost("/removeSchedule", Map.of("scheduleIdList", List.of(scheduleId)), List.class);
        }
    }

    public static class Controller {
        @ApiLog
        public String hello(String name) {
            return "hello " + name;
        }
    }

    @Autowired
    ScheduleProxy proxy;
    @Autowired
    MongoTemplate mongo;

    @BeforeEach
    void clean() {
        mongo.dropCollection("api_log");
        DWServiceContext.getContext().setToken("user-token-1");
    }

    @Test
    void callsDapServiceAndLogsTheCall() {
        assertThat(proxy.add("bpm-s1")).isEqualTo("bpm-s1");
        assertThat(proxy.get("bpm-s1").toString()).contains("job_name=job1");

        Document log = mongo.findOne(new Query(Criteria.where("uri").is("/addSchedule")), Document.class, "api_log");
        assertThat(log.getInteger("status")).isEqualTo(200);
        assertThat(log.getString("appId")).isEqualTo("bpm");
        Document header = (Document) ((Document) log.get("request")).get("header");
        assertThat(header.getList("token", String.class)).containsExactly("******");
        assertThat(((Document) log.get("response")).getInteger("status")).isEqualTo(200);
    }

    @Test
    void failedCallIsLoggedAndThrown() {
        assertThatThrownBy(() -> proxy.remove("no-such-schedule"))
                .isInstanceOf(DWRuntimeException.class)
                .hasMessageContaining("404");
        Document log = mongo.findOne(new Query(Criteria.where("uri").is("/removeSchedule")), Document.class, "api_log");
        assertThat(log.getInteger("status")).isEqualTo(500);
    }

    @Test
    void apiLogInterceptorLogsAnnotatedCalls() {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/api/hello");
        request.setQueryString("x=1");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        ProxyFactory factory = new ProxyFactory(new Controller());
        factory.addAdvice(new ApiLogInterceptor());
        try {
            assertThat(((Controller) factory.getProxy()).hello("ann")).isEqualTo("hello ann");
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        Document log = mongo.findOne(new Query(Criteria.where("uri").is("/api/hello")), Document.class, "api_log");
        assertThat(((Document) log.get("request")).getString("url")).isEqualTo("http://localhost/api/hello?x=1");
        assertThat(((Document) log.get("request")).getString("body")).isEqualTo("ann");
        assertThat(((Document) log.get("response")).getString("body")).isEqualTo("hello ann");
    }
}
