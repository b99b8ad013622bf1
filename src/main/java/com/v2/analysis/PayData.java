/*
 * Keeps chargeInfo as a Gson JsonObject, so its contents stay an untyped JSON tree.
 */
package com.v2.analysis;

import com.google.gson.JsonObject;

public class PayData{
    public JsonObject chargeInfo;
}
