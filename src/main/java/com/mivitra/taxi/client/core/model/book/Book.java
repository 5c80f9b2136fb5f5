/*
 * Holds one taxi booking's state and converts it to and from JSON through the nested Gson adapter.
 * When sending, serialize builds an object with payment info at the top level and a nested
 * "request" child that describes pickup, destination, time, payment, vehicle, flight and fare
 * estimate. When receiving, deserialize reads a booking record whose fields are mostly optional
 * and fills a new book through its setters. It works out the status from the top-level status plus
 * the reservation, drvCancel and drvConfirm entries. Getters add display fallbacks such as a
 * default currency and combined vehicle labels, and equality and hashing depend only on bookId.
 */
package com.mivitra.taxi.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.mivitra.taxi.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Booking info model
 */

public class Book implements Serializable {

	/**
	 * Booking status codes kept in status; setStatus(String) maps server words onto them and
	 * getStatusString maps them to text, with PRE and CONFIRM_PRE sharing the same reservation
	 * text.
	 */
	public static final int PENDING = 0;
	public static final int CONFIRM = 1;
	public static final int IN_CAR = 2;
	public static final int DROP_OFF = 3;
	public static final int PRE = 4;
	public static final int CONFIRM_PRE = 5;

	public static final int STATUS_NOW = 0;
	public static final int STATUS_PRE = 1;

	/**
	 * Payment type codes. In serialize, CASH adds no top-level block, CORPORATE adds corporateInfo
	 * with card tokens, PERSONAL adds psgInfo with card tokens, and PRE_PAID and DIRECT_BILLING
	 * add corporateInfo without card data.
	 */
	public static final int CASH = 1;
	public static final int PERSONAL = 2;
	public static final int CORPORATE = 4;
    public static final int PRE_PAID = 7;
	public static final int DIRECT_BILLING = 5;
    public static final int FLEET_CARD = 6;
	/**
	 * ARRIVED is the status stored for the server word "arrived" and shown as the
	 * arrived-and-waiting text.
	 */
	public static final int ARRIVED = 6;

	/**
	 * Stored as pickUpTime whenever setPickUpTime receives null or empty text.
	 */
	public static final String BOOK_NOW = "Now";

	public static final int REMOVE = -1;
	public static final int REMOVE_ADD = -2;

	/**
	 * Sent as request.type by ordinal, so ONE_WAY is 0, FROM_AIRPORT 1, TO_AIRPORT 2 and HOURLY 3;
	 * reordering or inserting constants changes the numbers sent.
	 */
	public enum Mode {
		ONE_WAY,
		FROM_AIRPORT,
		TO_AIRPORT,
		HOURLY
	}

    /**
     * Starts at -1 until set; serialize sends it as text inside moreInfo.flightInfo.type, so a
     * book whose type was never set sends "-1".
     */
    private int type = -1;
	/**
	 * paymentType picks the top-level info block in serialize and is also sent as
	 * request.paymentType; deserialize never reads it back.
	 */
	private int hourly, tip, status, updateStatus, paymentType, pricingType;
	private String minimumBookAhead, maximumBookAhead,
			vehicleTypeRequest, bookId, time, distance, bookFrom, driverFirstName,
			driverLastName, note, pickUpTime, fleetId, liked, promo, displayName,
			plateNumber, driverAvatar, cardMask, clientId, chargeCode, vhcId, currencyISO,
			currencySymbol, gateway, localToken, crossToken, token, typeAffiliateId,
			driverPhone, driverUserId, fare, packageRateId, packageRateName,
            vehicleMakeName, vehicleModelName, vehicleAvatar;
	private BookingLocation pickup, destination;
	private double driverLat, driverLon, preAuthorizedAmount;
	private int preAuthorizedCode;
	/**
	 * preAuthorized starts true, so a book whose JSON has no preAuthorized entry, or has it as an
	 * object, stays authorized.
	 */
	private boolean crossZone, preAuthorized = true, isActive, sameZone, isCredit,
			timePickUp;
    /**
     * Read directly by serialize; when null, the whole estimate block, including distance, time
     * and estimateValue, is left out of the request.
     */
    private BookETA bookETA;
    private long estimateValue;
    /**
     * Mode defaults to ONE_WAY and the flight fields to empty text, so serialize always has values
     * for request.type and flightInfo even when nothing was set.
     */
    private Mode mode = Mode.ONE_WAY;
    private String flightNumber = "";
    private String airline = "";
    private boolean isDestRequired;
	private double distanceValue;
	private String policies;
	/**
	 * Holds JSON array text: deserialize stores the array's toString and serialize parses it back
	 * into JSON, so it must stay valid JSON.
	 */
	private String vehicleType;
	private boolean notBlackList;

	public void setBookETA(BookETA bookETA)
	{
		this.bookETA = bookETA;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public String getFlightNumber() {
		return flightNumber;
	}

	public void setFlightNumber(String flightNumber) {
		this.flightNumber = flightNumber;
	}

	public String getAirline() {
		return airline;
	}

	public void setAirline(String airline) {
		this.airline = airline;
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getVehicleTypeRequest() {
		return vehicleTypeRequest;
	}

	public void setVehicleTypeRequest(String vehicleTypeRequest) {
		this.vehicleTypeRequest = vehicleTypeRequest;
	}

	public String getCardMask() {
		return cardMask;
	}

	public void setCardMask(String cardMask) {
		this.cardMask = cardMask;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setChargeCode(String chargeCode) {
		this.chargeCode = chargeCode;
	}

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}
	
	public int getPricingType() {
		return pricingType;
	}

	public void setPricingType(int pricingType) {
		this.pricingType = pricingType;
	}
	

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
	

	public String getPromo() {
		return promo;
	}

	public void setPromo(String promo) {
		this.promo = promo;
	}
	

	public String getLocalToken() {
		return localToken;
	}

	public void setLocalToken(String localToken) {
		this.localToken = localToken;
	}

	public String getCrossToken() {
		return crossToken;
	}

	public void setCrossToken(String crossToken) {
		this.crossToken = crossToken;
	}
	

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

    /**
     * Falls back to "$" when the stored symbol is null or empty, so callers never get null.
     */
    public String getCurrencySymbol() {
        if (TextUtils.isEmpty(currencySymbol))
            return "$";
        else
            return currencySymbol;
    }

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

    /**
     * Falls back to "USD" when the stored ISO code is null or empty.
     */
    public String getCurrencyISO() {
        if (TextUtils.isEmpty(currencyISO))
            return "USD";
        else
            return currencyISO;
    }

	public void setCurrencyISO(String currencyISO) {
		this.currencyISO = currencyISO;
	}

	public double getDriverLat() {
		return driverLat;
	}

	public void setDriverLat(double driverLat) {
		this.driverLat = driverLat;
	}

	public double getDriverLon() {
		return driverLon;
	}

	public void setDriverLon(double driverLon) {
		this.driverLon = driverLon;
	}

	public BookingLocation getPickup() {
		return pickup;
	}

	public void setPickup(BookingLocation pickup) {
		this.pickup = pickup;
	}

	public BookingLocation getDestination() {
		return destination;
	}

	public void setDestination(BookingLocation destination) {
		this.destination = destination;
	}

	public String getPickUpTime() {
		return pickUpTime;
	}

	/**
	 * Null or empty input becomes BOOK_NOW ("Now"), so after this setter runs pickUpTime is never
	 * empty; deserialize calls it only when a time is present.
	 */
	public void setPickUpTime(String pickUpTime) {
		if (TextUtils.isEmpty(pickUpTime)) {
			this.pickUpTime = BOOK_NOW;
		}
		else
			this.pickUpTime = pickUpTime;
	}

	public String getVhcId() {
		return vhcId;
	}

	public void setVhcId(String vhcId) {
		this.vhcId = vhcId;
	}

	public void setPackageRateId(String packageRateId) {
		this.packageRateId = packageRateId;
	}

	public void setPackageRateName(String packageRateName) {
		this.packageRateName = packageRateName;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public void setVehicleType(String vehicleType) {
		this.vehicleType = vehicleType;
	}

	/**
	 * Builds a vehicle label from vehicleTypeRequest, vhcId and plateNumber, skipping each empty
	 * part. For example "Sedan", "12", "AB1" gives "Sedan/ 12 [AB1]", "Sedan" with only plate
	 * "AB1" gives "Sedan/ AB1", and with neither it returns "Sedan". Deserialize clears
	 * plateNumber when the driver phone changes, which drops the plate part.
	 */
	public String getVehicleTypeAndPlat() {
		String type;
		if (!TextUtils.isEmpty(vhcId)) {
			if (!TextUtils.isEmpty(plateNumber))
				type = String.format("%s/ %s [%s]", vehicleTypeRequest, vhcId, plateNumber);
			else
				type = String.format("%s/ %s", vehicleTypeRequest, vhcId);
		} else {
			if (!TextUtils.isEmpty(plateNumber))
				type = String.format("%s/ %s", vehicleTypeRequest, plateNumber);
			else
				type = vehicleTypeRequest;
		}
		return type;
    }

    public String getFleetId() {
		return fleetId;
    }

    public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
    }

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getBookFrom() {
		return bookFrom;
	}

	public void setBookFrom(String bookFrom) {
		this.bookFrom = bookFrom;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Maps the server's status word onto the int codes, and any unknown word falls to PENDING; for
	 * example "droppedOff" stores DROP_OFF (3). The argument must be non-null, since a switch on a
	 * null String throws NullPointerException.
	 */
	public void setStatus(String status) {
		switch (status) {
			case "pre":
				setStatus(Book.PRE);
				break;
			case "booked":
				setStatus(Book.CONFIRM);
				break;
			case "engaged":
				setStatus(Book.IN_CAR);
				break;
			case "droppedOff":
				setStatus(Book.DROP_OFF);
				break;
			case "confirmed":
				setStatus(Book.CONFIRM_PRE);
				break;
			case "arrived":
				setStatus(Book.ARRIVED);
				break;
			default:
				setStatus(Book.PENDING);
				break;
		}
	}
	
	/**
	 * Returns a string resource id, not text, so the caller must resolve it through resources;
	 * PENDING and any unlisted code give the pending text.
	 */
	public int getStatusString() {
        int name;
        switch (getStatus()) {
            case Book.CONFIRM:
                name = R.string.status_confirm;
                break;
            case Book.IN_CAR:
                name = R.string.status_pickup;
                break;
            case Book.DROP_OFF:
                name = R.string.status_drop_off;
                break;
            case Book.PRE:
            case Book.CONFIRM_PRE:
                name = R.string.status_confirm_reservation;
                break;
            case Book.ARRIVED:
                name = R.string.arrived_waiting;
                break;
            default:
                name = R.string.status_pending;
                break;
        }
		return name;
	}
	
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getDriverFirstName() {
		return driverFirstName;
	}

	public void setDriverFirstName(String driverFirstName) {
		this.driverFirstName = driverFirstName;
	}
	
	public String getDriverLastName() {
		return driverLastName;
	}

	public void setDriverLastName(String driverLastName) {
		this.driverLastName = driverLastName;
	}
	


	public boolean isCrossZone() {
		return crossZone;
	}
	

	public void setCrossZone(boolean crossZone) {
		this.crossZone = crossZone;
	}
	

	public boolean isSameZone() {
		return sameZone;
	}

	public void setSameZone(boolean sameZone) {
		this.sameZone = sameZone;
	}

	public boolean isTimePickUp() {
		return timePickUp;
	}

	public void setTimePickUp(boolean timePickUp) {
		this.timePickUp = timePickUp;
	}
	
	public boolean isPreAuthorized() {
		return preAuthorized;
	}

	public void setPreAuthorized(boolean preAuthorized) {
		this.preAuthorized = preAuthorized;
	}
	
	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}
	

	public String getDriverAvatar() {
		return driverAvatar;
	}

	public void setDriverAvatar(String driverAvatar) {
		this.driverAvatar = driverAvatar;
	}
	

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
	

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}
	

	public String getPolicies() {
		return policies;
	}

	public void setPolicies(String policies) {
		this.policies = policies;
	}

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

	public String getDriverUserId() {
		return driverUserId;
	}

	public void setDriverUserId(String driverUserId) {
		this.driverUserId = driverUserId;
	}

    public void setEstimateValue(long estimateValue) {
        this.estimateValue = estimateValue;
    }

	public boolean isCredit() {
		return isCredit;
	}

	public void setIsCredit(boolean isCredit) {
		this.isCredit = isCredit;
	}
	
	public String getMinimumBookAhead() {
		return minimumBookAhead;
	}

	public void setMinimumBookAhead(String minimumBookAhead) {
		this.minimumBookAhead = minimumBookAhead;
	}

	public String getMaximumBookAhead() {
		return maximumBookAhead;
	}

	public void setMaximumBookAhead(String maximumBookAhead) {
		this.maximumBookAhead = maximumBookAhead;
	}

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public int getHourly() {
		return hourly;
	}

	public void setHourly(int hourly) {
		this.hourly = hourly;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public double getPreAuthorizedAmount() {
        return preAuthorizedAmount;
    }

    public void setPreAuthorizedAmount(double preAuthorizedAmount) {
        this.preAuthorizedAmount = preAuthorizedAmount;
    }

	/**
	 * Two books are equal when their bookIds match. This book's bookId must be non-null because it
	 * is dereferenced; the other book's id may be null and then compares unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof  Book){
			String bookId = ((Book) o).getBookId();
			return this.bookId.equals(bookId);
		}
		else
			return false;
	}

	@Override
	public int hashCode() {
		// Hashes only bookId to stay consistent with equals; a null id hashes to 0.
		return bookId != null ? bookId.hashCode() : 0;
	}

	public void setIsDestRequired(boolean isDestRequired) {
		this.isDestRequired = isDestRequired;
	}

	public boolean isDestRequired() {
		return isDestRequired;
	}

	public void setDistanceValue(double distanceValue) {
		this.distanceValue = distanceValue;
	}

	public String getVehicleAvatar() {
		return vehicleAvatar;
	}

	public void setVehicleAvatar(String vehicleAvatar) {
		this.vehicleAvatar = vehicleAvatar;
	}

    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    /**
     * Joins make and model with a space, so "Toyota" and "Camry" give "Toyota Camry"; with an
     * empty model it returns the make alone, which may itself be null.
     */
    public String getVehicleModelAndMake() {
        if (!TextUtils.isEmpty(vehicleModelName))
            return String.format("%s %s", vehicleMakeName, vehicleModelName);
        else
            return vehicleMakeName;
    }

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPreAuthorizedCode() {
        return preAuthorizedCode;
    }

    public void setPreAuthorizedCode(int preAuthorizedCode) {
        this.preAuthorizedCode = preAuthorizedCode;
    }

	public String getTypeAffiliateId() {
		return typeAffiliateId;
	}

	public void setTypeAffiliateId(String typeAffiliateId) {
		this.typeAffiliateId = typeAffiliateId;
	}

	/**
	 * Deserialize starts from this empty book and fills it through setters.
	 */
	public Book() {

    }

	public void setNotBlackList(boolean notBlackList) {
		this.notBlackList = notBlackList;
	}

	public boolean notBlackList() {
		return notBlackList;
	}

    /**
     * Builds a book that carries only an id, which is enough for equals and hashCode comparisons
     * against other books.
     */
    public Book(String bookId) {
        this.bookId = bookId;
    }

	/**
	 * The two directions use different shapes: serialize writes a booking request with no bookId,
	 * while deserialize reads a record with other top-level keys and requires bookId, so serialize
	 * output cannot be passed back through deserialize.
	 */
	public static class BookingTypeAdapter implements
			JsonDeserializer<Book>, JsonSerializer<Book> {

		@Override
		public JsonElement serialize(Book book, Type typeOfSrc, JsonSerializationContext context) {
            // A new Gson with default settings, not the passed context, turns nested values such
            // as locations, credit maps and the ETA into trees, so adapters registered on the
            // outer Gson are not applied to them.
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            // Each request is tagged with platform "Android", and bookFrom and pricingType sit
            // beside it at the top level.
            jsonObject.addProperty("platform", "Android");
			jsonObject.addProperty("bookFrom", book.bookFrom);
            jsonObject.addProperty("pricingType", book.pricingType);

            JsonObject jsonChild = new JsonObject();
            // Only five codes have branches here; any other paymentType, such as FLEET_CARD, gets
            // no top-level payment block, though request.paymentType below still carries the code.
            switch (book.paymentType){
                case CASH:
                    break;
                case CORPORATE:
                    // Card tokens, gateway and mask go into a creditInfo map, and clientId is sent
                    // under the key clientCaseMatter.
                    HashMap<String, String> creditInfo = new HashMap<String, String>();
                    creditInfo.put("localToken", book.localToken);
                    creditInfo.put("crossToken", book.crossToken);
                    creditInfo.put("gateway", book.gateway);
                    creditInfo.put("cardMask", book.cardMask);
                    jsonChild.add("creditInfo", gson.toJsonTree(creditInfo));
                    jsonChild.addProperty("clientCaseMatter", book.clientId);
                    jsonChild.addProperty("chargeCode", book.chargeCode);
                    jsonObject.add("corporateInfo", jsonChild);
                    break;
                case PERSONAL:
                    creditInfo = new HashMap<String, String>();
                    creditInfo.put("localToken", book.localToken);
                    creditInfo.put("crossToken", book.crossToken);
                    creditInfo.put("gateway", book.gateway);
                    creditInfo.put("cardMask", book.cardMask);
                    jsonChild.add("creditInfo", gson.toJsonTree(creditInfo));
                    jsonObject.add("psgInfo", jsonChild);
                    break;
                case PRE_PAID:
                case DIRECT_BILLING:
                    jsonChild.addProperty("clientCaseMatter", book.clientId);
                    jsonChild.addProperty("chargeCode", book.chargeCode);
                    jsonObject.add("corporateInfo", jsonChild);
                    break;
            }

            // jsonChild has already been attached as the payment block, so it is replaced with a
            // new object here rather than reused for the request body.
            jsonChild = new JsonObject();
            // pickup is always written, and toJsonTree of a null pickup yields a JSON null;
            // destination is written only when set.
            jsonChild.add("pickup", gson.toJsonTree(book.pickup));

            if (book.destination != null)
                jsonChild.add("destination", gson.toJsonTree(book.destination));

            jsonChild.addProperty("pickUpTime", book.pickUpTime);
            jsonChild.addProperty("paymentType", book.paymentType);
            jsonChild.addProperty("promo", book.promo);
            jsonChild.addProperty("tip", book.tip);
            jsonChild.addProperty("hourly", book.hourly);
            jsonChild.addProperty("packageRateId", book.packageRateId);
            jsonChild.addProperty("packageRateName", book.packageRateName);
            // Mode goes out as its ordinal, so TO_AIRPORT is sent as 2.
            jsonChild.addProperty("type", book.getMode().ordinal());

			// The stored vehicleType text is parsed back into JSON, and malformed text makes the
			// parser throw. When typeAffiliateId is also set, the next block replaces this entry,
			// since JsonObject.add overwrites a member with the same name.
			if (!TextUtils.isEmpty(book.vehicleType)) {
				JsonParser parser = new JsonParser();
				jsonChild.add("vehicleType", parser.parse(book.vehicleType));
			}

			// For example, typeAffiliateId "abc" sends vehicleType ["abc"], whatever vehicleType
			// was stored.
			if (!TextUtils.isEmpty(book.typeAffiliateId)) {
				JsonArray array = new JsonArray();
				array.add(book.typeAffiliateId);
				jsonChild.add("vehicleType", array);
			}

            jsonChild.addProperty("vehicleTypeRequest", book.vehicleTypeRequest);
            jsonChild.addProperty("fleetId", book.fleetId);
            jsonChild.addProperty("note", book.note);

            JsonObject jsonMoreInfo = new JsonObject();
            // flightInfo is sent for every booking, in any mode, with airline, flightNumber and
            // type all as strings.
            HashMap<String, String> flightInfo = new HashMap<>();
            flightInfo.put("airline", book.airline);
            flightInfo.put("flightNumber", book.flightNumber);
            flightInfo.put("type", String.valueOf(book.type));
            jsonMoreInfo.add("flightInfo", gson.toJsonTree(flightInfo));
            jsonChild.add("moreInfo", jsonMoreInfo);

            if (book.bookETA != null)
            {
                // The ETA object becomes the estimate's fare member, and distance, distanceValue,
                // time and estimateValue sit beside it.
                JsonObject subObj = gson.toJsonTree(book.bookETA).getAsJsonObject();
                JsonObject estimate = new JsonObject();
                estimate.addProperty("distance", book.distance);
                estimate.addProperty("distanceValue", book.distanceValue);
                estimate.addProperty("time", book.time);
                estimate.addProperty("estimateValue", book.estimateValue);
                estimate.add("fare", subObj);
                jsonChild.add("estimate", estimate);
            }
            jsonObject.add("request", jsonChild);

			return jsonObject;
		}

		@Override
		public Book deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
            // Each optional key is read only when present. bookId is read with no presence check,
            // and request.pickup is required whenever request exists.
            Book book = new Book();
            Gson gson = new Gson();
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("pricingType")) {
                int pricingType = jsonObject.get("pricingType").getAsInt();
                book.setPricingType(pricingType);
            }

            if (jsonObject.has("request")) {
                JsonObject child = jsonObject.getAsJsonObject("request");

                // child.get("pickup") returns null when the key is absent, so a request without
                // pickup throws here.
                BookingLocation pickup = gson.fromJson(child.get("pickup").getAsJsonObject().toString(), BookingLocation.class);
                book.setPickup(pickup);

                if (child.has("vehicleTypeRequest")) {
                    String vehicleTypeRequest = child.get("vehicleTypeRequest").getAsString();
                    book.setVehicleTypeRequest(vehicleTypeRequest);
                }

                if (child.has("note")) {
                    String note = child.get("note").getAsString();
                    book.setNote(note);
                }

                if (child.has("destination")) {
                    BookingLocation destination = gson.fromJson(child.get("destination").getAsJsonObject().toString(), BookingLocation.class);
                    book.setDestination(destination);
                }

                if (child.has("moreInfo")) {
                    JsonObject moreInfo = child.get("moreInfo").getAsJsonObject();
                    if (moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.get("flightInfo").getAsJsonObject();
                        if (flightInfo.has("airline")) {
                            book.setAirline(flightInfo.get("airline").getAsString());
                        }

                        if (flightInfo.has("flightNumber")) {
                            book.setFlightNumber(flightInfo.get("flightNumber").getAsString());
                        }
                    }
                }

                // vehicleType must be a JSON array. Any other shape throws inside getAsJsonArray,
                // is caught and printed, and leaves vehicleType unset while the rest of
                // deserialization goes on.
                try {
                    if (child.has("vehicleType") && !child.get("vehicleType").isJsonNull()) {

                        JsonArray types = child.get("vehicleType").getAsJsonArray();
                        book.setVehicleType(types.toString());
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

			// A top-level pickup is used only when a code key is also present, and then it
			// replaces the pickup read from request.
			if (jsonObject.has("pickup") && jsonObject.has("code")) {
				BookingLocation pickup = gson.fromJson(jsonObject.get("pickup").getAsJsonObject().toString(), BookingLocation.class);
				book.setPickup(pickup);
			}

			// Once time is present its pickUpTime member is required; the top-level pickUpTime
			// below can still override it.
			if (jsonObject.has("time")) {
				JsonObject time = jsonObject.get("time").getAsJsonObject();
				String pickUpTime = time.get("pickUpTime").getAsString();
				book.setPickUpTime(pickUpTime);
			}

            // With a code key, pickUpTime is a time string and overrides the one above. Without a
            // code key it is a flag: an object sets timePickUp true, and otherwise its boolean
            // value is stored.
            if (jsonObject.has("pickUpTime")) {
                if (jsonObject.has("code"))
                    book.setPickUpTime(jsonObject.get("pickUpTime").getAsString());
                else
                    if (jsonObject.get("pickUpTime").isJsonObject()) {
                        book.setTimePickUp(true);
                    }
                    else
                        book.setTimePickUp(jsonObject.get("pickUpTime").getAsBoolean());
            }

            // A status that maps to PENDING is raised to PRE when reservation is true. For
            // example, status "waiting" with reservation true ends as PRE (4), while "booked"
            // stays CONFIRM whatever reservation says.
            if (jsonObject.has("status")) {
                book.setStatus(jsonObject.get("status").getAsString());
                if (book.getStatus() == Book.PENDING) {
                    if (jsonObject.has("reservation")) {
                        boolean isReservation = jsonObject.get("reservation").getAsBoolean();
                        if (isReservation)
                            book.setStatus("pre");
                    }
                }
            }

            // bookId has no presence check, so a record without it throws here; equals also needs
            // it set.
            String bookId = jsonObject.get("bookId").getAsString();
            book.setBookId(bookId);

			if (jsonObject.has("token")) {
				String token = jsonObject.get("token").getAsString();
				book.setToken(token);
			}

			if (jsonObject.has("bookFrom")) {
                String bookFrom = jsonObject.get("bookFrom").getAsString();
                book.setBookFrom(bookFrom);
            }

            if (jsonObject.has("currencySymbol"))
                book.setCurrencySymbol(jsonObject.get("currencySymbol").getAsString());

            if (jsonObject.has("currencyISO"))
                book.setCurrencyISO(jsonObject.get("currencyISO").getAsString());

            if (jsonObject.has("fleetId")) {
                String fleetId = jsonObject.get("fleetId").getAsString();
                book.setFleetId(fleetId);
            }
			
			// active is true only when psgInfo is a JSON object; a null or primitive value makes
			// it false.
			if (jsonObject.has("psgInfo"))
				book.setActive(jsonObject.get("psgInfo").isJsonObject());

			// Driver and vehicle details come from drvInfo. This runs before drvCancel and
			// drvConfirm, whose phone check compares against the phone set here.
			if (jsonObject.has("drvInfo") && !jsonObject.get("drvInfo").isJsonNull()) {
				JsonObject jsonChild = jsonObject.getAsJsonObject("drvInfo");
                if (jsonChild.has("plateNumber")) {
                    String plateNumber = jsonChild.get("plateNumber").getAsString();
                    book.setPlateNumber(plateNumber);
                }

                if (jsonChild.has("liked")) {
                    String liked = jsonChild.get("liked").getAsString();
                    book.setLiked(liked);
                }
				
				if (jsonChild.has("firstName")) {
					String driverFirstName = jsonChild.get("firstName").getAsString();
					book.setDriverFirstName(driverFirstName);
				}

                if (jsonChild.has("lastName")) {
                    String driverLastName = jsonChild.get("lastName").getAsString();
                    book.setDriverLastName(driverLastName);
                }

                if (jsonChild.has("avatar")) {
                    String driverAvatar = jsonChild.get("avatar").getAsString();
                    book.setDriverAvatar(driverAvatar);
                }

                if (jsonChild.has("phone")) {
                    String phone = jsonChild.get("phone").getAsString();
                    book.setDriverPhone(phone);
                }

                if (jsonChild.has("userId")) {
                    String driverUserId = jsonChild.get("userId").getAsString();
                    book.setDriverUserId(driverUserId);
                }

                if (jsonChild.has("vhcId")) {
                    String vhcId = jsonChild.get("vhcId").getAsString();
                    book.setVhcId(vhcId);
                }

				if (jsonChild.has("vehicleAvatar")) {
					String vehicleAvatar = jsonChild.get("vehicleAvatar").getAsString();
					book.setVehicleAvatar(vehicleAvatar);
				}

                if (jsonChild.has("vehicleMakeName")) {
                    String vehicleMakeName = jsonChild.get("vehicleMakeName").getAsString();
                    book.setVehicleMakeName(vehicleMakeName);
                }

                if (jsonChild.has("vehicleModelName")) {
                    String vehicleModelName = jsonChild.get("vehicleModelName").getAsString();
                    book.setVehicleModelName(vehicleModelName);
                }
			}

            // drvCancel wins: drvConfirm is read only when drvCancel is absent or null. Their
            // status is applied only if the top-level status left the book PENDING.
            if (jsonObject.has("drvCancel") && !jsonObject.get("drvCancel").isJsonNull()) {
                JsonObject jsonChild = jsonObject.getAsJsonObject("drvCancel");
                if (jsonChild.has("status") && book.getStatus() == Book.PENDING) {
                    String status = jsonChild.get("status").getAsString();
                    book.setStatus(status);
                }

                if (jsonChild.has("phone")) {
					String phone = jsonChild.get("phone").getAsString();
					// When the phone differs from the one read from drvInfo, or none was read, the
					// new phone is stored and plateNumber cleared, so getVehicleTypeAndPlat stops
					// showing the earlier plate.
					if (!phone.equals(book.getDriverPhone())) {
						book.setDriverPhone(phone);
						book.setPlateNumber(null);
					}
				}

                if (jsonChild.has("fleetId")) {
                    book.setFleetId(jsonChild.get("fleetId").getAsString());
                }

                if (jsonChild.has("userId")) {
                    book.setDriverUserId(jsonChild.get("userId").getAsString());
                }
            }
            else
            if (jsonObject.has("drvConfirm") && !jsonObject.get("drvConfirm").isJsonNull()) {
                JsonObject jsonChild = jsonObject.getAsJsonObject("drvConfirm");
                if (jsonChild.has("status") && book.getStatus() == Book.PENDING) {
                    String status = jsonChild.get("status").getAsString();
                    book.setStatus(status);
                }
                
                if (jsonChild.has("phone")) {
					String phone = jsonChild.get("phone").getAsString();
					if (!phone.equals(book.getDriverPhone())) {
						book.setDriverPhone(phone);
						book.setPlateNumber(null);
					}
				}

                if (jsonChild.has("fleetId")) {
                    book.setFleetId(jsonChild.get("fleetId").getAsString());
                }

                if (jsonChild.has("userId")) {
                    book.setDriverUserId(jsonChild.get("userId").getAsString());
                }
            }

            if (jsonObject.has("promo")) {
                String promo = jsonObject.get("promo").getAsString();
                book.setPromo(promo);
            }

            // crossZone takes the crossZone boolean, then a zoneSupport object forces it true;
            // crossZone false with zoneSupport {} yields true, and with neither key it stays
            // false.
            boolean crossZone = false;
            if (jsonObject.has("crossZone")) {
                if (jsonObject.get("crossZone").getAsBoolean())
                    crossZone = true;
                else
                    crossZone = false;
            }

            if (jsonObject.has("zoneSupport")) {
                if (jsonObject.get("zoneSupport").isJsonObject())
                    crossZone = true;
            }

            boolean sameZone = false;
            if (jsonObject.has("sameZone")) {
                sameZone = jsonObject.get("sameZone").getAsBoolean();
            }

			boolean notBlackList = false;
			if (jsonObject.has("notBlackList")) {
				notBlackList = jsonObject.get("notBlackList").getAsBoolean();
			}

			boolean isCredit = false;
			if (jsonObject.has("credit")) {
				isCredit = jsonObject.get("credit").getAsBoolean();
			}

            // preAuthorized is applied only when present and not an object. The amount and code
            // are read only when it is false, so an authorized book keeps amount 0 and code 0.
            if (jsonObject.has("preAuthorized") && !jsonObject.get("preAuthorized").isJsonObject()) {
                boolean preAuthorized = jsonObject.get("preAuthorized").getAsBoolean();
                book.setPreAuthorized(preAuthorized);
                if (!preAuthorized) {
                    if (jsonObject.has("preAuthorizedAmount"))
                        book.setPreAuthorizedAmount(jsonObject.get("preAuthorizedAmount").getAsDouble());

                    if (jsonObject.has("preAuthorizedCode"))
                        book.setPreAuthorizedCode(jsonObject.get("preAuthorizedCode").getAsInt());
                }
			}

			// Book-ahead limits default to the text "-1" when absent and are always written, so
			// callers can tell a missing limit from a sent one.
			String bookAheadMin = "-1";
			if (jsonObject.has("minimumBookAhead"))
				bookAheadMin = jsonObject.get("minimumBookAhead").getAsString();

			String bookAheadMax = "-1";
			if (jsonObject.has("maximumBookAhead"))
				bookAheadMax = jsonObject.get("maximumBookAhead").getAsString();

			// These setters run last, using locals that default to false, so the flags end false
			// when their keys are absent; preAuthorized, handled above, instead keeps its true
			// default.
			book.setMinimumBookAhead(bookAheadMin);
			book.setMaximumBookAhead(bookAheadMax);
			book.setCrossZone(crossZone);
			book.setSameZone(sameZone);
			book.setIsCredit(isCredit);
			book.setNotBlackList(notBlackList);
			return book;
		}
		
    }
}
