// Stand-in servers: the ordering library's server data (city, delivery areas, restaurants, menus, banks, wallets).
package local.ordering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in ordering server serves: one city with its delivery areas (subzones),
 * restaurants that deliver to some of them, their menus, and the banks and wallet types of the
 * payment page. Distances are computed from coordinates.
 */
public final class Catalog {

    static final int CITY_ID = 1;
    static final String CITY = "Dubai";
    static final String CURRENCY = "AED";

    static final class Subzone {
        final int id;
        final String name;
        final double lat;
        final double lon;

        Subzone(int id, String name, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final class Option {
        final int id;
        final String name;
        final double price;
        final boolean isDefault;

        Option(int id, String name, double price, boolean isDefault) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.isDefault = isDefault;
        }
    }

    static final class Group {
        final int id;
        final String name;
        final int min;
        final int max;
        final List<Option> options;

        Group(int id, String name, int min, int max, Option... options) {
            this.id = id;
            this.name = name;
            this.min = min;
            this.max = max;
            this.options = Arrays.asList(options);
        }
    }

    static final class Item {
        final int id;
        final String name;
        final String description;
        final double price;
        final String vegTypes;
        final List<Group> groups;

        Item(int id, String name, String description, double price, String vegTypes, Group... groups) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.price = price;
            this.vegTypes = vegTypes;
            this.groups = Arrays.asList(groups);
        }

        double maxPrice() {
            double max = price;
            for (Group g : groups) {
                double top = 0;
                for (Option o : g.options) {
                    top = Math.max(top, o.price);
                }
                max += top * Math.max(1, g.max);
            }
            return max;
        }
    }

    static final class Category {
        final int id;
        final String name;
        final List<Item> items;

        Category(int id, String name, Item... items) {
            this.id = id;
            this.name = name;
            this.items = Arrays.asList(items);
        }
    }

    static final class Restaurant {
        final int id;
        final String name;
        final String cuisines;
        final int cuisineId;
        final double lat;
        final double lon;
        final String address;
        final String phone;
        final double rating;
        final double costForOne;
        final double minOrder;
        final double deliveryTime;
        final double pickupTime;
        final boolean deliveringNow;
        final boolean partnerChain;
        final List<Integer> subzones;
        final List<Category> menu;

        Restaurant(int id, String name, String cuisines, int cuisineId, double lat, double lon, String address, String phone, double rating,
                   double costForOne, double minOrder, double deliveryTime, double pickupTime, boolean deliveringNow, boolean partnerChain,
                   List<Integer> subzones, Category... menu) {
            this.id = id;
            this.name = name;
            this.cuisines = cuisines;
            this.cuisineId = cuisineId;
            this.lat = lat;
            this.lon = lon;
            this.address = address;
            this.phone = phone;
            this.rating = rating;
            this.costForOne = costForOne;
            this.minOrder = minOrder;
            this.deliveryTime = deliveryTime;
            this.pickupTime = pickupTime;
            this.deliveringNow = deliveringNow;
            this.partnerChain = partnerChain;
            this.subzones = subzones;
            this.menu = Arrays.asList(menu);
        }

        Item item(int itemId) {
            for (Category c : menu) {
                for (Item i : c.items) {
                    if (i.id == itemId) {
                        return i;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Five fixed delivery areas stand in for a real area list; nearest, search and every address
     * check match only against these ids.
     */
    static final List<Subzone> SUBZONES = Arrays.asList(
            new Subzone(101, "Downtown Dubai", 25.1972, 55.2744),
            new Subzone(102, "Business Bay", 25.1850, 55.2650),
            new Subzone(103, "Dubai Marina", 25.0805, 55.1403),
            new Subzone(104, "Deira", 25.2711, 55.3075),
            new Subzone(105, "Jumeirah", 25.2048, 55.2400));

    static final Map<Integer, String> CUISINES = new LinkedHashMap<Integer, String>();

    static {
        CUISINES.put(1, "Pizza");
        CUISINES.put(2, "Burger");
        CUISINES.put(3, "Indian");
        CUISINES.put(4, "Arabic");
        CUISINES.put(5, "Sushi");
    }

    static final List<Restaurant> RESTAURANTS = new ArrayList<Restaurant>();

    static {
        Group size = new Group(1, "Size", 1, 1, new Option(11, "Regular", 0, true), new Option(12, "Large", 12, false));
        Group toppings = new Group(2, "Extra toppings", 0, 2, new Option(21, "Olives", 3, false), new Option(22, "Jalapenos", 3, false),
                new Option(23, "Extra cheese", 5, false));
        RESTAURANTS.add(new Restaurant(1, "Slice House", "Pizza, Italian", 1, 25.1960, 55.2750, "Boulevard 12, Downtown Dubai", "+97140000001",
                4.3, 40, 30, 35, 15, true, false, Arrays.asList(101, 102, 105),
                new Category(10, "Pizzas",
                        new Item(1001, "Margherita", "Tomato, mozzarella, basil", 35, "1", size, toppings),
                        new Item(1002, "Pepperoni", "Beef pepperoni, mozzarella", 42, "2", size)),
                new Category(11, "Sides",
                        new Item(1003, "Garlic bread", "Four pieces", 12, "1"),
                        new Item(1004, "Chicken wings", "Six pieces, spicy", 24, "2"))));
        RESTAURANTS.add(new Restaurant(2, "Grill Stack", "Burger, American", 2, 25.1860, 55.2660, "Bay Avenue 3, Business Bay", "+97140000002",
                4.0, 45, 25, 30, 10, true, false, Arrays.asList(101, 102),
                new Category(20, "Burgers",
                        new Item(2001, "Classic burger", "Beef patty, cheddar", 38, "2"),
                        new Item(2002, "Veggie burger", "Bean patty", 32, "1")),
                new Category(21, "Drinks",
                        new Item(2003, "Lemonade", "Fresh", 14, "1"))));
        RESTAURANTS.add(new Restaurant(3, "Spice Route", "Indian, Biryani", 3, 25.2700, 55.3080, "Al Rigga Road 8, Deira", "+97140000003",
                4.5, 35, 40, 45, 20, true, false, Arrays.asList(104, 101),
                new Category(30, "Mains",
                        new Item(3001, "Chicken biryani", "Basmati rice, chicken", 36, "2"),
                        new Item(3002, "Paneer tikka", "Cottage cheese, spices", 30, "1"))));
        RESTAURANTS.add(new Restaurant(4, "Marina Sushi", "Sushi, Japanese", 5, 25.0810, 55.1410, "Marina Walk 5, Dubai Marina", "+97140000004",
                4.6, 80, 60, 40, 15, true, false, Arrays.asList(103),
                new Category(40, "Rolls",
                        new Item(4001, "Salmon roll", "Eight pieces", 48, "2"),
                        new Item(4002, "Avocado roll", "Eight pieces", 36, "1"))));
        RESTAURANTS.add(new Restaurant(5, "Shawarma Corner", "Arabic, Shawarma", 4, 25.2050, 55.2410, "Jumeirah Street 40, Jumeirah", "NA",
                3.9, 20, 15, 25, 10, false, false, Arrays.asList(105, 101),
                new Category(50, "Shawarma",
                        new Item(5001, "Chicken shawarma", "Garlic sauce", 15, "2"))));
        RESTAURANTS.add(new Restaurant(6, "Pizza Express Chain", "Pizza", 1, 25.1990, 55.2790, "Chain store, Downtown Dubai", "+97140000006",
                4.1, 30, 20, 30, 0, true, true, Arrays.asList(101, 102, 104),
                new Category(60, "Pizzas",
                        new Item(6001, "Chain margherita", "Hand tossed", 29, "1"),
                        new Item(6002, "Chain chicken ranch", "Hand tossed", 39, "2"))));
    }

    /**
     * The restaurants as the restaurants stand-in lists them (Dubai, city 51): id, name, city, locality, lat, lng,
     * cuisines, cost for two, rating, votes, delivery, table booking.
     */
    public static List<String[]> listings() {
        List<String[]> out = new ArrayList<String[]>();
        for (Restaurant r : RESTAURANTS) {
            // Votes and cost for two are derived here, not stored: votes are rating times 300
            // rounded (4.3 gives 1290) and cost for two is twice cost for one (40 gives 80), while
            // table booking is always 0.
            out.add(new String[]{String.valueOf(r.id), r.name, "51", r.address.substring(r.address.indexOf(", ") + 2),
                    String.valueOf(r.lat), String.valueOf(r.lon), r.cuisines, String.valueOf(Math.round(r.costForOne * 2)),
                    String.valueOf(r.rating), String.valueOf(Math.round(r.rating * 300)), r.deliveringNow ? "1" : "0", "0"});
        }
        return out;
    }

    static Restaurant restaurant(int id) {
        for (Restaurant r : RESTAURANTS) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    static Subzone subzone(int id) {
        for (Subzone s : SUBZONES) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Distance in km between two coordinates (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The delivery area nearest to the point, or null when none lies within 15 km. */
    static Subzone nearest(double lat, double lon) {
        Subzone best = null;
        double bestDistance = 15;
        for (Subzone s : SUBZONES) {
            double d = distance(lat, lon, s.lat, s.lon);
            if (d < bestDistance) {
                best = s;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Partner-chain localities by id, each with its sub-localities. */
    static final Map<Integer, String> CHAIN_LOCALITIES = new LinkedHashMap<Integer, String>();
    static final Map<Integer, List<String>> CHAIN_SUB_LOCALITIES = new LinkedHashMap<Integer, List<String>>();

    static {
        CHAIN_LOCALITIES.put(701, "Downtown");
        CHAIN_LOCALITIES.put(702, "Business Bay");
        CHAIN_LOCALITIES.put(703, "Deira");
        CHAIN_SUB_LOCALITIES.put(701, Arrays.asList("Boulevard", "Old Town"));
        CHAIN_SUB_LOCALITIES.put(702, Arrays.asList("Bay Square"));
        CHAIN_SUB_LOCALITIES.put(703, new ArrayList<String>());
    }

    /**
     * Four fixed banks, each row id, name, status and popular flag as the payment XML emits them,
     * and two wallet types stand in for a real payment page's lists.
     */
    static final String[][] BANKS = {{"201", "First Bank", "1", "1"}, {"202", "City Bank", "1", "1"}, {"203", "Harbour Bank", "0", "1"},
            {"204", "Desert Bank", "1", "0"}};
    static final String[][] WALLET_TYPES = {{"paywallet", "PayWallet"}, {"cashpocket", "CashPocket"}};
}
