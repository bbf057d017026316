/*
 * Collects a table reservation: a date from the next fourteen days, a time slot fetched from the
 * presenter, male and female guest counts from 1 to 6 each, and a guest name, mobile number and
 * email. onCreate builds the date list and requests slots. onSlotReceived fills the list that
 * backs the time adapter and enables the reserve button. The reserve click checks the inputs and
 * calls bookTable, whose result comes back through onConfirm or onErrorBooking. Taps in the two
 * adapters write selectedDate and selectedTime. The static position fields decide which item is
 * highlighted.
 */
package com.obrivia.app.features.food;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrivia.app.R;
import com.obrivia.app.models.dineout.DineoutDateAndTime;
import com.obrivia.app.models.dineout.bookingdonemodels.DineoutBookingReceiveData;
import com.obrivia.app.models.dineout.restaurantslot.DineoutRestaurantSlot;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class DineoutBookingActivity extends AppCompatActivity implements DineoutRequestsPresenter.DineoutPresenterToBookingConfirmed, DineoutRequestsPresenter.DineoutpresenterRestaurantSlot {

    /**
     * Fourteen consecutive days starting today, built in onCreate. The date adapter binds and
     * counts directly from this field.
     */
    private ArrayList<DineoutDateAndTime> dineoutDateAndTimeList;
    private RecyclerView recyclerViewDate;
    private DineoutRecyclerDateAdapter dateAdapter;
    private RecyclerView recyclerViewTime;
    private DineoutRecyclerTimeAdapter timeAdapter;
    private DineoutDateAndTime dineoutDateAndTime;
    /**
     * The same list instance is handed to timeAdapter, so adding slots here followed by
     * notifyDataSetChanged is how they reach the screen. Each item is later cast to String.
     */
    private List<Object> list =new ArrayList<>();
    private TextView reserveNow;

    private TextView male1;
    private TextView male2;
    private TextView male3;
    private TextView male4;
    private TextView male5;
    private TextView male6;
    private TextView female1;
    private TextView female2;
    private TextView female3;
    private TextView female4;
    private TextView female5;
    private TextView female6;
    private EditText guestName;
    private EditText guestMobileNumber;
    private EditText guestEmail;

    private DineoutRequestsPresenter presenter;
    private String restaurantId;
    private long currentTime;

    /**
     * Number of the male button currently highlighted, 1 to 6, or 0 when none is highlighted yet.
     * It tells setGreyColor which button to reset.
     */
    private int tempMale=0;
    /**
     * Holds 7 to 12 rather than 1 to 6, so its value lines up with the cases in
     * setGreyColorFemale. A value of 0 means none is highlighted.
     */
    private int tempFemale=0;
    private int tempTime=0;
    private int tempDate=0;

    /**
     * Guest counts sent with the booking. 0 means no button has been tapped; the reserve check
     * rejects a booking only when both are 0.
     */
    private int male=0;
    private int female=0;
    private int total=0;

    private String gName,gMobileNumber,gEmail;

    private String timeStamp;
    /**
     * These are static, so they outlive any one activity instance. onCreate resets them so a new
     * screen starts with the first date and the first time highlighted.
     */
    private static int lastSelectedPosition = 0;
    private static int lastSelectedPositionTime = 0;
    private ProgressBar progressBar;
    private boolean[] checkValue = new boolean[3];
    private int datePositionValue;
    private int timePositionValue;
    /**
     * Starts as the first slot once slots arrive and changes on each time tap. The reserve click
     * strips its colons in place before sending it.
     */
    private String selectedTime;
    /**
     * Defaults to today's entry in onCreate, which matches the highlight at position 0.
     */
    private String selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dineout_booking);
        // Without this reset, a selection from an earlier screen would highlight a wrong item
        // here, while selectedDate and selectedTime would still point at the first entries.
        lastSelectedPosition = 0;
        lastSelectedPositionTime = 0;

        presenter = new DineoutRequestsPresenter();
        restaurantId=getIntent().getStringExtra("rest_id");
        dineoutDateAndTimeList = new ArrayList<>();

        // The opening moment in milliseconds, sent as a decimal string with the slot request. It
        // is captured before the loop below moves currentTime forward.
        currentTime = System.currentTimeMillis();
        timeStamp = Long.toString(currentTime);

        // Adds one entry per day, stepping by 86,400,000 ms (24 hours). Opening at time t gives
        // entries for t, t+86400000, and so on up to t+13×86400000.
        for (int i = 0; i < 14; i++) {

            dineoutDateAndTimeList.add(Utility.getTableBookTime(currentTime));
            currentTime = currentTime + 86400000;
        }

        // The request is asynchronous. The spinner stays visible until onSlotReceived or onError
        // hides it. The token is sent with a "Bearer " prefix.
        presenter.gettingRestaurantSlot("Bearer " + PreferenceUtils.getCurrentUserToken(""),restaurantId,timeStamp,this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_dineout);
        progressBar.setVisibility(ProgressBar.VISIBLE);


        // A grid with one span and horizontal orientation lays the dates out as a single scrolling
        // row.
        GridLayoutManager layoutManagerDate = new GridLayoutManager(this, 1);
        layoutManagerDate.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerViewDate = (RecyclerView) findViewById(R.id.dineout_select_date_recycler);
        recyclerViewDate.setLayoutManager(layoutManagerDate);
        recyclerViewDate.setNestedScrollingEnabled(false);

        GridLayoutManager layoutManagertTime = new GridLayoutManager(this, 1);
        layoutManagertTime.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerViewTime = (RecyclerView) findViewById(R.id.dineout_select_time_recycler);
        recyclerViewTime.setLayoutManager(layoutManagertTime);
        recyclerViewTime.setNestedScrollingEnabled(false);

        dateAdapter = new DineoutRecyclerDateAdapter(dineoutDateAndTimeList);
        selectedDate = dineoutDateAndTimeList.get(0).getDate();
        recyclerViewDate.setAdapter(dateAdapter);

        // The list is still empty here, so no time cards appear until onSlotReceived adds to it.
        timeAdapter = new DineoutRecyclerTimeAdapter(list);
        recyclerViewTime.setAdapter(timeAdapter);



        male1= (TextView) findViewById(R.id.male_1);
        male2= (TextView) findViewById(R.id.male_2);
        male3= (TextView) findViewById(R.id.male_3);
        male4= (TextView) findViewById(R.id.male_4);
        male5= (TextView) findViewById(R.id.male_5);
        male6= (TextView) findViewById(R.id.male_6);
        female1= (TextView) findViewById(R.id.female_1);
        female2= (TextView) findViewById(R.id.female_2);
        female3= (TextView) findViewById(R.id.female_3);
        female4= (TextView) findViewById(R.id.female_4);
        female5= (TextView) findViewById(R.id.female_5);
        female6= (TextView) findViewById(R.id.female_6);
        guestName= (EditText) findViewById(R.id.dineout_guest_name);
        guestMobileNumber= (EditText) findViewById(R.id.dineout_guest_mobile_number);
        guestEmail= (EditText) findViewById(R.id.dineout_guest_email);
        reserveNow=(TextView)findViewById(R.id.dineout_reserve_now_btn);
        // Reserve stays unavailable until a slot exists, because the booking needs selectedTime.
        reserveNow.setClickable(false);
        // Each male button highlights itself, greys the button recorded in tempMale, and then
        // records its own number. At most one male button stays highlighted.
        male1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=1;
                male1.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=1;
            }
        });
        male2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=2;
                male2.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=2;
            }
        });
        male3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=3;
                male3.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=3;
            }
        });
        male4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=4;
                male4.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=4;
            }
        });
        male5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=5;
                male5.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=5;
            }
        });
        male6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male=6;
                male6.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempMale!=0)
                    setGreyColor(tempMale);
                tempMale=6;
            }
        });
        // The female count stored is 1 to 6, but tempFemale gets the offset value 7 to 12 that
        // setGreyColorFemale expects.
        female1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=1;
                female1.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=7;
            }
        });
        female2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=2;
                female2.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=8;
            }
        });
        female3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=3;
                female3.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=9;
            }
        });
        female4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=4;
                female4.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=10;
            }
        });
        female5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=5;
                female5.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=11;
            }
        });
        female6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female=6;
                female6.setTextColor(Color.parseColor("#FF15C0F3"));
                if(tempFemale!=0)
                    setGreyColorFemale(tempFemale);
                tempFemale=12;
            }
        });

            // The checks run in order and stop at the first failure with a toast: at least one
            // guest, a trimmed name that is not empty, a mobile of at least 10 characters (not
            // trimmed, any characters), and then an email that matches the pattern. Passing every
            // check disables the button so repeated taps send no duplicate request, until
            // onConfirm reports failure or onErrorBooking re-enables it.
            reserveNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(male==0 && female == 0){
                        Toast.makeText(DineoutBookingActivity.this,getString(R.string.table_for_no_one_please_enter_details),Toast.LENGTH_SHORT).show();
                    }
                    else{
                        String gName = guestName.getText().toString().trim();
                        if(gName.length()==0){
                            Toast.makeText(DineoutBookingActivity.this,getString(R.string.name_please_),Toast.LENGTH_SHORT).show();

                        }
                        else{
                            String gMobileNumber = guestMobileNumber.getText().toString();
                            if(gMobileNumber.length()<10){
                                Toast.makeText(DineoutBookingActivity.this,getString(R.string.number_please_),Toast.LENGTH_SHORT).show();

                            }
                            else{
                                String gEmail = guestEmail.getText().toString().trim();
                                if(!isValidEmail(gEmail)){
                                    Toast.makeText(DineoutBookingActivity.this,getString(R.string.email_please),Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    reserveNow.setClickable(false);
                                    // Removes colons, so "19:30" becomes "1930". The field keeps
                                    // the stripped value.
                                    selectedTime= selectedTime.replace(":","");

                                    // The fourth argument is the male count alone, and the eighth
                                    // is the total guest count. For example, 2 male and 1 female
                                    // sends "2" and "3".
                                    presenter.bookTable("Bearer "+PreferenceUtils.getCurrentUserToken(""),selectedTime,selectedDate,String.valueOf(male),restaurantId,gEmail,gName,String.valueOf(male+female),gMobileNumber,DineoutBookingActivity.this);

                                }
                            }
                        }
                    }
                }
            });
            // setting a click listener makes the view clickable again; stay disabled until slots arrive
            reserveNow.setClickable(false);

        }


     /**
      * Returns false for null or empty input. Otherwise the whole text must match Android's
      * EMAIL_ADDRESS pattern; a partial match is not enough.
      */
     public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Maps 1 to 6 onto male1 to male6. Any other value, including 0, changes nothing.
     */
    private void setGreyColor(int i){
        switch (i) {
            case 1:
                male1.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 2:
                male2.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 3:
                male3.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 4:
                male4.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;
            case 5:
                male5.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 6:
                male6.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;
        }
    }

    /**
     * Maps 7 to 12 onto female1 to female6, matching the offset values stored in tempFemale. Other
     * values change nothing.
     */
    private void setGreyColorFemale(int i){
        switch (i) {
            case 7:
                female1.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 8:
                female2.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 9:
                female3.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 10:
                female4.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;
            case 11:
                female5.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;

            case 12:
                female6.setTextColor(ContextCompat.getColor(this, R.color.app_grey));
                break;
        }
    }

    /**
     * Hides the spinner, then handles three cases. A successful status with at least one slot
     * appends the slots, preselects the first as text and enables reserve. A failed status shows
     * the server message in a dialog that stays open, or a generic toast. A null response gives a
     * generic toast. A successful status with no slots leaves the button disabled.
     */
    @Override
    public void onSlotReceived(DineoutRestaurantSlot dineoutRestaurantSlot) {
        progressBar.setVisibility(ProgressBar.GONE);
        if(dineoutRestaurantSlot!=null && dineoutRestaurantSlot.getStatus()) {
            if (dineoutRestaurantSlot.getOutputParams() != null && dineoutRestaurantSlot.getOutputParams().getData() != null && dineoutRestaurantSlot.getOutputParams().getData().getSlots().size() > 0) {
                // addAll appends rather than replaces, so a second response would add its slots
                // after the first ones.
                list.addAll(dineoutRestaurantSlot.getOutputParams().getData().getSlots());
                selectedTime=list.get(0).toString();
                timeAdapter.notifyDataSetChanged();
                reserveNow.setClickable(true);
            }
        }
        else if(dineoutRestaurantSlot!=null && !dineoutRestaurantSlot.getStatus())
        {
            if(dineoutRestaurantSlot.getErrorMsg()!=null)
            {
                showAlertDialog(dineoutRestaurantSlot.getErrorMsg(),false);
            }
            else
                Utility.showToast(this,getApplicationContext().getString(R.string.something_went_wrong_msg));

        }
        else
            Utility.showToast(this,getApplicationContext().getString(R.string.something_went_wrong_msg));
    }


    /**
     * Only hides the spinner and shows a toast. The reserve button stays disabled because no slot
     * was loaded.
     */
    @Override
    public void onError() {
        progressBar.setVisibility(ProgressBar.GONE);
        Toast.makeText(this, R.string.oops_failed_try_again, Toast.LENGTH_SHORT).show();
    }

    /**
     * On success, the dialog closes the activity once OK is pressed. On failure, reserve is
     * re-enabled so the user can retry, and the server message is shown in a dialog that leaves
     * the screen open, or a generic toast when there is no message.
     */
    @Override
    public void onConfirm(DineoutBookingReceiveData dineoutBookingReceiveData) {
        if(dineoutBookingReceiveData.getStatus()) {
            showAlertDialog(getString(R.string.sweeeet_you_are_dining_out),true);
        }
        else
        {
            reserveNow.setClickable(true);
            if(dineoutBookingReceiveData.getErrorMsg()!=null)
            {
                showAlertDialog(dineoutBookingReceiveData.getErrorMsg(),false);
            }
            else
                Utility.showToast(this,getApplicationContext().getString(R.string.something_went_wrong_msg));

        }
    }

    /**
     * The booking request failed without a response, so the button disabled by the reserve click
     * is re-enabled for a retry.
     */
    @Override
    public void onErrorBooking() {
        reserveNow.setClickable(true);
        Utility.showToast(this,getApplicationContext().getString(R.string.something_went_wrong_msg));
    }


    /**
     * An inner class, so it reads the activity's date list and selection fields directly.
     */
    public class DineoutRecyclerDateAdapter extends RecyclerView.Adapter<DineoutRecyclerDateAdapter.DateViewHolder> {
        ArrayList<DineoutDateAndTime> dateItems;

        public DineoutRecyclerDateAdapter(ArrayList<DineoutDateAndTime> dateItems) {
            this.dateItems = dateItems;
        }

        @Override
        public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(DineoutBookingActivity.this)
                    .inflate(R.layout.dineout_select_date_card, parent, false);
            DateViewHolder ctvh = new DateViewHolder(v);
            return ctvh;
        }

        /**
         * Highlighting depends on lastSelectedPosition. A tap calls notifyDataSetChanged so every
         * card is bound again: the old choice turns grey and the new one is coloured. The tapped
         * holder is also coloured straight away. position and the date item are captured when the
         * card is bound.
         */
        @Override
        public void onBindViewHolder(final DateViewHolder holder, final int position) {
            final DineoutDateAndTime dineoutDateAndTime = dineoutDateAndTimeList.get(position);
            holder.date.setText(dineoutDateAndTime.getDate());
            holder.day.setText(dineoutDateAndTime.getDay());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebind is only queued here; until it runs, the holder coloured on the
                    // next line shows the new choice.
                    dateAdapter.notifyDataSetChanged();
                    holder.date.setTextColor(Color.parseColor("#FF15C0F3"));
                    lastSelectedPosition = position;

                    selectedDate = dineoutDateAndTime.getDate();
                }
            });
            if(position==lastSelectedPosition)
            {
                holder.date.setTextColor(Color.parseColor("#FF15C0F3"));
            }
            else
                holder.date.setTextColor(ContextCompat.getColor(holder.date.getContext(), R.color.app_grey));
        }

        @Override
        public int getItemCount() {
            return dineoutDateAndTimeList.size();
        }

        public class DateViewHolder extends RecyclerView.ViewHolder {
            public TextView date;
            public TextView day;

            public DateViewHolder(View itemView) {
                super(itemView);
                date = (TextView) itemView.findViewById(R.id.dineout_date_value);
                day = (TextView) itemView.findViewById(R.id.dineout_day_value);
            }
        }
    }

    /**
     * Binds from the list it was given, which is the activity's shared list. Every element must be
     * a String, or the cast in onBindViewHolder fails.
     */
    public class DineoutRecyclerTimeAdapter extends RecyclerView.Adapter<DineoutRecyclerTimeAdapter.TimeViewHolder> {
        List<Object> timeSlots;
        public DineoutRecyclerTimeAdapter(List<Object> timeSlots) {
            this.timeSlots = timeSlots;
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(DineoutBookingActivity.this)
                    .inflate(R.layout.dineout_select_time_card, parent, false);
            TimeViewHolder ctvh = new TimeViewHolder(v);
            return ctvh;
        }

        @Override
        public void onBindViewHolder(final TimeViewHolder holder, final int position) {
        // This string is both the label shown and the value stored in selectedTime, before its
        // colons are removed at booking time.
        final String s=(String)timeSlots.get(position);
            holder.timeValue.setText(s);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same as the date tap: every time card is bound again, and
                    // lastSelectedPositionTime decides which one is coloured.
                    timeAdapter.notifyDataSetChanged();
                    holder.timeValue.setTextColor(Color.parseColor("#FF15C0F3"));
                    lastSelectedPositionTime = position;

                    selectedTime = s;
                }
            });
            if(position==lastSelectedPositionTime)
            {
                holder.timeValue.setTextColor(Color.parseColor("#FF15C0F3"));
            }
            else
                holder.timeValue.setTextColor(ContextCompat.getColor(holder.timeValue.getContext(), R.color.app_grey));
        }

        @Override
        public int getItemCount() {
            return timeSlots.size();
        }

        public class TimeViewHolder extends RecyclerView.ViewHolder {
            public TextView timeValue;

            public TimeViewHolder(View itemView) {
                super(itemView);
                timeValue = (TextView) itemView.findViewById(R.id.dineout_select_time_value);
            }
        }
    }

    /**
     * Shows the message with a single OK button. When close is true, pressing OK also finishes the
     * activity; it is true only for a confirmed booking.
     */
    private void showAlertDialog(String alertMessage,final boolean close)
    {
        new AlertDialog.Builder(this)
                .setMessage(alertMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(close)
                            finish();
                    }
                })
                .create()
                .show();
    }
}
