/*
 * Checks how AgileDataAnalysisServiceImpl turns a fluctuation response into a data summary. Each
 * test parses a JSON fixture into AnalysisFluctuateRes and stubs a mocked AdtService to return it
 * for any parameter map with locale "zh_CN". It then injects the mock by reflection and calls
 * getAnalysisDataSummary with that locale. The first test checks descriptions, values, unit,
 * rounding and the echoed step; the second checks the order of values across several rows.
 */
package com.drarenor.athena.show;

import com.drarenor.athena.agiledataecho.proxy.adt.AdtService;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.show.domain.analysis.AnalysisDataSummaryDTO;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateReq;
import com.drarenor.athena.show.domain.analysis.AnalysisFluctuateRes;
import com.drarenor.athena.show.service.impl.AgileDataAnalysisServiceImpl;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.Mockito;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgileDataAnalysisServiceTest {

    /** ADT's fluctuation data becomes current/previous values with their format. */
    @Test
    void summarizesFluctuation() {
        // The fixture's metadata declares CurrentValue, PreValue and Name, and one data row
        // carries 10, 8 and "A". dataTag gives CurrentValue a unit and a decimal rule that is
        // itself a JSON string, which is why its quotes are escaped twice.
        String res = "{\"step\":\"s\",\"pullData\":[{\"actionId\":\"a1\","
                + "\"metadata\":{\"response\":{\"data\":{\"data_name\":\"data\",\"data_type\":\"object\",\"is_array\":true,\"field\":["
                + "{\"data_name\":\"CurrentValue\",\"data_type\":\"numeric\",\"description\":\"本期\"},"
                + "{\"data_name\":\"PreValue\",\"data_type\":\"numeric\",\"description\":\"上期\"},"
                + "{\"data_name\":\"Name\",\"data_type\":\"string\",\"description\":\"名称\"}]}}},"
                + "\"data\":{\"data\":[{\"CurrentValue\":10,\"PreValue\":8,\"Name\":\"A\"}]},"
                + "\"dataTag\":{\"fields\":[{\"field\":\"CurrentValue\",\"decimalRule\":\"{\\\"roundValue\\\":2}\",\"dataUnit\":\"元\"}]}}]}";
        AdtService adtService = Mockito.mock(AdtService.class);
        // The stub answers only locale "zh_CN"; any other locale would get Mockito's default null
        // instead of the fixture.
        Mockito.when(adtService.getAnalysisFluctuateData(ArgumentMatchers.<Map<String, Object>>any(), ArgumentMatchers.eq("zh_CN")))
                .thenReturn(JsonUtils.jsonToObject(res, AnalysisFluctuateRes.class));
        AgileDataAnalysisServiceImpl service = new AgileDataAnalysisServiceImpl();
        ReflectionTestUtils.setField(service, "adtService", adtService);
        AnalysisFluctuateReq req = new AnalysisFluctuateReq();
        req.setSnapshotId("snap1");

        AnalysisDataSummaryDTO summary = service.getAnalysisDataSummary(req, "zh_CN");

        assertTrue(summary.getDataResult());
        // One data row yields two entries, one for CurrentValue and one for PreValue; the string
        // field Name adds none.
        assertEquals(2, summary.getFluctuateData().size());
        AnalysisDataSummaryDTO.AnalysisDataFluctuate current = summary.getFluctuateData().get(0);
        assertEquals("本期", current.getDescription());
        // The value comes from the data row and the description from the metadata field of the
        // same name.
        assertEquals(10, current.getValue());
        assertEquals("元", current.getFormat().getUnit().getUnit());
        // The 2 is parsed out of the nested decimalRule JSON string, and the unit comes from
        // dataUnit of the same dataTag field.
        assertEquals(2, current.getFormat().getDecimalRule().getRoundValue());
        // The response's top-level step reaches the summary's analysis params.
        assertEquals("s", summary.getAnalysisParams().get("step"));
    }

    /** Each data row of the fluctuation keeps its own current and previous value. */
    @Test
    void summarizesEveryRowOfTheFluctuation() {
        // This fixture has two rows, no descriptions and no dataTag, so only the values are
        // checked.
        String res = "{\"pullData\":[{\"metadata\":{\"response\":{\"data\":{\"data_name\":\"data\",\"data_type\":\"object\",\"is_array\":true,\"field\":["
                + "{\"data_name\":\"CurrentValue\",\"data_type\":\"numeric\"},{\"data_name\":\"PreValue\",\"data_type\":\"numeric\"}]}}},"
                + "\"data\":{\"data\":[{\"CurrentValue\":10,\"PreValue\":8},{\"CurrentValue\":20,\"PreValue\":15}]}}]}";
        AdtService adtService = Mockito.mock(AdtService.class);
        Mockito.when(adtService.getAnalysisFluctuateData(ArgumentMatchers.<Map<String, Object>>any(), ArgumentMatchers.eq("zh_CN")))
                .thenReturn(JsonUtils.jsonToObject(res, AnalysisFluctuateRes.class));
        AgileDataAnalysisServiceImpl service = new AgileDataAnalysisServiceImpl();
        ReflectionTestUtils.setField(service, "adtService", adtService);

        AnalysisDataSummaryDTO summary = service.getAnalysisDataSummary(new AnalysisFluctuateReq(), "zh_CN");

        // The expected 10, 20, 8, 15 means every row's current value comes first and every row's
        // previous value after, rather than pairs per row.
        assertEquals(Arrays.asList(10, 20, 8, 15), summary.getFluctuateData().stream()
                .map(AnalysisDataSummaryDTO.AnalysisDataFluctuate::getValue).collect(Collectors.toList()));
    }
}
