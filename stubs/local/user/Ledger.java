// Stand-in servers: the backend's record of each account's bookings (cabs, tables, orders), shown as transactions.
package local.user;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bookings made through the stand-in servers, per caller token, newest first. Category numbers
 * are the app's: 1 table booking, 2 Ola, 3 Uber, 4 Jugnoo, 5 Careem, 0 food order.
 */
public final class Ledger {

    static final class Entry {
        final String token;
        final int category;
        final long time = System.currentTimeMillis();
        final Map<String, Object> data;

        Entry(String token, int category, Map<String, Object> data) {
            this.token = token;
            this.category = category;
            this.data = data;
        }
    }

    /**
     * Bookings live only in this in-memory list, so a restart empties every account's history; the
     * real backend keeps bookings across restarts.
     */
    private final List<Entry> entries = new ArrayList<>();

    public void add(String token, int category, Map<String, Object> data) {
        entries.add(0, new Entry(token, category, data));
    }

    /** Sets a field of the caller's booking with that id (status changes, cancellation). */
    public void update(String token, String bookingId, String key, Object value) {
        for (Entry e : entries) {
            if (e.token.equals(token) && (bookingId.equals(String.valueOf(e.data.get("bookingId")))
                    || bookingId.equals(String.valueOf(e.data.get("booking_id"))))) {
                e.data.put(key, value);
            }
        }
    }

    List<Entry> of(String token) {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries) {
            if (e.token.equals(token)) {
                out.add(e);
            }
        }
        return out;
    }
}
