package com.drarenor.athena.datamap.actions;

import com.drarenor.athena.domain.erp.Erp2DataDTO;
import com.drarenor.athena.domain.erp.Erp2FormDTO;
import com.drarenor.athena.domain.erp.Erp2FormInfo;
import com.drarenor.athena.domain.erp.ErpSyncBill;
import com.drarenor.athena.domain.erp.ErpSyncRecord;

import java.util.List;

/**
 * One ERP product's way of mapping its forms and data to the platform; ErpService picks the first
 * adapter that supports the ERP.
 */
public interface ErpAdapter {

    /**
     * True only for the ERP codes this adapter handles.
     */
    boolean support(String erp);

    /** the template the ERP form maps to, or null when none fits */
    String erpTemplate(Erp2FormDTO dto);

    /** the bill metadata of the ERP form */
    ErpSyncBill getMeta(Erp2FormDTO dto);

    /** the synced record the ERP data belongs to, or null when none matches */
    ErpSyncRecord erpProject(Erp2DataDTO dto, List<ErpSyncRecord> records, Erp2FormInfo erp2FormInfo);
}
