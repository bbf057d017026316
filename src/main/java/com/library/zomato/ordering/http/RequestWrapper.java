/*
 * Caches parsed server responses as Java-serialized bytes in a CacheStore keyed by URL, and
 * fetches them over HTTP when needed. fetchHttp posts to a URL and returns the body on status 200,
 * parseStream turns that body into a typed object chosen by a type string, and serialize and
 * deserialize convert between objects and cached bytes. fetchAndCache prefers a live cache entry,
 * getOrFetch prefers the network and falls back to the cache, getCached reads only the cache, and
 * storeCached writes an object. init must be called first, since every cache method uses
 * cacheStore and fetchHttp uses the stored context.
 */
package com.library.zomato.ordering.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.zomato.ordering.cache.CacheEntry;
import com.library.zomato.ordering.cache.CacheStore;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.data.DeliveryInfo;
import com.library.zomato.ordering.data.ActiveTabsCollection;
import com.library.zomato.ordering.data.CityData;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class RequestWrapper {
    /**
     * Set by init and used for the request headers in fetchHttp.
     */
    private static Context _context;
    /**
     * Shared by every method here and null until init runs; each call to init replaces it with a
     * new store on the given context.
     */
    public static CacheStore cacheStore;
    private static SharedPreferences mPrefs;
    /**
     * Throws a NullPointerException if init has not yet created cacheStore.
     */
    public static boolean isCacheReady() {
        return cacheStore.isReady();
    }
    public static void init(Context context) {
        cacheStore= new CacheStore(context);
        mPrefs= AppPreferences.getPreferences();
        _context = context;

    }

    /**
     * Writes obj with Java serialization. A null obj is written as a null reference, while an
     * object that is not Serializable raises NotSerializableException, an IOException, which is
     * rethrown.
     */
    public static byte[] serialize(Object obj) throws IOException {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream o = new ObjectOutputStream(b);
            o.writeObject(obj);
            o.close();
            return b.toByteArray();
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Reads one serialized object and casts it according to type; the cast throws
     * ClassCastException if the stored object is of another class. A type that matches no branch
     * closes the stream and returns null, while an empty type reads any object without a cast.
     */
    public static Object deserialize(byte[] s,String type) throws IOException, ClassNotFoundException {
        try {
            ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(s));
            Object obj=null;
            if (type == "user_activity") {
                obj=o.readObject();
                o.close();
            }
            else if (type == "feed") {
                obj=o.readObject();
                o.close();
            }
            else if (type == "tags") {
                obj=o.readObject();
                o.close();
            }
            else if (type == "SEARCH_LOCATION_SUGGESTIONS") {
                obj=o.readObject();
                o.close();
            }
            else if (type == "UserData") {
                obj =(User) o.readObject();
                o.close();
            }
            else if (type == "favourites" || type == "followedBy" || type == "follows" || type == "wishlist") {
                obj =(ArrayList) o.readObject();
                o.close();
            }
            else if (type == "TopRestaurants") {
                obj =(ArrayList) o.readObject();
                o.close();
            }
            else if (type == "UserActionList") {
                obj =(ArrayList) o.readObject();
                o.close();
            } else if (type == "notifications") {
                obj = (ArrayList)o.readObject();
                o.close();
            } else if (type == "SUGGESTEDUSERS") {
                obj =(ArrayList)o.readObject();
                o.close();
            } else if (type == "PROMOTIONS") {
                obj = (String)o.readObject();
                o.close();
            }
            else if (type == "RECENTLY_VIEWED_RESTAURANTS") {
                obj =(ArrayList)o.readObject();
                o.close();
            } else if (type == "REVIEW_SUGGESTIONS") {
                obj =(ArrayList)o.readObject();
                o.close();
            } else if (type == "CHECKIN_SUGGESTIONS") {
                obj =(ArrayList)o.readObject();
                o.close();
            } else if (type == "ORDERING_SUGGESTIONS") {
                obj =(OrderingSuggestions)o.readObject();
                o.close();
            }
            else if (type == "DELIVERY_INFO") {
                obj =(DeliveryInfo)o.readObject();
                o.close();
            }
            else if (type == "TAB_INFO") {
                obj =(ZTab)o.readObject();
                o.close();
            }
            else if (type == "ACTIVE_TABS_COLLECTION") {
                obj =(ActiveTabsCollection)o.readObject();
                o.close();
            } else if (type == "ORDER_PREREQUISITES") {
                obj =(OrderPrerequisites)o.readObject();
                o.close();
            } else if (type == "BANKS_LIST") {
                obj =(ArrayList)o.readObject();
                o.close();
            } else if(type == "LOYALTY_RESTAURANTS"){
                obj = o.readObject();
                o.close();
            } else if(type == "FILTER_CATEGORY") {
                obj = (HashMap)o.readObject();
                o.close();
            } else  if (type.equals("")) {

                obj = o.readObject();
                o.close();
            } else {
                o.close();
            }

            return obj;
        } catch (Throwable ex) {
            throw ex;
        }
    }
    /**
     * Picks a parser by type and returns its result. In branches that first assign an empty
     * default, a parser exception leaves that default in place, so DELIVERY_INFO returns an empty
     * DeliveryInfo on failure while UserData returns null. Any type not listed returns null.
     */
    public static Object parseStream(InputStream inStream, String type){
        Object object=null;
        if(type=="UserData"){
            try {
                object = ResponseParser.parseUser(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "SEARCH_LOCATION_SUGGESTIONS"){
            try {
                object = ResponseParser.parseLocationSuggestions(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "ORDERING_SUGGESTIONS"){
            object = new OrderingSuggestions();
            try {
                object = ResponseParser.parseOrderingSuggestions(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "DELIVERY_INFO"){
            object = new DeliveryInfo();
            try {
                object = ResponseParser.parseDeliveryInfo(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "TAB_INFO"){
            object = new ZTab();
            try {
                object = ResponseParser.parseTabInfo(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "zwallets"){
            try {
                object = ResponseParser.parseWallets(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "ACTIVE_TABS_COLLECTION"){
            object = new ActiveTabsCollection();
            try {
                object = ResponseParser.parseActiveTabs(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "TABS_COLLECTION_ORDERING"){
            object = new ActiveTabsCollection();
            try {
                object = ResponseParser.parseOrderingTabs(inStream);

            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "ORDER_PREREQUISITES"){
            object = new OrderPrerequisites();
            try {
                object = ResponseParser.parseOrderPrerequisites(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "ordering_tab_status"){
            try {
                object = ResponseParser.parseTabStatus(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        else if(type == "BANKS_LIST") {
            object = new ArrayList<>();
            try {
                object = ResponseParser.parseBanks(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == "is_voucher_valid") {
            try {
                object = ResponseParser.parseVoucherStatus(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == "GET_PAYMENT_METHODS") {
            try {
                object = ResponseParser.parsePaymentMethods(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == "FILTER_CATEGORY"){
            object = new HashMap<>();
            try {
                // Categories and city data go through JsonParser; every other branch uses
                // ResponseParser.
                object = JsonParser.parseCategories(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
        else if(type == "SEARCH_DOMINOS_LOCATION_SUGGESTIONS"){
            object = new CityData();
            try {
                object = JsonParser.parseCity(inStream);
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }
        return object;
    }

    /**
     * Joins the lines with their line breaks removed, so "a\nb" becomes "ab". Returns "" for null
     * input, for an exception or when memory runs out.
     */
    public static String readText(InputStream in) {
        BufferedReader reader = null;
        if (in != null)
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        return "";
    }
    /**
     * Sends a POST with headers but no body. Returns the response content only for status 200; any
     * other status is logged and gives null, as an exception does.
     */
    public static InputStream fetchHttp(String url){
        try {
            OrderUtils.log("url : RequestWrapper",url + ".");
            HttpPost hp = new HttpPost(url);
            OrderUtils.addHeaders(hp, _context);
            // Times the round trip for the log only.
            long t1 = System.currentTimeMillis();
            HttpResponse hr1 = HttpClientProvider.executePost(hp);
            long time = System.currentTimeMillis() - t1;
            OrderUtils.logTime("fetchhttp(); Response Time: ", time);
            int statusCode = hr1.getStatusLine().getStatusCode();
            if(statusCode == 200)
                return OrderUtils.getContent(hr1);
            else
                OrderUtils.log("fetchhttp(); Response Code: ", statusCode + "-------" + url);
            }
            catch (Exception e) {
                OrderUtils.log( "Error fetching http url" ,e.toString());
                e.printStackTrace();
            }
            return null;
    }
    /**
     * Cache first. On a miss, or when the entry has expired, it fetches, parses and stores. On a
     * hit it returns the stored object.
     */
    public static Object fetchAndCache(String url,String type, int maxAge) {
        byte[] ans = null;
        Object obj=null;
        // getEntry gives null on a miss, and the check below also treats an expired entry as a
        // miss; an entry whose expiry is -1 is never expired by these checks.
        CacheEntry queryEntry = cacheStore.getEntry(url);
        // An entry past its expiry is dropped, so it is fetched again below.
        if (queryEntry != null && queryEntry.getExpiry() != -1 && System.currentTimeMillis() >= queryEntry.getTimestamp() + queryEntry.getExpiry() * 1000L) {
            cacheStore.removeEntry(url);
            queryEntry = null;
        }
        try{
            if(queryEntry == null) {
                OrderUtils.log("RequestWrapper","Query Null");
                InputStream inStream = fetchHttp(url);

                    // A null stream from a failed fetch skips parsing and caching, so null is
                    // returned at the end.
                    if(inStream != null){
                        long startTime = System.currentTimeMillis();
                        obj=parseStream(inStream, type);
                        try {
                            ans = serialize(obj);
                            // The entry is stamped with the time at which parsing began.
                            CacheEntry entry = new CacheEntry(url,type, maxAge, startTime, -1, ans);

                            cacheStore.insertEntry(entry);

                            // A null parse result is inserted and then removed at once, so a
                            // failed parse is not left in the cache.
                            if(obj==null){
                                OrderUtils.log("RequestWrapper","Parsed Obj null");
                                cacheStore.removeEntry(url);
                            }
                            return obj;
                        } catch (IOException e) {
                            // After a serialization failure or low memory, the parsed object is
                            // still returned, uncached, by the final return.
                            OrderUtils.log("Error","Serialization Error");

                        } catch (OutOfMemoryError e) {

                        }
                }
            }
            else{
                OrderUtils.log("RequestWrapper","Query Not Null");
                // Hit path: the stored bytes are turned back into an object of the requested type.
                ans = queryEntry.getData();
                try {
                    obj=deserialize(ans,type);

                    // getExpiry() is scaled by 1000 against a millisecond timestamp. With
                    // timestamp 1,000,000 and expiry 60, the entry counts as current until
                    // 1,060,000. Only a null object inside that window is evicted; an expired
                    // entry was already dropped above.
                    if(queryEntry.getExpiry()!=-1){
                        if( System.currentTimeMillis() < ( queryEntry.getTimestamp() + queryEntry.getExpiry()*1000 ) ) {

                            if(obj==null){
                                cacheStore.removeEntry(url);


                            }
                        }
                    }
                    // A cache hit returns here without touching the network.
                    return obj;
                } catch (IOException e) {
                    // Unreadable cached bytes lead to a fresh fetch and parse, written back with
                    // insertEntry; a serialization failure or low memory at this point returns
                    // null.
                    OrderUtils.log("Error","Deserialization Error IO 2");
                    e.printStackTrace();
                    InputStream inStream = fetchHttp(url);
                    long startTime = System.currentTimeMillis();
                    obj=parseStream(inStream,type);
                    try {
                        ans = serialize(obj);
                        CacheEntry entry = new CacheEntry(url,type, maxAge, startTime, -1, ans);
                        cacheStore.insertEntry(entry);
                        return obj;
                    } catch (IOException e2) {
                        OrderUtils.log("Error","Serialization Error");
                        return null;
                    } catch (OutOfMemoryError e3) {
                        return null;
                    }

                } catch (ClassNotFoundException e) {

                } catch (Exception e) {

                    // Other failures, including a cast that does not fit the type, are printed,
                    // and obj, which may still be null, is returned at the end; a
                    // ClassNotFoundException is handled the same way, only without printing.
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return obj;
    }
    /**
     * Reads only the cache, never the network, and returns null when the URL is absent or its
     * bytes cannot be deserialized.
     */
    public static Object getCached(String url,String type, int maxAge) {
        byte[] ans=null;
        Object obj=null;
        CacheEntry queryEntry = cacheStore.getEntry(url);
        if (queryEntry != null) {
            ans = queryEntry.getData();
            try {
                obj=deserialize(ans,type);

                if(queryEntry.getExpiry()!=-1){
                    // The millisecond timestamp is compared with the expiry in seconds scaled to
                    // milliseconds. Timestamp 1,000,000 with expiry 60 is evicted from 1,060,000
                    // on. The stale object is still returned this one time.
                    if( System.currentTimeMillis() >= ( queryEntry.getTimestamp() + queryEntry.getExpiry() * 1000L ) ) {
                        cacheStore.removeEntry(url);
                    }
                }
                return obj;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        return obj;
    }

    /**
     * Stores obj under url, replacing an existing entry with updateEntry or adding a new one with
     * insertEntry. A serialization failure, including a non-serializable object or low memory, is
     * logged or ignored and leaves the cache unchanged.
     */
    public static void storeCached(String url,Object obj,String type, int maxAge) {
        byte[] ans=null;

        CacheEntry queryEntry = cacheStore.getEntry(url);
        if (queryEntry != null) {
            try {
                ans = serialize(obj);
                // The entry is stamped with the write time, so overwriting it restarts its age
                // from now.
                long startTime = System.currentTimeMillis();
                CacheEntry entry = new CacheEntry(url,type, maxAge, startTime, -1, ans);
                cacheStore.updateEntry(entry);
            } catch (Exception e) {
                OrderUtils.log("Error","Serialization Error");
            } catch (OutOfMemoryError e) {
            }
        } else {
            try {
                ans = serialize(obj);
                long startTime = System.currentTimeMillis();
                CacheEntry entry = new CacheEntry(url,type, maxAge, startTime, -1, ans);
                cacheStore.insertEntry(entry);
            } catch (Exception e) {
                OrderUtils.log("Error","Serialization Error");
            } catch (OutOfMemoryError e) {
            }


        }
    }

    /**
     * Fetches and parses from the network on every call without reading or writing the cache, so
     * the result depends only on fetchHttp and parseStream.
     */
    public static Object peekCached(String url,String type, int maxAge) {
        Object obj=null;

        InputStream inStream = fetchHttp(url);
        obj = parseStream(inStream, type);
        return obj;
    }

    /**
     * Network first: a non-null parse result is stored with storeCached. A null result falls back
     * to fetchAndCache, which returns a live cached entry if there is one and otherwise fetches
     * again. A parse failure for a type with a default, such as DELIVERY_INFO, gives an empty
     * object that is not null and is stored like a real result.
     */
    public static Object getOrFetch(String url,String type, int maxAge) {
        Object obj=null;
            InputStream inStream = fetchHttp(url);
            obj = parseStream(inStream, type);
            if(obj!=null){
                storeCached(url,obj,type,maxAge);
            }
            else{
                obj=fetchAndCache(url,type,maxAge);
            }

        return obj;
    }


}
