/*
 * Plain holder of profile fields with getters, and setters for most of them. The card list, both
 * saved addresses and the fleet info have getters only, so this class never changes them after the
 * object is built.
 */
package com.mivitra.taxi.client.core.model.user;

import com.mivitra.taxi.client.core.model.book.BookingLocation;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.util.List;

/**
 * The passenger's profile as the server sends it (register "info" and getUserInfo) and as
 * UserInfoDB stores it. phone holds the number split by PhoneFormat; credits, the saved addresses
 * and fleetInfo only come with getUserInfo.
 */
public class UserInfo {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String deviceToken;
    private String fleetId;
    /**
     * An int that reads 0 until it is set.
     */
    private int tips;
    /**
     * False until it is set.
     */
    private boolean editedProfile;
    /**
     * Read and written through getPhoneFormat and setPhoneFormat, not a getter named after the
     * field.
     */
    private PhoneFormat phone;
    /**
     * Stays null when no list was given. getCredits returns this same list, so a caller that edits
     * it changes this profile.
     */
    private List<CreditCard> credits;
    /**
     * Read through getHomeAddressModel. Like frequentAddress, it can be null when the profile
     * carries no saved address.
     */
    private BookingLocation homeAddress;
    private BookingLocation frequentAddress;
    private FleetInfo fleetInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    /**
     * Returns the phone field itself: country, national number and full number.
     */
    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public void setPhoneFormat(PhoneFormat phone) {
        this.phone = phone;
    }

    public List<CreditCard> getCredits() {
        return credits;
    }

    public BookingLocation getHomeAddressModel() {
        return homeAddress;
    }

    public BookingLocation getFrequentAddress() {
        return frequentAddress;
    }

    /**
     * Null unless the profile was built with fleet data.
     */
    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }
}
