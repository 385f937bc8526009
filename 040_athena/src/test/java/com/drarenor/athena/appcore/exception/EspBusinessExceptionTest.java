/*
 * Covers three behaviours of the shared core. An EspBusinessException sent through
 * GlobalExceptionHandler answers with status 500 and keeps its execution map. AppError keeps the
 * HTTP status of a non-JSON error body. setZeroJsonData zeroes the numbers held directly in a
 * list.
 */
package com.drarenor.athena.appcore.exception;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.JsonUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.client.HttpServerErrorException;

class EspBusinessExceptionTest {

    @Test
    void espFailureIsABusinessErrorCarryingTheExecution() {
        Map<String, Object> execution = Map.of("code", "-1", "description", "no product system is connected");
        BusinessException failure = new EspBusinessException();
        failure.setExecution(execution);

        BaseResultDTO<?> answer = (BaseResultDTO<?>) new GlobalExceptionHandler()
                .defaultErrorHandler(new MockHttpServletRequest("POST", "/api/esp"), failure).getBody();

        assertThat(answer.getStatus()).isEqualTo(500);
        // The exception keeps the very map that was set, not a copy.
        assertThat(failure.getExecution()).isSameAs(execution);
    }

    @Test
    void anErrorAnsweredAsAnHtmlPageKeepsItsStatus() {
        // The body is an HTML page, so parsing it as the envelope fails and only the HTTP status
        // 502 can supply the result.
        HttpServerErrorException failure = new HttpServerErrorException(HttpStatus.BAD_GATEWAY, "Bad Gateway",
                "<html><body>Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);

        assertThat(AppError.getBaseResultA(failure).getStatus()).isEqualTo(502);
    }

    @Test
    void zeroingDataZeroesTheNumbersOfAList() {
        // Both the map and the list are mutable copies, because the list is zeroed in place with
        // replaceAll.
        Map<String, Object> data = new HashMap<>(Map.of("prices", new ArrayList<>(List.of(3, 4))));

        JsonUtils.setZeroJsonData(data, Set.of());

        assertThat(data.get("prices")).isEqualTo(List.of(0, 0));
    }
}
