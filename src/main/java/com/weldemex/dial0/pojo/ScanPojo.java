package com.weldemex.dial0.pojo;

/**
 * A QR scan: the JSON of the QR text ({"scannedId":12,"scannedName":"Acme","org":true}) and a
 * row of the local SCANS table, where id is the row's ID.
 */
public class ScanPojo {

    private int id;
    private int scannedId;
    private String scannedName;
    private boolean org;
    private int userId;
    private int userOrgId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getScannedId() {
        return scannedId;
    }

    public void setScannedId(int scannedId) {
        this.scannedId = scannedId;
    }

    public String getScannedName() {
        return scannedName;
    }

    public void setScannedName(String scannedName) {
        this.scannedName = scannedName;
    }

    public boolean isOrg() {
        return org;
    }

    public void setOrg(boolean org) {
        this.org = org;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserOrgId(int userOrgId) {
        this.userOrgId = userOrgId;
    }
}
