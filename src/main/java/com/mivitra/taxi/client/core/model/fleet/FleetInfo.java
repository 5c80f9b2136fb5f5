/*
 * Holds a fleet's configuration: booking labels, contact details, payment clearance houses,
 * display and tip flags, booking limits, currency and general settings. Nested classes model the
 * additional services: airport pickup and drop-off and hourly hire. Only five fields can be
 * changed through this class: generalSetting, the two booking labels, showTrackLink and wrongPax.
 * Every other field has only a getter.
 */
package com.mivitra.taxi.client.core.model.fleet;

import java.util.List;

/**
 * Manage fleet Information
 */
public class FleetInfo {
    private String bookNowLabel;
    private String  bookLaterLabel;
    private boolean  showTrackLink;
    private String name;
    private String phone;
    /**
     * getPaymentClearanceHouses hands out this same list object, so changes made through it show
     * up in this FleetInfo.
     */
    private List<PaymentMethod> paymentClearanceHouses;
    private boolean tipActive;
    private boolean format24Hour;
    private String homeHeading;
    private int googleAddress;
    private AdditionalService additionalService ;
    /**
     * Kept as an int, and no setter exists for it in this class.
     */
    private  int maximumBookAhead;
    private boolean wrongPax;
    private Currency currency;
    private GeneralSetting generalSetting;

    public GeneralSetting getGeneralSetting() {
        return generalSetting;
    }

    public void setGeneralSetting(GeneralSetting generalSetting) {
        this.generalSetting = generalSetting;
    }

    public String getBookNowLabel() {
        return bookNowLabel;
    }

    public void setBookNowLabel(String bookNowLabel) {
        this.bookNowLabel = bookNowLabel;
    }

    public String getBookLaterLabel() {
        return bookLaterLabel;
    }

    public void setBookLaterLabel(String bookLaterLabel) {
        this.bookLaterLabel = bookLaterLabel;
    }

    public boolean isShowTrackLink() {
        return showTrackLink;
    }

    public boolean isWrongPax() {
        return wrongPax;
    }

    public void setWrongPax(boolean wrongPax) {
        this.wrongPax = wrongPax;
    }

    public void setShowTrackLink(boolean showTrackLink) {
        this.showTrackLink = showTrackLink;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }
    public String getHomeHeading() {
        return homeHeading;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public int getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public AdditionalService getAdditionalService() {
        return additionalService;
    }

    public Currency getCurrency() {
        return currency;
    }

    /**
     * Like the other nested classes here, this is a non-static inner class, so each instance
     * belongs to an enclosing FleetInfo instance. Groups a master isActive flag with the
     * from-airport, to-airport and hourly service settings.
     */
    public class AdditionalService{
        private boolean isActive;
        private FromAirport fromAirport ;
        /**
         * Stored under the name toAirportNew but exposed only through getToAirport.
         */
        private ToAirport toAirportNew;
        private Hourly hourly ;

        public ToAirport getToAirport() {
            return toAirportNew;
        }

        public Hourly getHourly() {
            return hourly;
        }
        public boolean isActive(){
            return isActive;
        }

        public FromAirport getFromAirport() {
            return fromAirport;
        }
    }
    /**
     * Settings for pickups from an airport: an active flag, a flight-info flag and the meet-driver
     * options.
     */
    public class FromAirport {
        private boolean isActive;
        private boolean flightInfo;
        private MeetDriver meetDriver;

        public boolean isActive() {
            return isActive;
        }

        public boolean isFlightInfo() {
            return flightInfo;
        }

        /**
         * Null until the field is filled, because no setter or initializer exists here.
         */
        public MeetDriver getMeetDriver() {
            return meetDriver;
        }
    }
    public class ToAirport{
        private boolean flightInfo;
        private boolean isActive;

        public boolean isFlightInfo() {
            return flightInfo;
        }
        public boolean isActive() {
            return isActive;
        }

    }
    /**
     * Two double values, meetDrv and onCurb, sit under one isActive flag. Both are readable
     * whether or not the flag is set.
     */
    public class MeetDriver{
        private boolean  isActive;
        private double meetDrv;
        private double onCurb;

        public boolean isActive() {
            return isActive;
        }

        public double getOnCurb() {
            return onCurb;
        }

        public double getMeetDrv() {
            return meetDrv;
        }
    }
    /**
     * Gives the allowed range of hours for hourly hire. The class does not check that minimumHours
     * is at most maximumHours.
     */
    public class Hourly{
        private boolean isActive;
        private int minimumHours;
        private int maximumHours;

        public boolean isActive() {
            return isActive;
        }

        public int getMinimumHours() {
            return minimumHours;
        }

        public int getMaximumHours() {
            return maximumHours;
        }
    }
    /**
     * The only nested class with a setter, so switchMapProvider can be toggled after loading.
     */
    public class GeneralSetting{
        private boolean switchMapProvider;
        public void setSwitchMapProvider(boolean switchMapProvider) {
            this.switchMapProvider = switchMapProvider;
        }

        public boolean isSwitchMapProvider() {
            return switchMapProvider;
        }
    }
}
