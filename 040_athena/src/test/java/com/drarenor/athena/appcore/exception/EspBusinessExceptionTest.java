package com.drarenor.athena.appcore.exception;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * An ESP failure handled by the default handler must give envelope status 500.
 */
class EspBusinessExceptionTest {

    @Test
    void espFailureIsABusinessErrorCarryingTheExecution() {
        Map<String, Object> execution = Map.of("code", "-1", "description", "no product system is connected");
        BusinessException failure = new EspBusinessException();
        failure.setExecution(execution);

        BaseResultDTO<?> answer = (BaseResultDTO<?>) new GlobalExceptionHandler()
                .defaultErrorHandler(new MockHttpServletRequest("POST", "/api/esp"), failure).getBody();

        assertThat(answer.getStatus()).isEqualTo(500);
        // The execution map must be kept by identity, not copied.
        assertThat(failure.getExecution()).isSameAs(execution);
    }
}
