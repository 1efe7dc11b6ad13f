/*
 * Stand-in for the Drivewyze bypass SDK, whose service cannot be had here. Only the members the
 * app calls.
 */
package com.drivewyze.entities;

public class EntityInfo {
    private CredentialEntity mCredential;
    private VehicleEntity mVehicle;
    private DriverEntity mDriver;

    public void setCredential(CredentialEntity credential) {
        mCredential = credential;
    }

    public CredentialEntity getCredential() {
        return mCredential;
    }

    public void setVehicle(VehicleEntity vehicle) {
        mVehicle = vehicle;
    }

    public VehicleEntity getVehicle() {
        return mVehicle;
    }

    public void setDriver(DriverEntity driver) {
        mDriver = driver;
    }

    public DriverEntity getDriver() {
        return mDriver;
    }
}
