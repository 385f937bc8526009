/*
 * Envelope that each RequestHDL method fills and serializes: routing fields, a daily token, the
 * request-specific Data payload and an optional CacData.
 */
package com.drarenor.athena.ai.enums;

import java.util.ArrayList;

public class RHData {
    public String AI;
    public String Model;
    public String Athena_ID;
    public String Task_ID;
    public String Timestamp;
    public String Token;
    public Object Data;
    public String Order;
    public CacData CacData;
    public ArrayList<String> TimeDiff;
}
