/*
 * Holds one result row as a plain serializable bean whose every field is a String. Lombok
 * generates the accessors, equality, toString and both constructors from the field list, so field
 * order and naming decide the generated API. No field has any logic or validation of its own.
 */
package com.drarenor.athena.executionengine.repository.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MysqlAllViewEntity implements Serializable {
    /**
     * With a fixed serialVersionUID, older serialized rows still deserialize after fields are
     * added. Added fields come back null, and fields no longer declared are dropped.
     */
    private static final long serialVersionUID = 9213718957280023336L;
    /**
     * Amounts, rates and dates are all kept as text, so consumers must parse them and handle null
     * themselves.
     */
    private String GROSSPRICE;
    private String GROSSPRICElastperiod;
    private String DIFFERyearly;
    private String GROSSPRICEGROWTHRATE;
    private String GROSSMARGIN;
    private String ITEMNAME;
    private String CUSTOMERFULLNAME;
    private String ADMINUNITNAME;
    private String DOCAMTmonthly;
    private String ONTIMEDOCAMTmonthly;
    private String ONTIMEDOCRATE;
    private String DOCAMTyearly;
    private String ONTIMEDOCRATEyearly;
    private String ONTIMEDOCAMTyearly;
    private String DOCAMTlastmonth;
    private String GROSSPRICEmonthly;
    private String GROWTHRATE;
    private String TRANSACTIONDATE;
    private String ORDERDATEMONTH;
    private String AMOUNTUNINCLUDETAXBC;
    private String AMOUNTUNINCLUDETAXBCDIFF;
    private String AMOUNTUNINCLUDETAXBCGROWTHRATE;
    private String AMOUNTUNINCLUDETAXBCSUM;
    private String LASTAMOUNTUNINCLUDETAXBCSUM;
    private String REVENUEAMTcurmonth;
    private String AMOUNT;
    private String AMOUNTSUM;
    private String REVENUEAMT;
    private String REVENUEAMTlastyear;
    private String REVENUEAMTlastmonth;
    private String GROWTHRATEyearly;
    private String GROWTHRATEmonthly;
    private String LASTAMOUNT;
    private String AMOUNTDIFF;
    private String DOCAMT;
    private String REVENUEAMTlastperiod;
    private String REVENUEGROWTHRATE;
    private String DOCGROWTHRATE;
    private String DOCAMTlastyear;
    private String AMOUNTUNINCLUDETAXBCthisyear;
    private String AMOUNTUNINCLUDETAXBClastyear;
    private String EMPLOYEENAME;

    private String AMTUNINCLUDETAXBCthismonth;
    private String YSSUM;
    private String HKSUM;
    private String WSSUM;
    private String HKRATE;
    private String NHKRATE;
    private String YDDJE;
    private String YZZJE;
    private String YZZL;
    private String NDDJE;
    private String NZZJE;
    private String NZZL;
    private String YYSJE;
    private String YHKJE;
    private String YWSJE;
    private String PRICEmax;
    private String PRICEmin;
    private String PRICEQTY;
    private String AVGPRICE;
    private String VOLPRICE;
    private String AVGPRICElastyear;
    private String CUSTOMERNAME;
    private String RECEIVABLEDOCAMT;
    private String PAYBACKAMT;
    private String REMAINRECDOCAMT;
    private String PAYBACKRATE;
    private String GROSSPRICElastyear;
    private String GROSSPRICEyearly;
    private String PAYBACKAMTmonthly;
    private String PAYBACKRATEmonthly;
    private String REMAINRECDOCAMTmonthly;
    private String RECEIVABLEDOCAMTmonthly;
    private String ROWNUM;


    /**
     * equals and hashCode cover every field, including those from here down. Two rows are equal
     * only when all their fields match.
     */
    private String SEQNO;
    private String DOCNO;
    private String DISCOUNTEDPRICE;
    private String PRICE;
    private String DOCDATE;
    private String CURRENTMONTHAMT;
    private String OLDAMT;
    private String TOTALAMT;
    private String MONTH;
    private String REMAINDOCAMTcurmonth;
    private String REMAINDOCAMTlastmonth;
    private String TOTALREMAINDOCAMT;
    private String ITEMCODE;
    private String CUSTOMERCODE;
    private String ADMINUNITCODE;
    private String EMPLOYEECODE;
    private String REVENUEAMTcuryear;
    private String NRECEIVABLEDOCAMTABC;
    private String NPAYBACKAMTABC;
    private String ORDERDATEMONTHSORT;
    private String MONTHSORT;

}
