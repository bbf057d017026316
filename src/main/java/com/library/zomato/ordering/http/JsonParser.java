package com.library.zomato.ordering.http;

import android.content.SharedPreferences;

import com.library.zomato.ordering.data.CategoryData;
import com.library.zomato.ordering.data.CityData;
import com.library.zomato.ordering.data.FilterParam;
import com.library.zomato.ordering.data.LocalityData;
import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.xml.XmlParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses the ordering server's JSON answers (search filters, partner-chain localities, stores and
 * coupons).
 */
public class JsonParser {

    static JSONObject read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(out.toString("UTF-8"));
    }

    /**
     * Filter groups by key ("sort", "cuisines", "delivery_time", "min_order", "cft", "other"):
     * {"sort": {"title": "...", "params": [{"key", "value", "name", "icon", "selected"}]}, ...}.
     */
    public static HashMap<String, CategoryData> parseCategories(InputStream in) throws Exception {
        JSONObject json = read(in);
        HashMap<String, CategoryData> categories = new HashMap<String, CategoryData>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject group = json.optJSONObject(key);
            if (group == null) {
                continue;
            }
            CategoryData category = new CategoryData();
            category.setKey(key);
            category.setTitle(group.optString("title", ""));
            ArrayList<FilterParam> params = new ArrayList<FilterParam>();
            JSONArray array = group.optJSONArray("params");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                FilterParam param = new FilterParam();
                param.setKey(p.optString("key", key));
                param.setValue(p.optString("value", ""));
                param.setName(p.optString("name", ""));
                param.setIcon(p.optString("icon", ""));
                param.setSelected(p.optBoolean("selected", false));
                params.add(param);
            }
            category.setFilterParams(params);
            categories.put(key, category);
        }
        return categories;
    }

    static LocalityData locality(JSONObject o) {
        LocalityData locality = new LocalityData();
        locality.setId(o.optInt("id"));
        locality.setName(o.optString("name", ""));
        return locality;
    }

    /**
     * {"city": "...", "localities": [{"id", "name", "sub_localities": [{"id", "name"}]}]}.
     */
    public static CityData parseCity(InputStream in) throws Exception {
        JSONObject json = read(in);
        CityData city = new CityData();
        city.setCity(json.optString("city", ""));
        JSONArray localities = json.optJSONArray("localities");
        for (int i = 0; localities != null && i < localities.length(); i++) {
            JSONObject o = localities.getJSONObject(i);
            LocalityData locality = locality(o);
            city.getLocalities().add(locality);
            ArrayList<LocalityData> subLocalities = new ArrayList<LocalityData>();
            JSONArray subs = o.optJSONArray("sub_localities");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                subLocalities.add(locality(subs.getJSONObject(j)));
            }
            city.localityMap.put(locality.getId(), subLocalities);
        }
        return city;
    }

    static PromoCode promo(JSONObject json) {
        PromoCode promo = new PromoCode();
        promo.setCode(json.optString("code", ""));
        promo.setTitle(json.optString("title", ""));
        promo.setDescription(json.optString("description", ""));
        promo.setMessage(json.optString("message", ""));
        promo.setType(json.optString("type", ""));
        promo.setVoucherCode(json.optString("voucher_code", ""));
        promo.setDiscountAmount(json.optDouble("discount_amount", 0));
        promo.setDiscountPercentage((float) json.optDouble("discount_percentage", 0));
        promo.setValid(json.optBoolean("valid", false));
        promo.setCouponLineId(json.optLong("coupon_line_id", 0));
        return promo;
    }

    public static PromoCode parsePromoCode(InputStream in) throws Exception {
        return promo(read(in));
    }

    /** True when the answer's status is "success". */
    public static boolean parseStatus(InputStream in) throws Exception {
        return "success".equalsIgnoreCase(read(in).optString("status", ""));
    }

    /**
     * The store of a partner-chain address: {"status", "message", "res_id", "auth_key",
     * "address": {...}}. Gives {Integer resId, UserAddress (null when refused), String error} and
     * keeps the auth_key in prefs.
     */
    public static Object[] parseLogin(XmlParser parser, SharedPreferences prefs) throws Exception {
        JSONObject json = new JSONObject(parser.getContent());
        Object[] result = new Object[]{json.optInt("res_id", 0), null, null};
        if ("success".equalsIgnoreCase(json.optString("status", "")) && json.optJSONObject("address") != null) {
            JSONObject a = json.getJSONObject("address");
            UserAddress address = new UserAddress();
            address.setId(a.optInt("id"));
            address.setDeliverySubzoneId(a.optInt("delivery_subzone_id"));
            address.setAlias(a.optString("alias", ""));
            address.setAddressText(a.optString("address_text", ""));
            address.setDeliverySubzoneName(a.optString("delivery_subzone_name", ""));
            address.setPincode(a.optString("pincode", ""));
            address.setSpecialInstructions(a.optString("special_instructions", ""));
            address.setRestaurantDelivers(true);
            result[1] = address;
            if (prefs != null && json.optString("auth_key", "").length() > 0) {
                prefs.edit().putString("auth_key", json.getString("auth_key")).commit();
            }
        } else {
            result[2] = json.optString("message", null);
        }
        return result;
    }
}
