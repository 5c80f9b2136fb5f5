/*
 * Holds a revision snapshot: the app version, counters for user info, operation, inbox and masked
 * phone number, and one FleetRevision per fleet. isChanged compares this snapshot with a newer one
 * and reports true if the version, the user, operation or masked-phone counters, or any fleet's
 * counters differ. The inbox counter is kept but not compared.
 */
package com.mivitra.taxi.client.core.model.revision;

import com.mivitra.taxi.BuildConfig;

import java.util.List;

public class RVSSetting {
    /**
     * Defaults to the running build's version name, so a new instance reports the app version
     * until setVersion replaces it.
     */
    private String version = BuildConfig.VERSION_NAME;
    private int userInfo;
    private int operation;
    private int inbox;
    /**
     * Both this list and the list passed in must be non-null when isFleetInfoChanged runs, because
     * the method iterates over both.
     */
    private List<FleetRevision> fleetInfo;
    private int maskedPhoneNumber;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    // Compares each fleet that appears in both lists until one differs
    private boolean isFleetInfoChanged(List<FleetRevision> newFleetInfo) {
        boolean isChanged = false;
        // The label lets the first difference stop both loops at once.
        outer:
        for (FleetRevision fleetRevision : fleetInfo) {
            for (FleetRevision newFleetRevision : newFleetInfo) {
                if (fleetRevision.getFleetId().equals(newFleetRevision.getFleetId())) {
                    // Each of the six counters is compared with !=. One differing counter is
                    // enough to report a change.
                    if (fleetRevision.getFleetInfo() != newFleetRevision.getFleetInfo() ||
                            fleetRevision.getFareFlat() != newFleetRevision.getFareFlat() ||
                            fleetRevision.getFareLocation() != newFleetRevision.getFareLocation() ||
                            fleetRevision.getFareNormal() != newFleetRevision.getFareNormal() ||
                            fleetRevision.getFleetFare() != newFleetRevision.getFleetFare() ||
                            fleetRevision.getVehicleType() != newFleetRevision.getVehicleType()) {
                        isChanged = true;
                        break outer;
                    }
                    // Moves on to the next fleet once its id matched without a change.
                    break;
                }
            }
        }
        return isChanged;
    }

    public boolean isChanged(final RVSSetting newRvsSetting) {
        boolean isChanged = false;
        // Only the user, version, fleet, operation and masked-phone values feed the result; inbox
        // is left out.
        boolean isChangeUser = newRvsSetting.getUserInfo() != userInfo;
        // The new snapshot's version must be non-null, because equals is called on it.
        boolean isChangeVersion = !newRvsSetting.getVersion().equals(version);
        // Called on newRvsSetting with this.fleetInfo as the argument, so "this" inside the helper
        // is the newer snapshot.
        boolean isChangeFleetInfo = newRvsSetting.isFleetInfoChanged(fleetInfo);
        boolean isChangeOperation = newRvsSetting.getOperation() != operation;
        boolean isChangeMaskedPhone = newRvsSetting.getMaskedPhoneNumber() != maskedPhoneNumber;

        // All five flags are computed before this test, so the fleet comparison runs even when an
        // earlier flag is already true.
        if (isChangeUser ||
                isChangeVersion ||
                isChangeFleetInfo ||
                isChangeOperation ||
                isChangeMaskedPhone
                ) {
            isChanged = true;
        }
        return isChanged;
    }
}
