// Stand-in for the dispatch server's socket.io request handlers: each event the passenger app emits
// as emit(action, [payload, action], ack) is answered on the same event name (cancel, chat and
// getTokenMapProvider as the app listens for them), from the payload and the stored state.
package stub.dispatch;

import com.corundumstudio.socketio.SocketIOClient;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static stub.dispatch.State.bool;
import static stub.dispatch.State.list;
import static stub.dispatch.State.map;
import static stub.dispatch.State.num;
import static stub.dispatch.State.obj;
import static stub.dispatch.State.str;

final class Events {
    /** Every event the app emits; register and ack are also taken from a session not signed in. */
    static final List<String> NAMES = Arrays.asList("register", "ack", "getUserInfo", "getLB", "gListBooking",
            "logout", "updateDeviceToken", "getTokenMapProvider", "getFleetInfo", "drvInfo", "subscribe", "unSubscribe",
            "getTrackingDrv", "getCancelAmount", "cancel", "editNoteBooking", "updateDestinationPsg", "notMe", "chat",
            "rating", "listTicketsByUserAndStatus", "sendMailApp", "editProfile", "editProfileAddressPax", "getListCard",
            "setCardDefault", "createCreditToken", "updateCreditToken", "deleteListCreditToken", "isShowZipCode",
            "getListInbox", "readInbox", "deleteListInbox", "rq", "eta", "re", "checkPromotionCode", "getPackageRate",
            "getAdditionalService", "getListForceRating");

    private final DispatchServer server;
    private final State state;
    Events(DispatchServer server, State state) {
        this.server = server;
        this.state = state;
    }

    /** Handles one emit; the reply, if any, goes back on the same event name. */
    void on(String event, SocketIOClient client, Object payload) {
        Object reply;
        synchronized (state) {
            reply = handle(event, client, payload);
        }
        if (reply != null) {
            client.sendEvent(event, reply);
        }
    }

    private Object handle(String event, SocketIOClient client, Object payload) {
        Map<String, Object> d = map(payload);
        if (event.equals("register")) {
            return register(client, d);
        }
        State.Passenger p = client.has("userId") ? state.passengers.get((String) client.get("userId")) : null;
        if (event.equals("ack")) {
            state.acks.add(obj("id", payload instanceof Map ? d.get("id") : payload, "data", payload,
                    "userId", p == null ? null : p.userId, "time", State.iso(new Date())));
            return null;
        }
        if (p == null) {
            return null; // not signed in: the app queues its requests until register succeeds
        }
        switch (event) {
            case "getUserInfo":
                return state.userInfo(p, true);
            case "getLB":
                return obj("booking", state.openBookings(p.userId, false), "reservation", state.openBookings(p.userId, true));
            case "gListBooking": {
                List<Object> all = state.openBookings(p.userId, bool(d.get("reservation")));
                return page(all, (int) num(d.get("skip"), 0), (int) num(d.get("limit"), 20));
            }
            case "logout":
                client.del("userId");
                client.sendEvent(event, obj("returnCode", 200));
                client.disconnect();
                return null;
            case "updateDeviceToken":
                p.deviceToken = str(d, "deviceToken");
                return obj("returnCode", 200);
            case "getTokenMapProvider":
                p.mapToken = state.token();
                return obj("code", 1, "tokenMapProvider", p.mapToken);
            case "getFleetInfo": {
                State.VehicleType type = state.types.get(str(d, "vehicleType"));
                if (type == null) {
                    return obj("code", 0);
                }
                return obj("ft", type.ft, "iconOnMap", "vehicle/" + type.name + "-map.png",
                        "maskedPhoneNumber", new ArrayList<>(), "editDestination", true);
            }
            case "drvInfo": {
                State.Driver driver = state.drivers.get(str(d, "userId"));
                return driver == null ? obj() : state.driverInfo(driver);
            }
            case "subscribe":
            case "unSubscribe": {
                String driverId = str(d, "userId");
                if (!state.drivers.containsKey(driverId)) {
                    return obj("code", 0);
                }
                if (!state.subscribers.containsKey(driverId)) {
                    state.subscribers.put(driverId, new HashSet<UUID>());
                }
                if (event.equals("subscribe")) {
                    state.subscribers.get(driverId).add(client.getSessionId());
                } else {
                    state.subscribers.get(driverId).remove(client.getSessionId());
                }
                return obj("code", 1);
            }
            case "getTrackingDrv": {
                State.Driver driver = state.drivers.get(str(d, "userId"));
                if (driver == null || !driver.placed) {
                    return obj("code", 0);
                }
                return obj("code", 1, "cur", Arrays.asList(driver.lat, driver.lng));
            }
            case "getCancelAmount": {
                State.Booking b = booking(p, d);
                boolean charge = b != null && cancelCharged(b);
                return obj("charge", charge, "value", String.valueOf(charge ? state.cancelFee : 0.0), "currencyISO", "USD");
            }
            case "cancel":
                client.sendEvent("cancelResult", cancel(p, booking(p, d)));
                return null;
            case "editNoteBooking": {
                State.Booking b = booking(p, d);
                if (b == null || !state.isOpen(b)) {
                    return obj("code", 0);
                }
                b.request.put("note", str(d, "note"));
                return obj("code", 1);
            }
            case "updateDestinationPsg": {
                State.Booking b = booking(p, d);
                if (b == null || !state.isOpen(b) || b.status.equals("droppedOff") || State.geo(d.get("geo")) == null) {
                    return obj("code", 0);
                }
                Map<String, Object> destination = new LinkedHashMap<>(d);
                destination.remove("bookId");
                destination.remove("fleetId");
                b.request.put("destination", destination);
                return obj("code", 1);
            }
            case "notMe":
                return notMe(p, booking(p, d));
            case "chat": {
                State.Booking b = booking(p, d);
                if (b != null) {
                    b.chat.add(obj("id", str(d, "id"), "from", "passenger", "body", str(d, "body"), "time", State.iso(new Date())));
                    client.sendEvent("ack", obj("id", str(d, "id"), "bookId", b.bookId));
                }
                return null;
            }
            case "rating": {
                for (Map<String, Object> receipt : p.receipts) {
                    if (receipt.get("bookId").equals(str(d, "bookId"))) {
                        receipt.put("rating", true);
                        receipt.put("like", bool(d.get("like")));
                        receipt.put("receiptComment", str(d, "comment"));
                        State.Booking b = state.bookings.get(str(d, "bookId"));
                        if (bool(d.get("like")) && b != null && b.driverId != null) {
                            state.drivers.get(b.driverId).liked++;
                        }
                        return obj("returnCode", 200);
                    }
                }
                return obj("returnCode", 404);
            }
            case "listTicketsByUserAndStatus": {
                List<Object> receipts = new ArrayList<Object>(p.receipts);
                Collections.reverse(receipts);
                return obj("returnCode", 200, "response", page(receipts, (int) num(d.get("start"), 0), (int) num(d.get("num"), 20)));
            }
            case "sendMailApp":
                return sendMail(p, d);
            case "editProfile":
                return editProfile(p, d);
            case "editProfileAddressPax": {
                Map<String, Object> place = bool(d.get("isDelete")) ? null : obj("address", str(d, "address"),
                        "zipCode", str(d, "zipCode"), "businessName", str(d, "businessName"), "city", str(d, "city"),
                        "geo", d.get("geo"));
                if ((int) num(d.get("type"), 0) == 0) {
                    p.home = place;
                } else {
                    p.frequent = place;
                }
                p.rev++;
                return obj("code", 1);
            }
            case "getListCard":
                return obj("code", 1, "data", new ArrayList<Object>(p.cards), "paymentClearanceHouses", state.paymentMethods(),
                        "isCrossZone", state.crossZone);
            case "setCardDefault": {
                Map<String, Object> card = card(p, "_id", str(d, "cardId"));
                if (card == null) {
                    return obj("code", 0);
                }
                for (Map<String, Object> other : p.cards) {
                    other.put("isDefaultCard", other == card);
                }
                p.rev++;
                return obj("code", 1);
            }
            case "createCreditToken":
            case "updateCreditToken":
                return saveCard(p, d, event.equals("updateCreditToken"));
            case "deleteListCreditToken": {
                // the app names the new default card with setCardDefault
                for (Object token : list(d.get("listCard"))) {
                    Map<String, Object> card = card(p, "localToken", str(map(token), "localToken"));
                    p.cards.remove(card != null ? card : card(p, "crossToken", str(map(token), "crossToken")));
                }
                p.rev++;
                return obj("returnCode", 200);
            }
            case "isShowZipCode":
                return state.zipCode;
            case "getListInbox": {
                List<Object> inbox = new ArrayList<Object>(p.inbox);
                Collections.reverse(inbox);
                return obj("returnCode", 200, "response", page(inbox, (int) num(d.get("start"), 0), (int) num(d.get("end"), 20)));
            }
            case "readInbox":
            case "deleteListInbox": {
                List<Object> ids = event.equals("readInbox") ? Collections.<Object>singletonList(str(d, "id")) : list(d.get("listInbox"));
                for (Iterator<Map<String, Object>> it = p.inbox.iterator(); it.hasNext(); ) {
                    Map<String, Object> inbox = it.next();
                    if (ids.contains(inbox.get("_id"))) {
                        if (event.equals("readInbox")) {
                            inbox.put("read", true);
                        } else {
                            it.remove();
                        }
                    }
                }
                return obj("returnCode", 200);
            }
            case "rq":
                return request(p, d);
            case "eta":
                return eta(p, d);
            case "re":
                return vehicles(d);
            case "checkPromotionCode": {
                if (State.geo(d.get("geo")) == null) {
                    return obj("returnCode", 406, "response", obj("message", "the pickup has no place"));
                }
                String code = String.valueOf(str(d, "promotionCode")).trim().toUpperCase(Locale.US);
                double[] promo = state.promos.get(code);
                if (promo == null) {
                    return obj("returnCode", 404, "response", obj("message", "unknown promotion code"));
                }
                return obj("returnCode", 200, "response", obj("promotionCode", code,
                        "type", promo[0] > 0 ? "percent" : "amount", "value", promo[0] > 0 ? promo[0] : promo[1]));
            }
            case "getPackageRate": {
                State.VehicleType type = state.types.get(str(d, "vehicleType"));
                return type == null ? obj("returnCode", 404) : obj("returnCode", 200, "response", state.packageRates(type));
            }
            case "getAdditionalService":
                return obj("returnCode", 200, "response", state.additionalService());
            case "getListForceRating": {
                List<Object> unrated = new ArrayList<>();
                for (Map<String, Object> receipt : p.receipts) {
                    if (!bool(receipt.get("rating"))) {
                        unrated.add(receipt);
                    }
                }
                return obj("returnCode", 200, "response", unrated);
            }
            default:
                return null;
        }
    }

    private static List<Object> page(List<Object> all, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(limit, 0))));
    }

    private State.Booking booking(State.Passenger p, Map<String, Object> d) {
        State.Booking b = state.bookings.get(str(d, "bookId"));
        return b != null && b.userId.equals(p.userId) ? b : null;
    }

    // ---- sign-in ----

    private Map<String, Object> register(SocketIOClient client, Map<String, Object> d) {
        if (state.refusal != null) {
            return state.refusal;
        }
        Map<String, Object> phone = map(d.get("phone"));
        String country = str(phone, "country"), number = str(phone, "number");
        String e164 = e164(number, country);
        if (e164 == null) {
            return obj("returnCode", 5);
        }
        String rv = str(d, "rv");
        if (rv != null && State.older(rv, state.minRev)) {
            return obj("returnCode", 7);
        }
        String verifyCode = str(d, "verifyCode");
        State.Passenger p = state.passengerByPhone(e164);
        if (p != null && p.serverMsg != null) {
            return obj("returnCode", 10, "msg", p.serverMsg);
        }
        if (verifyCode == null || verifyCode.isEmpty()) {
            state.codes.put(e164, state.code());
            return obj("returnCode", 2);
        }
        boolean known = "1".equals(verifyCode) && p != null;
        if (!known && !verifyCode.equals(state.codes.get(e164))) {
            return obj("returnCode", 3);
        }
        if (p == null) {
            p = new State.Passenger();
            p.userId = state.id("psg");
            p.phone = e164;
            p.full = PhoneNumberUtil.getInstance().format(parse(number, country), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            state.passengers.put(p.userId, p);
        }
        p.country = country;
        p.number = number;
        p.fleetId = str(d, "fleetId");
        p.deviceToken = str(d, "deviceToken");
        p.ime = str(d, "ime");
        p.rv = rv;
        p.mapToken = state.token();
        client.set("userId", p.userId);
        return obj("returnCode", 1, "currentRev", state.currentRev, "info", state.userInfo(p, false),
                "rvsSetting", state.rvsSetting(p), "imagesUrl", server.getUrl() + "/images/",
                "trackUrl", server.getUrl() + "/track/", "tokenMapProvider", p.mapToken);
    }

    private static Phonenumber.PhoneNumber parse(String number, String country) {
        try {
            return PhoneNumberUtil.getInstance().parse(number, country);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The phone in E.164 form, or null when it cannot be a number of that country. */
    static String e164(String number, String country) {
        Phonenumber.PhoneNumber parsed = number == null ? null : parse(number, country);
        if (parsed == null || !PhoneNumberUtil.getInstance().isPossibleNumber(parsed)) {
            return null;
        }
        return PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    // ---- profile, mail, cards ----

    private Map<String, Object> editProfile(State.Passenger p, Map<String, Object> d) {
        String email = str(d, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return obj("returnCode", 406);
        }
        String image = str(d, "dataObjEncode");
        if (image != null && !image.isEmpty()) {
            try {
                p.avatarImage = Base64.getMimeDecoder().decode(image);
                p.avatar = "avatar/" + p.userId + "-" + (p.rev + 1) + ".jpg";
            } catch (IllegalArgumentException e) {
                return obj("returnCode", 406);
            }
        }
        p.email = email;
        p.firstName = String.valueOf(str(d, "firstName"));
        p.lastName = String.valueOf(str(d, "lastName"));
        p.tips = (int) num(d.get("tips"), p.tips);
        p.editedProfile = true;
        p.rev++;
        return obj("returnCode", 200, "response", obj("firstName", p.firstName, "lastName", p.lastName,
                "email", p.email, "avatar", p.avatar, "tips", p.tips));
    }

    private Map<String, Object> sendMail(State.Passenger p, Map<String, Object> d) {
        String email = str(d, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return obj("returnCode", 406);
        }
        if ((int) num(d.get("type"), 0) == 2) {
            boolean found = false;
            for (Map<String, Object> receipt : p.receipts) {
                found |= receipt.get("bookId").equals(str(d, "bookId"));
            }
            if (!found) {
                return obj("returnCode", 404);
            }
        }
        Map<String, Object> mail = new LinkedHashMap<>(d);
        mail.put("from", p.userId);
        state.mails.add(mail);
        return obj("returnCode", 200);
    }

    private static Map<String, Object> card(State.Passenger p, String key, String value) {
        for (Map<String, Object> card : p.cards) {
            if (value != null && !value.isEmpty() && value.equals(card.get(key))) {
                return card;
            }
        }
        return null;
    }

    /** Checks a card as a gateway would (Luhn, expiry, CVV, postal code) and keeps it. */
    private Map<String, Object> saveCard(State.Passenger p, Map<String, Object> d, boolean update) {
        Map<String, Object> card = update ? card(p, "localToken", str(d, "localToken")) : null;
        if (update && card == null) {
            return obj("returnCode", 404);
        }
        String number = String.valueOf(str(d, "cardNumber")).replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return obj("returnCode", 421);
        }
        String expiry = String.valueOf(str(d, "expiredDate"));
        if (!expiry.matches("(0[1-9]|1[0-2])/(\\d{2}|\\d{4})")) {
            return obj("returnCode", 422);
        }
        int month = Integer.parseInt(expiry.substring(0, 2)), year = Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        if ((year < 100 ? year + 2000 : year) * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return obj("returnCode", 422);
        }
        if (!String.valueOf(str(d, "cvv")).matches("\\d{3,4}")) {
            return obj("returnCode", 432);
        }
        boolean crossZone = bool(d.get("isCrossZone"));
        String postalCode = str(d, "postalCode");
        if (!crossZone && state.zipCode && (postalCode == null || postalCode.trim().isEmpty())) {
            return obj("returnCode", 429);
        }
        if (card == null) {
            // the app picks the default card and sends setCardDefault; an affiliate card has only a cross token
            card = obj("_id", state.id("card"), "localToken", crossZone ? "" : "tok_" + state.token(),
                    "crossToken", crossZone ? "xtok_" + state.token() : "", "isDefaultCard", false, "type", 0);
            p.cards.add(card);
        }
        card.putAll(obj("cardMask", "XXXXXXXXXXXX" + number.substring(number.length() - 4), "cardHolder", str(d, "cardHolder"),
                "cardType", brand(number), "gateway", str(d, "gateway"), "expiredDate", expiry, "postalCode", postalCode,
                "isCrossZone", crossZone, "localFleetId", str(d, "fleetId")));
        p.rev++;
        return obj("returnCode", 200, "response", card);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    private static String brand(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        } else if (number.matches("5[1-5].*|2[2-7].*")) {
            return "MasterCard";
        } else if (number.matches("3[47].*")) {
            return "American Express";
        } else if (number.matches("6011.*|65.*|64[4-9].*")) {
            return "Discover";
        } else if (number.matches("35.*")) {
            return "JCB";
        }
        return "Card";
    }

    // ---- bookings ----

    /** A booking may be cancelled free until a driver has taken it. */
    private boolean cancelCharged(State.Booking b) {
        return b.driverId != null && Arrays.asList("booked", "confirmed", "arrived").contains(b.status);
    }

    private Map<String, Object> cancel(State.Passenger p, State.Booking b) {
        if (b == null || !Arrays.asList("pending", "pre", "booked", "confirmed", "arrived").contains(b.status)) {
            return obj("code", 0, "bookId", b == null ? null : b.bookId);
        }
        boolean charge = cancelCharged(b);
        b.status = "canceled";
        if (charge) {
            b.receipt = state.receipt(b, "Canceled by passenger", State.charge(state.cancelFee));
            p.receipts.add(b.receipt);
        }
        Dispatcher.release(state, b);
        return obj("code", 1, "bookId", b.bookId, "charge", charge, "total", String.valueOf(charge ? state.cancelFee : 0.0),
                "currencyISO", "USD");
    }

    /** The driver took someone else: this booking ends and a new one is dispatched in its place. */
    private Map<String, Object> notMe(State.Passenger p, State.Booking b) {
        if (b == null || b.driverId == null || !state.isOpen(b)) {
            return obj("code", 0, "bookId", b == null ? null : b.bookId);
        }
        State.Booking copy = state.newBooking(p, b.request, b.bookFrom, b.pricingType);
        copy.psgInfo = b.psgInfo;
        copy.corporateInfo = b.corporateInfo;
        b.status = "notMe";
        Dispatcher.release(state, b);
        return obj("code", 1, "bookId", b.bookId, "bookInfo", state.bookingJson(copy));
    }

    private Map<String, Object> request(State.Passenger p, Map<String, Object> d) {
        Map<String, Object> request = map(d.get("request"));
        if (State.geo(map(request.get("pickup")).get("geo")) == null) {
            return obj("returnCode", 406, "response", obj("message", "the pickup has no place"));
        }
        if (!state.types.containsKey(str(request, "vehicleTypeRequest"))) {
            return obj("returnCode", 404, "response", obj("message", "the fleet has no such vehicle type"));
        }
        State.Booking b = state.newBooking(p, request, str(d, "bookFrom"), (int) num(d.get("pricingType"), 0));
        b.psgInfo = d.get("psgInfo") instanceof Map ? map(d.get("psgInfo")) : null;
        b.corporateInfo = d.get("corporateInfo") instanceof Map ? map(d.get("corporateInfo")) : null;
        return obj("returnCode", 200, "response", obj("bookId", b.bookId, "status", b.status, "token", b.token,
                "pickUpTime", b.pickUpTime, "reservation", b.reservation));
    }

    private Map<String, Object> eta(State.Passenger p, Map<String, Object> d) {
        State.VehicleType type = state.types.get(str(d, "vehicleTypeId"));
        double[] pickup = State.geo(d.get("pickup"));
        if (type == null || pickup == null) {
            return obj("returnCode", 404);
        }
        double meters = num(d.get("distance"), 0), seconds = num(d.get("duration"), 0);
        double[] destination = State.geo(d.get("destination"));
        if (meters <= 0 && destination != null) {
            meters = MapProvider.distance(pickup[1], pickup[0], destination[1], destination[0]);
            seconds = meters / MapProvider.SPEED;
        }
        return obj("returnCode", 200, "response", state.fare(type, meters, seconds, (int) num(d.get("bookType"), 0),
                (int) num(d.get("meetDriver"), -1), str(d, "promoCode"), str(d, "packageRateId"), p.tips));
    }

    /**
     * The vehicle types and the free drivers near the pickup: free drivers wait around the last
     * pickup asked about, each at its own bearing and distance from it.
     */
    private Map<String, Object> vehicles(Map<String, Object> d) {
        double[] geo = State.geo(d.get("geo"));
        if (geo == null) {
            return obj("returnCode", 406);
        }
        double lng = geo[0], lat = geo[1];
        List<Object> drivers = new ArrayList<>();
        int i = 0;
        for (State.Driver driver : state.drivers.values()) {
            if (driver.bookId == null) {
                double[] at = MapProvider.offset(lat, lng, 40 + 90 * i, 400 + 250 * i);
                driver.lat = at[0];
                driver.lng = at[1];
                driver.placed = true;
                drivers.add(obj("userId", driver.userId, "vehicleType", driver.vehicleType, "geo", Arrays.asList(driver.lng, driver.lat)));
            }
            i++;
        }
        List<Object> types = new ArrayList<>();
        int no = 0;
        for (State.VehicleType type : state.types.values()) {
            types.add(obj("_id", type.name, "ty", type.name, "displayName", type.name, "ic", "vehicle/" + type.name + ".png",
                    "is", "vehicle/" + type.name + "-selected.png", "icmap", "vehicle/" + type.name + "-map.png",
                    "ft", type.ft, "bNb", true, "bLb", true, "pk", true, "isShowMap", true, "destRequired", false,
                    "actualFare", false, "max", type.seats, "min", 1, "no", no++));
        }
        return obj("returnCode", 200, "response", obj("drivers", drivers, "vehicleType", types, "crossZone", false,
                "additionalService", state.additionalService(), "affiliationSetting", obj("maximumBookAhead", 30),
                "info", obj("fleetId", State.FLEET_ID)));
    }
}
