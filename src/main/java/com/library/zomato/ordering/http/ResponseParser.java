/*
 * Turns the ordering server's XML answers into model objects. root parses a stream with document
 * types refused and passes the document to XmlResponseParser.validateDocument; the model builders
 * then read fields through child, text, integer, number and bool, which look only at direct
 * children. Each public parse method calls root once and composes builders, and nested data (tab
 * to restaurant and order, delivery info to menus, categories and items) is built by calling the
 * builders in turn. Missing or malformed numbers become 0, booleans false unless a fallback is
 * given, and text null. Some builders return null for a missing element, others an empty model.
 */
package com.library.zomato.ordering.http;

import com.library.zomato.ordering.data.ActiveTabsCollection;
import com.library.zomato.ordering.data.BankItem;
import com.library.zomato.ordering.data.Charge;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.CuisineItem;
import com.library.zomato.ordering.data.DeliveryInfo;
import com.library.zomato.ordering.data.DeliveryMenu;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.FilterParam;
import com.library.zomato.ordering.data.MenuCategory;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.MenuItemGroup;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentOption;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.data.RestaurantOffer;
import com.library.zomato.ordering.data.SavedCard;
import com.library.zomato.ordering.data.SuggestionBanner;
import com.library.zomato.ordering.data.Tax;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.data.ZTab;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses the ordering server's XML answers into the data models. Each element's fields are its
 * child elements; lists are a container element holding one element per entry, for example
 * {@code <restaurants><restaurant>...</restaurant></restaurants>}. Missing fields keep the
 * model's defaults.
 */
public class ResponseParser {

    // ---- DOM helpers ----

    static Element root(InputStream in) throws Exception {
        // A new factory on each call; by default it is not namespace aware, so the element names
        // below are matched against tag names exactly as written, prefix included.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // The answers carry no document type; one is refused, so no entity is resolved or expanded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // Android's own parser knows no such feature and loads no external entity.
        }
        // Malformed XML throws here, and the exception passes out of the public parse method
        // unchanged.
        Document document = factory.newDocumentBuilder().parse(in);
        // Runs before any field is read, so an exception from it stops the parse before a model is
        // built.
        XmlResponseParser.validateDocument(document);
        return document.getDocumentElement();
    }

    /** The first direct child named name, or null. */
    static Element child(Element parent, String name) {
        // A null parent gives null, so a lookup on a missing element such as text(child(e, "x"),
        // "y") yields null instead of throwing.
        if (parent == null) {
            return null;
        }
        // Only direct children are searched, and the first match wins; a same-named element nested
        // deeper is not found.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The elements named itemName inside the direct child listName. */
    static ArrayList<Element> list(Element parent, String listName, String itemName) {
        ArrayList<Element> result = new ArrayList<Element>();
        Element container = child(parent, listName);
        // A missing container gives an empty list, not null. Text nodes and children with other
        // names are skipped: groups holding group, other, group gives two entries.
        if (container != null) {
            NodeList nodes = container.getChildNodes();
            for (int i = 0; i < nodes.getLength(); i++) {
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && itemName.equals(nodes.item(i).getNodeName())) {
                    result.add((Element) nodes.item(i));
                }
            }
        }
        return result;
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        // getTextContent joins the text of all descendants, and the result is trimmed: " Pizza "
        // gives "Pizza", an empty element gives "".
        return e == null ? null : e.getTextContent().trim();
    }

    static int integer(Element parent, String name) {
        String s = text(parent, name);
        try {
            // Parsed as a double and truncated toward zero: "12.9" gives 12, "-3.5" gives -3.
            // Empty, missing or non-numeric text gives 0, and values beyond the int range are
            // clamped to its limits by the cast.
            return s == null || s.length() == 0 ? 0 : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double number(Element parent, String name) {
        String s = text(parent, name);
        try {
            return s == null || s.length() == 0 ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(Element parent, String name) {
        String s = text(parent, name);
        // Only "1" or "true" in any case count as true; "yes", "0", "" and a missing element are
        // false.
        return s != null && (s.equals("1") || s.equalsIgnoreCase("true"));
    }

    static boolean bool(Element parent, String name, boolean fallback) {
        // The fallback applies only when the element is absent; an empty element present in the
        // answer still reads as false.
        return child(parent, name) == null ? fallback : bool(parent, name);
    }

    /** The element itself when it is named name, else its direct child of that name. */
    static Element self(Element e, String name) {
        // Lets a payload parser accept either a bare root of that name or a wrapper holding it;
        // when neither matches, the result is null.
        return e != null && name.equals(e.getNodeName()) ? e : child(e, name);
    }

    // ---- models ----

    static User user(Element e) {
        if (e == null) {
            return null;
        }
        User user = new User();
        user.setId(integer(e, "id"));
        user.setName(text(e, "name"));
        user.set_phone(text(e, "phone"));
        user.setPhoneCountryId(integer(e, "phone_country_id"));
        user.setPhoneVerified(bool(e, "phone_verified"));
        // Parsed addresses are appended to the list the new User already holds.
        for (Element a : list(e, "addresses", "address")) {
            user.getAddresses().add(address(a));
        }
        return user;
    }

    static UserAddress address(Element e) {
        if (e == null) {
            return null;
        }
        UserAddress address = new UserAddress();
        address.setId(integer(e, "id"));
        address.setDeliverySubzoneId(integer(e, "delivery_subzone_id"));
        address.setAlias(text(e, "alias"));
        address.setAddressText(text(e, "address_text"));
        address.setDeliverySubzoneName(text(e, "delivery_subzone_name"));
        address.setPincode(text(e, "pincode"));
        address.setSpecialInstructions(text(e, "special_instructions"));
        address.setIsSelected(bool(e, "is_selected"));
        // A missing restaurant_delivers counts as true; an empty element counts as false.
        address.setRestaurantDelivers(bool(e, "restaurant_delivers", true));
        return address;
    }

    static DeliverySubzone subzone(Element e) {
        DeliverySubzone subzone = new DeliverySubzone();
        // Never returns null: a missing element yields a default subzone, so callers such as
        // parseOrderingSuggestions always set an object.
        if (e == null) {
            return subzone;
        }
        subzone.setId(integer(e, "id"));
        subzone.setName(text(e, "name"));
        subzone.setType(text(e, "type"));
        subzone.setSubtitle(text(e, "subtitle"));
        subzone.setDeliverable(bool(e, "deliverable", true));
        subzone.setRecentSearch(bool(e, "recent_search"));
        subzone.setCurrent(bool(e, "current"));
        subzone.setCityName(text(e, "city_name"));
        subzone.setCityId(integer(e, "city_id"));
        return subzone;
    }

    static ArrayList<DeliverySubzone> subzones(Element parent) {
        ArrayList<DeliverySubzone> result = new ArrayList<DeliverySubzone>();
        for (Element e : list(parent, "subzones", "subzone")) {
            result.add(subzone(e));
        }
        return result;
    }

    static Restaurant restaurant(Element e) {
        if (e == null) {
            return null;
        }
        Restaurant r = new Restaurant();
        r.setId(integer(e, "id"));
        r.setName(text(e, "name"));
        r.setThumbimage(text(e, "thumbimage"));
        r.setCity(text(e, "city"));
        r.setLocality(text(e, "locality"));
        r.setAddress(text(e, "address"));
        r.setPhone(text(e, "phone"));
        r.setCuisines(text(e, "cuisines"));
        r.setCurrency(text(e, "currency"));
        r.setFeaturedImage(text(e, "featured_image"));
        r.setO2FeaturedImage(text(e, "o2_featured_image"));
        r.setHighlightDishes(text(e, "highlight_dishes"));
        r.setOpenTimingString(text(e, "open_timing_string"));
        r.setIsDominos(integer(e, "is_dominos"));
        r.setRating(text(e, "rating"));
        String color = text(e, "rating_color");
        if (color != null && color.length() > 0) {
            // Any leading "#" is removed, the hex is read as a long, and the alpha byte is forced
            // to opaque: "5BA829" gives 0xFF5BA829, and an eight-digit value has its alpha
            // overwritten the same way.
            r.setRatingColor((int) Long.parseLong(color.replace("#", ""), 16) | 0xFF000000);
        }
        r.setDeliveryRating(number(e, "delivery_rating"));
        r.setAvgDeliveryTime(number(e, "avg_delivery_time"));
        r.setAvgPickupTime(number(e, "avg_pickup_time"));
        r.setCostForOne(number(e, "cost_for_one"));
        r.setMinOrder(number(e, "min_order"));
        r.setLatitude(number(e, "latitude"));
        r.setLongitude(number(e, "longitude"));
        r.setCurrencySuffix(bool(e, "currency_suffix"));
        r.setDeliveringNow(bool(e, "delivering_now"));
        r.setHasOnlinePayment(bool(e, "has_online_payment"));
        r.setShowOnlinePaymentText(bool(e, "show_online_payment_text"));
        r.setShowRating(bool(e, "show_rating"));
        // Offer and delivery info are set only when their elements exist; otherwise the restaurant
        // keeps its defaults.
        Element offer = child(e, "offer");
        if (offer != null) {
            RestaurantOffer o = new RestaurantOffer();
            o.setText(text(offer, "text"));
            r.setOffer(o);
        }
        Element info = child(e, "delivery_info");
        if (info != null) {
            DeliveryInfo d = new DeliveryInfo();
            d.setPreferredMode(text(info, "preferred_mode"));
            d.setFulfilledByZomato(bool(info, "fulfilled_by_zomato"));
            r.setDeliveryInfo(d);
        }
        return r;
    }

    static FilterParam filter(Element e) {
        FilterParam f = new FilterParam();
        f.setKey(text(e, "key"));
        f.setValue(text(e, "value"));
        f.setName(text(e, "name"));
        f.setIcon(text(e, "icon"));
        f.setSelected(bool(e, "selected"));
        return f;
    }

    static ArrayList<FilterParam> filters(Element parent, String listName) {
        // Null when the container is absent, but an empty list when it is present without entries,
        // so callers can tell "not sent" from "none".
        if (child(parent, listName) == null) {
            return null;
        }
        ArrayList<FilterParam> result = new ArrayList<FilterParam>();
        for (Element e : list(parent, listName, "filter")) {
            result.add(filter(e));
        }
        return result;
    }

    static ZBanner banner(Element e) {
        if (e == null) {
            return null;
        }
        ZBanner b = new ZBanner();
        b.setId(integer(e, "id"));
        b.setTitle(text(e, "title"));
        b.setSubtitle(text(e, "subtitle"));
        b.setActionText(text(e, "action_text"));
        b.setButtonText(text(e, "button_text"));
        b.setImageUrl(text(e, "image_url"));
        b.setLink(text(e, "link"));
        b.setServesText(text(e, "serves_text"));
        b.setTarget(text(e, "target"));
        b.setType(text(e, "type"));
        // The banner's item element is parsed as a full menu item; without one the banner holds
        // null.
        b.setMenuItem(menuItem(child(e, "item")));
        return b;
    }

    static MenuItem2 menuItem(Element e) {
        if (e == null) {
            return null;
        }
        MenuItem2 item = new MenuItem2();
        item.setId(integer(e, "id"));
        item.setName(text(e, "name"));
        item.setDescription(text(e, "description"));
        item.setDetails(text(e, "details"));
        item.setVegTypes(text(e, "veg_types"));
        item.setCurrency(text(e, "currency"));
        item.setCurrencySuffix(bool(e, "currency_suffix"));
        item.setPrice(number(e, "price"));
        item.setMaxPrice(number(e, "max_price"));
        // The total starts equal to the base price.
        item.setTotalPrice(item.getPrice());
        item.setQuantity(integer(e, "quantity"));
        item.setIsDefault(bool(e, "is_default"));
        item.setSelected(bool(e, "selected"));
        // Each option of a group is parsed by this same method, so options may carry their own
        // groups to any depth.
        for (Element g : list(e, "groups", "group")) {
            MenuItemGroup group = new MenuItemGroup();
            group.setId(integer(g, "id"));
            group.setName(text(g, "name"));
            group.setMinSelection(integer(g, "min_selection"));
            group.setMaxSelection(integer(g, "max_selection"));
            // Groups are editable unless the answer says otherwise.
            group.setEditable(bool(g, "editable", true));
            for (Element option : list(g, "items", "item")) {
                group.getItems().add(menuItem(option));
            }
            item.getGroups().add(group);
        }
        return item;
    }

    static OrderItem orderItem(Element e) {
        // Never null: a null element gives an item with null text and zero numbers. Both id and
        // item_id, and both name and item_name, are read.
        OrderItem item = new OrderItem();
        item.id = integer(e, "id");
        item.name = text(e, "name");
        item.amount = number(e, "amount");
        item.rate = number(e, "rate");
        item.type = text(e, "type");
        item.setItem_id(integer(e, "item_id"));
        item.setItem_name(text(e, "item_name"));
        item.setChoice_text(text(e, "choice_text"));
        item.setDisplay_cost(text(e, "display_cost"));
        item.setTag_ids(text(e, "tag_ids"));
        item.setQuantity(integer(e, "quantity"));
        item.setTotal_cost(number(e, "total_cost"));
        item.setUnit_cost(number(e, "unit_cost"));
        return item;
    }

    static ArrayList<OrderItem> orderItems(Element parent, String listName) {
        ArrayList<OrderItem> result = new ArrayList<OrderItem>();
        // Every list of order lines uses "item" entries, whatever the container is named.
        for (Element e : list(parent, listName, "item")) {
            result.add(orderItem(e));
        }
        return result;
    }

    static Order order(Element e) {
        if (e == null) {
            return null;
        }
        Order order = new Order();
        // Dishes, loyalty and voucher discounts are appended to lists the Order already holds; the
        // other lines are replaced with new lists. Each list is empty when its container is
        // missing.
        order.getDishes().addAll(orderItems(e, "dishes"));
        order.setSubtotal2(orderItems(e, "subtotal2"));
        order.setSalt_discounts(orderItems(e, "salt_discounts"));
        order.setTaxes(orderItems(e, "taxes"));
        order.setCharges(orderItems(e, "charges"));
        order.setTotal(orderItems(e, "total"));
        order.getLoyalty_discounts().addAll(orderItems(e, "loyalty_discounts"));
        order.getVoucher_discounts().addAll(orderItems(e, "voucher_discounts"));
        return order;
    }

    static ZTab tab(Element e) {
        if (e == null) {
            return null;
        }
        ZTab tab = new ZTab();
        tab.setId(text(e, "id"));
        tab.setStatus(integer(e, "status"));
        tab.setDeliveryStatus(integer(e, "delivery_status"));
        tab.setDeliveryLabel(text(e, "delivery_label"));
        // Restaurant and order are null when their elements are absent.
        tab.setRestaurant(restaurant(child(e, "restaurant")));
        tab.setCityId(integer(e, "city_id"));
        tab.setPaymentStatus(integer(e, "payment_status"));
        tab.setCreatedTimestampStr(text(e, "created_timestamp_str"));
        tab.setCurrency(text(e, "currency"));
        String address = text(e, "delivery_address_string");
        // Unlike the other text fields, the delivery address is never null; a missing element
        // gives "".
        tab.setDeliveryAddressString(address == null ? "" : address);
        tab.setDeliveryMessage(text(e, "delivery_message"));
        tab.setDeliveryMode(text(e, "delivery_mode"));
        tab.setDominosOrderID(text(e, "dominos_order_id"));
        tab.setPaymentText(text(e, "payment_text"));
        tab.setCurrencySuffix(bool(e, "currency_suffix"));
        tab.setOrder(order(child(e, "order")));
        return tab;
    }

    static Wallet wallet(Element e) {
        Wallet w = new Wallet();
        w.setId(integer(e, "id"));
        w.setWalletId(integer(e, "wallet_id"));
        w.setType(text(e, "type"));
        w.setWalletType(text(e, "wallet_type"));
        w.setName(text(e, "name"));
        w.setWalletName(text(e, "wallet_name"));
        w.setDisplayText(text(e, "display_text"));
        w.setBalanceText(text(e, "balance_text"));
        w.setCurrency(text(e, "currency"));
        w.setBalance(number(e, "balance"));
        w.setMaxAmount(number(e, "max_amount"));
        w.setCurrencySuffix(bool(e, "currency_suffix"));
        return w;
    }

    static BankItem bank(Element e) {
        BankItem bank = new BankItem();
        bank.setId(integer(e, "id"));
        bank.setName(text(e, "name"));
        bank.setImageUrl(text(e, "image_url"));
        bank.setStatus(integer(e, "status"));
        bank.popular = integer(e, "popular");
        return bank;
    }

    static PaymentOption paymentOption(Element e) {
        PaymentOption option = new PaymentOption();
        option.setType(text(e, "type"));
        option.setStatus(integer(e, "status"));
        option.setLabel(text(e, "label"));
        option.setMessage(text(e, "message"));
        option.setDisplayName(text(e, "display_name"));
        option.setImageUrl(text(e, "image_url"));
        // Options are visible and active unless the answer says otherwise.
        option.setVisible(bool(e, "visible", true));
        option.setActive(bool(e, "active", true));
        option.setRechargeable(bool(e, "rechargeable"));
        return option;
    }

    static SavedCard card(Element e) {
        SavedCard card = new SavedCard();
        card.setId(integer(e, "id"));
        card.setCardName(text(e, "card_name"));
        card.setCardNumber(text(e, "card_number"));
        card.setCardToken(text(e, "card_token"));
        card.setCardType(text(e, "card_type"));
        card.setFirstDigits(text(e, "first_digits"));
        card.setLastDigits(text(e, "last_digits"));
        // A card needs CVV and is enabled and valid unless the answer says otherwise.
        card.setCvvRequired(bool(e, "cvv_required", true));
        card.setIsDefault(bool(e, "is_default"));
        card.setEnabled(bool(e, "enabled", true));
        card.setValid(bool(e, "valid", true));
        return card;
    }

    static PaymentMethodsCollection paymentMethods(Element e) {
        PaymentMethodsCollection methods = new PaymentMethodsCollection();
        // Never returns null; a missing element gives an empty collection.
        if (e == null) {
            return methods;
        }
        // Payment options and wallet options both use "option" entries and the same PaymentOption
        // builder; only their container names differ.
        for (Element o : list(e, "payment_options", "option")) {
            methods.getPaymentMethods().add(paymentOption(o));
        }
        for (Element c : list(e, "saved_cards", "card")) {
            methods.getSavedCards().add(card(c));
        }
        for (Element b : list(e, "banks", "bank")) {
            methods.getBanks().add(bank(b));
        }
        for (Element o : list(e, "wallet_options", "option")) {
            methods.getWalletOptions().add(paymentOption(o));
        }
        for (Element w : list(e, "wallets", "wallet")) {
            methods.getWallets().add(wallet(w));
        }
        methods.setBanner(banner(child(e, "banner")));
        methods.setDefaultBankId(integer(e, "default_bank_id"));
        methods.setDefaultWalletId(integer(e, "default_wallet_id"));
        methods.setLastPaymentMethod(text(e, "last_payment_method"));
        return methods;
    }

    static PromoCode promo(Element e) {
        PromoCode promo = new PromoCode();
        promo.setCode(text(e, "code"));
        promo.setTitle(text(e, "title"));
        promo.setDescription(text(e, "description"));
        promo.setMessage(text(e, "message"));
        promo.setType(text(e, "type"));
        promo.setVoucherCode(text(e, "voucher_code"));
        promo.setDiscountAmount(number(e, "discount_amount"));
        // Read through number, so a missing value gives 0; the percentage is narrowed to float and
        // the coupon line id is truncated to long.
        promo.setDiscountPercentage((float) number(e, "discount_percentage"));
        promo.setValid(bool(e, "valid"));
        promo.setCouponLineId((long) number(e, "coupon_line_id"));
        return promo;
    }

    // ---- payloads ----

    public static User parseUser(InputStream in) throws Exception {
        return user(self(root(in), "user"));
    }

    public static ArrayList<DeliverySubzone> parseLocationSuggestions(InputStream in) throws Exception {
        // The subzones container is read directly under the root element.
        return subzones(root(in));
    }

    public static OrderingSuggestions parseOrderingSuggestions(InputStream in) throws Exception {
        Element e = root(in);
        OrderingSuggestions s = new OrderingSuggestions();
        s.setHasMore(bool(e, "has_more"));
        s.setSearchId(text(e, "search_id"));
        s.setMessage(text(e, "message"));
        s.setModeOption(integer(e, "mode_option"));
        s.setDefaultMode(text(e, "default_mode"));
        s.setSubzone(subzone(child(e, "subzone")));
        // Restaurant groups and cuisines are appended to lists the suggestions object already
        // holds.
        for (Element g : list(e, "restaurant_groups", "group")) {
            RestaurantGroup group = new RestaurantGroup();
            group.setTitle(text(g, "title"));
            for (Element r : list(g, "restaurants", "restaurant")) {
                group.getRestaurants().add(restaurant(r));
            }
            s.getRestaurantGroups().add(group);
        }
        for (Element c : list(e, "cuisines", "cuisine")) {
            CuisineItem cuisine = new CuisineItem();
            cuisine.setId(integer(c, "id"));
            cuisine.setName(text(c, "name"));
            cuisine.setImageUrl(text(c, "image_url"));
            s.getCuisines().add(cuisine);
        }
        // Categories and collections are set only when their containers exist, so an absent
        // container keeps the model's default rather than an empty list.
        if (child(e, "categories") != null) {
            ArrayList<Cuisine> categories = new ArrayList<Cuisine>();
            for (Element c : list(e, "categories", "category")) {
                Cuisine category = new Cuisine();
                category.setId(integer(c, "id"));
                category.setName(text(c, "name"));
                categories.add(category);
            }
            s.setCategories(categories);
        }
        // Each filter list may be set to null when its container is absent (see filters).
        s.setFilterOptions(filters(e, "filter_options"));
        s.setSortOptions(filters(e, "sort_options"));
        s.setQuickFilters(filters(e, "quick_filters"));
        if (child(e, "collections") != null) {
            ArrayList<ZBanner> collections = new ArrayList<ZBanner>();
            for (Element b : list(e, "collections", "banner")) {
                collections.add(banner(b));
            }
            s.setCollections(collections);
        }
        Element banner = child(e, "banner");
        if (banner != null) {
            // Only the banner's id and title are read.
            SuggestionBanner b = new SuggestionBanner();
            b.setId(integer(banner, "id"));
            b.setTitle(text(banner, "title"));
            s.setBanner(b);
        }
        return s;
    }

    public static DeliveryInfo parseDeliveryInfo(InputStream in) throws Exception {
        Element e = root(in);
        DeliveryInfo info = new DeliveryInfo();
        info.setCityId(integer(e, "city_id"));
        // Restaurant and user are null when their elements are absent.
        info.setRestaurant(restaurant(child(e, "restaurant")));
        info.setUser(user(child(e, "user")));
        // Menus nest three levels: menus/menu, then categories/category, then items/item, each
        // item parsed as a full menu item.
        for (Element m : list(e, "menus", "menu")) {
            DeliveryMenu menu = new DeliveryMenu();
            menu.setId(integer(m, "id"));
            menu.setName(text(m, "name"));
            for (Element c : list(m, "categories", "category")) {
                MenuCategory category = new MenuCategory();
                category.setId(integer(c, "id"));
                category.setName(text(c, "name"));
                for (Element i : list(c, "items", "item")) {
                    category.getItems().add(menuItem(i));
                }
                menu.getCategories().add(category);
            }
            info.getMenus().add(menu);
        }
        for (Element t : list(e, "taxes", "tax")) {
            Tax tax = new Tax();
            tax.setId(integer(t, "id"));
            tax.setName(text(t, "name"));
            tax.setAmount(number(t, "amount"));
            tax.setRate(number(t, "rate"));
            tax.setType(text(t, "type"));
            info.getTaxes().add(tax);
        }
        for (Element c : list(e, "charges", "charge")) {
            Charge charge = new Charge();
            charge.setId(integer(c, "id"));
            charge.setName(text(c, "name"));
            charge.setAmount(number(c, "amount"));
            charge.setRate(number(c, "rate"));
            charge.setType(text(c, "type"));
            info.getCharges().add(charge);
        }
        // Checked first because paymentMethods would turn a missing element into an empty
        // collection; skipping it keeps the model's default.
        if (child(e, "payment_methods") != null) {
            info.setPaymentMethods(paymentMethods(child(e, "payment_methods")));
        }
        // Offers are always set, with an empty item list when no offer is sent.
        DeliveryInfo.Offers offers = new DeliveryInfo.Offers();
        for (Element o : list(e, "offers", "offer")) {
            RestaurantOffer offer = new RestaurantOffer();
            offer.setText(text(o, "text"));
            offers.getItems().add(offer);
        }
        info.setOffers(offers);
        info.setPreferredMode(text(e, "preferred_mode"));
        info.setCurrency(text(e, "currency"));
        info.setCurrencySuffix(bool(e, "currency_suffix"));
        info.setMinimumOrder(number(e, "minimum_order"));
        return info;
    }

    public static ZTab parseTabInfo(InputStream in) throws Exception {
        // Accepts either a root tab element or a wrapper holding one; null when neither matches.
        return tab(self(root(in), "tab"));
    }

    public static ArrayList<Wallet> parseWallets(InputStream in) throws Exception {
        ArrayList<Wallet> wallets = new ArrayList<Wallet>();
        for (Element w : list(root(in), "wallets", "wallet")) {
            wallets.add(wallet(w));
        }
        return wallets;
    }

    public static ActiveTabsCollection parseActiveTabs(InputStream in) throws Exception {
        ActiveTabsCollection collection = new ActiveTabsCollection();
        // Every tab entry gives a non-null tab. A missing or empty tabs container gives an empty
        // collection, which storeTabs in OrderSDK treats as "no active tabs" and uses to remove
        // every saved tab.
        for (Element t : list(root(in), "tabs", "tab")) {
            collection.getTabs().add(tab(t));
        }
        return collection;
    }

    public static ActiveTabsCollection parseOrderingTabs(InputStream in) throws Exception {
        // Ordering tabs come in the same format as active tabs.
        return parseActiveTabs(in);
    }

    public static OrderPrerequisites parseOrderPrerequisites(InputStream in) throws Exception {
        Element e = root(in);
        OrderPrerequisites p = new OrderPrerequisites();
        p.setUser(user(child(e, "user")));
        // Subzones are read from the root's own subzones container.
        p.setSubzones(subzones(e));
        PaymentMethodsCollection addresses = new PaymentMethodsCollection();
        // The address list is carried inside a PaymentMethodsCollection; the single address set
        // below comes from a separate direct address child.
        for (Element a : list(e, "addresses", "address")) {
            addresses.getAddresses().add(address(a));
        }
        p.setAddressList(addresses);
        p.setAddress(address(child(e, "address")));
        return p;
    }

    /** The status of one tab: its id, status and delivery status. */
    public static ZTab parseTabStatus(InputStream in) throws Exception {
        // Uses the same builder as parseTabInfo, so any other tab fields present are read too.
        return tab(self(root(in), "tab"));
    }

    public static ArrayList<BankItem> parseBanks(InputStream in) throws Exception {
        ArrayList<BankItem> banks = new ArrayList<BankItem>();
        for (Element b : list(root(in), "banks", "bank")) {
            banks.add(bank(b));
        }
        return banks;
    }

    public static PromoCode parseVoucherStatus(InputStream in) throws Exception {
        // When neither the root nor its child is a voucher, promo receives null and returns a
        // PromoCode with null text, zero amounts and valid false, not null.
        return promo(self(root(in), "voucher"));
    }

    public static PaymentMethodsCollection parsePaymentMethods(InputStream in) throws Exception {
        // Never null: without a payment_methods element the result is an empty collection.
        return paymentMethods(self(root(in), "payment_methods"));
    }

    public static PaymentResponse parsePaymentResponse(InputStream in) throws Exception {
        Element e = root(in);
        PaymentResponse response = new PaymentResponse();
        response.setStatus(text(e, "status"));
        response.setCode(integer(e, "code"));
        response.setMessage(text(e, "message"));
        response.setCheckoutUrl(text(e, "checkout_url"));
        response.setResponseUrl(text(e, "response_url"));
        response.setTrackId(text(e, "track_id"));
        // The tab is null when the answer has none.
        response.setTab(tab(child(e, "tab")));
        response.setTimeToDismiss(integer(e, "time_to_dismiss"));
        response.setShouldDismiss(bool(e, "should_dismiss"));
        return response;
    }

    /**
     * The priced cart: {status ("success"/"failed"), Order, Integer failure code, message}.
     */
    public static Object[] parseCart(InputStream in) throws Exception {
        Element e = root(in);
        // Positions are fixed: index 1 is null without an order element, and index 2 is an Integer
        // that is 0 when the failure code is missing.
        return new Object[]{text(e, "status"), order(child(e, "order")), integer(e, "failure_code"), text(e, "message")};
    }

    /** The address saved by the address form ({@code <response><status/><address/></response>}). */
    public static UserAddress parseSavedAddress(InputStream in) throws Exception {
        Element e = root(in);
        // The status is compared ignoring case; any other or missing status gives null, and so
        // does a success without an address element.
        return "success".equalsIgnoreCase(text(e, "status")) ? address(child(e, "address")) : null;
    }
}
