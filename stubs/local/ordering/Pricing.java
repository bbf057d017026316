// Stand-in servers: cart pricing and vouchers of the ordering library's stand-in server.
package local.ordering;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Prices an order from the menu: each dish costs its price plus its chosen options (named in the
 * choice text); taxes and charges are amount + rate% of the subtotal (the delivery charge only
 * for delivery); a voucher is taken off the total.
 */
final class Pricing {

    static final class Extra {
        final int id;
        final String name;
        final double amount;
        final double rate;
        final String type;
        double cost;

        Extra(int id, String name, double amount, double rate, String type) {
            this.id = id;
            this.name = name;
            this.amount = amount;
            this.rate = rate;
            this.type = type;
        }
    }

    /** A dish as the order JSON gives it. */
    static final class Dish {
        int itemId;
        String name;
        int quantity;
        double unitCost;
        String choiceText;
        String tagIds;
    }

    static final class Cart {
        final List<Dish> dishes = new ArrayList<Dish>();
        final List<Extra> taxes = new ArrayList<Extra>();
        final List<Extra> charges = new ArrayList<Extra>();
        double subtotal;
        double discount;
        String discountName;
        double total;
        String unknownItem;
        String priceChanged;
    }

    static final class Voucher {
        String code = "";
        String title = "";
        String description = "";
        String message = "";
        String type = "";
        double discount;
        double percentage;
        boolean valid;
    }

    static List<Extra> taxes() {
        List<Extra> taxes = new ArrayList<Extra>();
        taxes.add(new Extra(1, "VAT", 0, 5, "tax"));
        return taxes;
    }

    static List<Extra> charges(Catalog.Restaurant r) {
        List<Extra> charges = new ArrayList<Extra>();
        charges.add(new Extra(2, "Delivery charge", r.partnerChain ? 0 : 7, 0, "extra"));
        charges.add(new Extra(3, "Packaging", 2, 0, "packaging"));
        return charges;
    }

    /** The dishes of the order JSON {"dishes": [{"item_id", "quantity", "unit_cost", "choice_text", ...}]}. */
    static List<Dish> dishes(String orderJson) {
        List<Dish> dishes = new ArrayList<Dish>();
        if (orderJson == null || orderJson.trim().isEmpty()) {
            return dishes;
        }
        JsonElement parsed = JsonParser.parseString(orderJson);
        JsonArray array = parsed.isJsonObject() && parsed.getAsJsonObject().has("dishes") ? parsed.getAsJsonObject().getAsJsonArray("dishes") : new JsonArray();
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            Dish d = new Dish();
            d.itemId = o.has("item_id") ? o.get("item_id").getAsInt() : 0;
            d.name = o.has("item_name") && !o.get("item_name").isJsonNull() ? o.get("item_name").getAsString() : "";
            d.quantity = o.has("quantity") ? o.get("quantity").getAsInt() : 1;
            d.unitCost = o.has("unit_cost") ? o.get("unit_cost").getAsDouble() : 0;
            d.choiceText = o.has("choice_text") && !o.get("choice_text").isJsonNull() ? o.get("choice_text").getAsString() : "";
            d.tagIds = o.has("tag_ids") && !o.get("tag_ids").isJsonNull() ? o.get("tag_ids").getAsString() : "";
            if (d.quantity > 0) {
                dishes.add(d);
            }
        }
        return dishes;
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The price of one dish with the options named in its choice text. */
    static double unitPrice(Catalog.Item item, String choiceText) {
        double price = item.price;
        if (choiceText != null && !choiceText.isEmpty()) {
            for (String choice : choiceText.split(",")) {
                for (Catalog.Group g : item.groups) {
                    for (Catalog.Option o : g.options) {
                        if (o.name.equalsIgnoreCase(choice.trim())) {
                            price += o.price;
                        }
                    }
                }
            }
        }
        return price;
    }

    static Cart price(Catalog.Restaurant r, List<Dish> dishes, boolean pickup, Voucher voucher) {
        Cart cart = new Cart();
        for (Dish d : dishes) {
            Catalog.Item item = r.item(d.itemId);
            if (item == null) {
                cart.unknownItem = d.name.isEmpty() ? "An item" : d.name;
                continue;
            }
            Dish priced = new Dish();
            priced.itemId = item.id;
            priced.name = item.name;
            priced.quantity = d.quantity;
            priced.choiceText = d.choiceText;
            priced.tagIds = item.vegTypes;
            priced.unitCost = unitPrice(item, d.choiceText);
            if (d.unitCost > 0 && Math.abs(d.unitCost - priced.unitCost) > 0.005) {
                cart.priceChanged = item.name;
            }
            cart.dishes.add(priced);
            cart.subtotal += priced.unitCost * priced.quantity;
        }
        cart.subtotal = round(cart.subtotal);
        double total = cart.subtotal;
        for (Extra t : taxes()) {
            t.cost = round(t.amount + cart.subtotal * t.rate / 100.0);
            cart.taxes.add(t);
            total += t.cost;
        }
        for (Extra c : charges(r)) {
            if (pickup && "extra".equals(c.type)) {
                continue;
            }
            c.cost = round(c.amount + cart.subtotal * c.rate / 100.0);
            cart.charges.add(c);
            total += c.cost;
        }
        if (voucher != null && voucher.valid) {
            cart.discount = voucher.discount;
            cart.discountName = voucher.code;
            total -= voucher.discount;
        }
        cart.total = round(Math.max(0, total));
        return cart;
    }

    /**
     * The stand-in's vouchers: FIRST50 = 50% off up to 75 on a subtotal of at least 50, not with
     * cash on delivery; FLAT20 = 20 off on a subtotal of at least 100; anything else is invalid.
     */
    static Voucher validate(String code, double subtotal, String paymentMethod) {
        Voucher v = new Voucher();
        v.code = code == null ? "" : code.trim().toUpperCase(Locale.US);
        if (v.code.equals("FIRST50")) {
            v.type = "percentage";
            v.percentage = 50;
            v.title = "50% off";
            v.description = "50% off up to AED 75 on your order";
            if ("cash".equalsIgnoreCase(paymentMethod)) {
                v.message = "This code cannot be used with cash on delivery";
            } else if (subtotal < 50) {
                v.message = "Add items worth AED " + (int) Math.ceil(50 - subtotal) + " more to use this code";
            } else {
                v.valid = true;
                v.discount = round(Math.min(75, subtotal * 0.5));
                v.message = "Promo code applied";
            }
        } else if (v.code.equals("FLAT20")) {
            v.type = "amount";
            v.title = "AED 20 off";
            v.description = "AED 20 off on orders above AED 100";
            if (subtotal < 100) {
                v.message = "Add items worth AED " + (int) Math.ceil(100 - subtotal) + " more to use this code";
            } else {
                v.valid = true;
                v.discount = 20;
                v.message = "Promo code applied";
            }
        } else {
            v.message = "Invalid promo code";
        }
        return v;
    }

    static Xml voucherXml(Xml x, Voucher v) {
        return x.open("voucher").el("code", v.code).el("voucher_code", v.code).el("title", v.title).el("description", v.description)
                .el("message", v.message).el("type", v.type).el("discount_amount", v.discount).el("discount_percentage", v.percentage)
                .el("valid", v.valid).close("voucher");
    }

    static Xml line(Xml x, String name, double cost) {
        return x.open("item").el("item_name", name).el("name", name).el("total_cost", cost)
                .el("display_cost", Catalog.CURRENCY + " " + String.format(Locale.US, "%.2f", cost)).close("item");
    }

    static Xml orderXml(Xml x, Cart cart) {
        x.open("order").open("dishes");
        for (Dish d : cart.dishes) {
            x.open("item").el("item_id", d.itemId).el("item_name", d.name).el("quantity", d.quantity).el("unit_cost", d.unitCost)
                    .el("total_cost", round(d.unitCost * d.quantity)).el("choice_text", d.choiceText).el("tag_ids", d.tagIds).close("item");
        }
        x.close("dishes").open("subtotal2");
        line(x, "Subtotal", cart.subtotal).close("subtotal2").open("taxes");
        for (Extra t : cart.taxes) {
            x.open("item").el("id", t.id).el("name", t.name).el("item_name", t.name).el("amount", t.amount).el("rate", t.rate).el("type", t.type)
                    .el("total_cost", t.cost).close("item");
        }
        x.close("taxes").open("charges");
        for (Extra c : cart.charges) {
            x.open("item").el("id", c.id).el("name", c.name).el("item_name", c.name).el("amount", c.amount).el("rate", c.rate).el("type", c.type)
                    .el("total_cost", c.cost).close("item");
        }
        x.close("charges").open("voucher_discounts");
        if (cart.discount > 0) {
            line(x, cart.discountName, cart.discount);
        }
        x.close("voucher_discounts").open("salt_discounts").close("salt_discounts").open("loyalty_discounts").close("loyalty_discounts").open("total");
        line(x, "Total", cart.total).close("total");
        return x.close("order");
    }
}
