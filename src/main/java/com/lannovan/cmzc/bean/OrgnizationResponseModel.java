package com.lannovan.cmzc.bean;

/**
 * Reply envelope of the organisation API, filled by Gson, so the field names are the JSON keys.
 * Data holds the payload as JSON text.
 */
public class OrgnizationResponseModel {
    private String RespCode;
    private String RespDesc;
    private String Data;
    private int TotalRows;

    public String getRespCode() {
        return RespCode;
    }

    public String getRespDesc() {
        return RespDesc;
    }

    public String getData() {
        return Data;
    }

    public int getTotalRows() {
        return TotalRows;
    }
}
