/*
 * Builds a KM switch record from a request that carries an application and a deployer log id. It
 * then checks that DataPublishStatusResDto.create copies the application, the log id as
 * deployLogId and the switch type, and that the finish flag follows the record's status.
 */
package com.drarenor.athena.athena_deployer_service.domain.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarenor.athena.athena_deployer_service.domain.kmDeployer.KmDeployRecord;
import com.drarenor.athena.athena_deployer_service.http.km.dto.SwitchAppReqDto;

import org.junit.jupiter.api.Test;

/**
 * A KM switch record reports its status to the deployer, finished once it left "executing".
 */
class DataPublishStatusResDtoTest {

    @Test
    void reportsSwitchRecordStatus() {
        SwitchAppReqDto req = new SwitchAppReqDto();
        req.setApplication("app1");
        req.setDeployerLogId("log1");
        KmDeployRecord record = KmDeployRecord.create(req);
        record.setStatus(KmDeployRecord.EXECUTING_STATUS);

        DataPublishStatusResDto running = DataPublishStatusResDto.create(record);
        assertEquals("app1", running.getApplication());
        assertEquals("log1", running.getDeployLogId());
        assertEquals(KmDeployRecord.SWITCH_TYPE, running.getType());
        assertFalse(running.isFinishStatus());

        // The same record is reused: a new DTO built after its status moves to FAIL_STATUS reports
        // finished, while the one built during EXECUTING_STATUS did not.
        record.setStatus(KmDeployRecord.FAIL_STATUS);
        assertTrue(DataPublishStatusResDto.create(record).isFinishStatus());
    }
}
