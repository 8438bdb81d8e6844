package com.solnevik.icloser.bean;

/** The couple's MQTT client ids: this device subscribes to its own, publishes to the partner's. */
public class MqttBean {
    /**
     * No constructor sets either id, so both stay null until their setters run.
     */
    private String clientId;
    private String otherClientId;

    public String getClientId() { return clientId; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public String getOtherClientId() { return otherClientId; }
    public void setOtherClientId(String otherClientId) { this.otherClientId = otherClientId; }
}
