/*
 * Holds one upgrade response for Jackson, with each field's JSON key fixed by its @JsonProperty
 * annotation.
 */
package com.huawei.limousine_driver.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpgradeEntity {

    @JsonProperty("LatestVerContent")
    private String LatestVerContent;

    /**
     * The key is spelled "Versoin", so the JSON must use exactly that spelling for this field to
     * be filled.
     */
    @JsonProperty("Versoin")
    private String Versoin;

    @JsonProperty("clientMD5")
    private String clientMD5;

    @JsonProperty("valid")
    private String valid;

    /**
     * The key matches the response header name that UpgradeUtilities.getUpgradeContent reads.
     */
    @JsonProperty("MS_LATEST_VERSION")
    private String MS_LATEST_VERSION;

    @JsonIgnore
    public String getLatestVerContent() {
        return LatestVerContent;
    }

    @JsonIgnore
    public void setLatestVerContent(String latestVerContent) {
        LatestVerContent = latestVerContent;
    }

    @JsonIgnore
    public String getVersoin() {
        return Versoin;
    }

    @JsonIgnore
    public void setVersoin(String versoin) {
        Versoin = versoin;
    }

    @JsonIgnore
    public String getClientMD5() {
        return clientMD5;
    }

    @JsonIgnore
    public void setClientMD5(String clientMD5) {
        this.clientMD5 = clientMD5;
    }

    @JsonIgnore
    public String getValid() {
        return valid;
    }

    @JsonIgnore
    public void setValid(String valid) {
        this.valid = valid;
    }

    @JsonIgnore
    public String getMS_LATEST_VERSION() {
        return MS_LATEST_VERSION;
    }

    @JsonIgnore
    public void setMS_LATEST_VERSION(String mS_LATEST_VERSION) {
        MS_LATEST_VERSION = mS_LATEST_VERSION;
    }
}
