/*
 * Describes one firmware update job: two command bytes, a file path, and an optional id, version
 * and otaId. Four constructors fill different subsets, and any field a constructor skips keeps its
 * Java default (0 or null) until a setter runs.
 */
package com.brirolor.blelib.bean;

public class OtaBean {

    /**
     * Java bytes are signed, so values above 127 must be cast in and come back negative from the
     * getter; for example, (byte) 0xA0 reads as -96.
     */
    private byte mainCommandId;
    private byte secondCommandId;
    private String filePath;
    private String id;
    private int version;
    private int otaId;

    public OtaBean() {
    }

    /**
     * Leaves id null and version and otaId at 0.
     */
    public OtaBean(byte mainCommandId, byte secondCommandId, String filePath) {
        this.mainCommandId = mainCommandId;
        this.secondCommandId = secondCommandId;
        this.filePath = filePath;
    }

    public OtaBean(byte mainCommandId, byte secondCommandId, String filePath, String id, int version, int otaId) {
        this.mainCommandId = mainCommandId;
        this.secondCommandId = secondCommandId;
        this.filePath = filePath;
        this.id = id;
        this.version = version;
        this.otaId = otaId;
    }

    /**
     * With this constructor mainCommandId stays 0, id stays null and version stays 0.
     */
    public OtaBean(byte secondCommandId, String filePath, int otaId) {
        this.secondCommandId = secondCommandId;
        this.filePath = filePath;
        this.otaId = otaId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getId() {
        return id;
    }

    public byte getMainCommandId() {
        return mainCommandId;
    }

    public int getOtaId() {
        return otaId;
    }

    public byte getSecondCommandId() {
        return secondCommandId;
    }

    public int getVersion() {
        return version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMainCommandId(byte mainCommandId) {
        this.mainCommandId = mainCommandId;
    }

    public void setOtaId(int otaId) {
        this.otaId = otaId;
    }

    public void setSecondCommandId(byte secondCommandId) {
        this.secondCommandId = secondCommandId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
