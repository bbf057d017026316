/*
 * Collects a post-call rating as an activity styled like a dialog. It reads the room, duration,
 * category and initiator flag from the launching intent. A 1–5 star rating picks a smiley image,
 * and ratings of 1 or 2 also reveal a grid of issue check boxes. Checked issues build up a bitmask
 * in ratingFeedbackCount. Submit posts a FeedbackModel through UserRequestsPresenter, which
 * reports back through onFeedbackSuccess or onFeedbackError, and logs a call-ended event; Cancel
 * logs a skipped event and closes.
 */
package com.obrivia.app.utils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.obrivia.app.R;
import com.obrivia.app.models.userFeedback.FeedbackModel;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.widget.TextViewVegur;

import org.json.JSONException;

public class DialogFeedback extends AppCompatActivity implements UserRequestsPresenter.UserFeedback {

    @BindView(R.id.rb_feedback)
    RatingBar rbFeedback;

    @BindView(R.id.tv_rate_title)
    TextViewVegur tvRateTitle;
    @BindView(R.id.tv_rate_description)
    TextViewVegur tvRateDescription;
    @BindView(R.id.iv_rating_smiley)
    AppCompatImageView ivRatingSmiley;
    @BindView(R.id.tl_issues_container)
    TableLayout tlIssueContainer;
    @BindView(R.id.et_comment)
    AppCompatEditText etComment;
    @BindView(R.id.cb_echo_issue)
    CheckBox cbIssueEcho;
    @BindView(R.id.cb_noise_issue)
    CheckBox cbIssueNoise;
    @BindView(R.id.cb_hear_issue)
    CheckBox cbIssueHear;
    @BindView(R.id.cb_call_drop_issue)
    CheckBox cbIssueCallDrop;
    @BindView(R.id.cb_voice_delay_issue)
    CheckBox cbIssueVoiceDelay;
    @BindView(R.id.cb_other_issue)
    CheckBox cbIssueOther;
    @BindView(R.id.tv_submit)
    TextViewVegur tvSubmit;

    /**
     * Replaced in getIntentData by the ROOM_ID extra, which is null when the extra is absent, so
     * this empty default does not survive onCreate.
     */
    private String mRoomId = "";
    /**
     * Whole-star rating from the bar; 0 means nothing chosen yet, and submit refuses to post in
     * that case.
     */
    private int mRating;
    private long mCallDuration;
    private int mCategoryType;
    /**
     * Bitmask of checked issue boxes, with each box's id (0–5) as its bit index; sent as the
     * review id and logged as the "Issue" value.
     */
    private int ratingFeedbackCount = 0;
    private boolean mIsInitiator;
    private UserRequestsPresenter userRequestsPresenter;
    /**
     * Analytics role label; it is switched to "Sender" for an initiator and never switched back.
     */
    private String userLeft = "Receiver";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_feedback);
        // Must run before init and initListener, because both use the bound view fields.
        ButterKnife.bind(this);
        init();
        initListener();
        getIntentData();
    }

    public void init() {
        setCheckBoxIds();
        etComment.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_edit), null, null, null);
        userRequestsPresenter = new UserRequestsPresenter();
    }

    @SuppressLint("ResourceType")
    private void setCheckBoxIds() {
        // Overwrites the layout ids with 0–5 so onIssueCheckBoxClick can use getId() as a bit
        // index. Click routing still works because the binding holds direct view references, not
        // ids.
        cbIssueEcho.setId(0);
        cbIssueNoise.setId(1);
        cbIssueHear.setId(2);
        cbIssueCallDrop.setId(3);
        cbIssueVoiceDelay.setId(4);
        cbIssueOther.setId(5);
    }

    private void initListener() {
        rbFeedback.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Rounds to the nearest whole star, for example 2.5 + 0.5 = 3.0 becomes 3 and 2.4
                // + 0.5 = 2.9 becomes 2. Writing the value back snaps the bar to whole stars.
                mRating = (int) (ratingBar.getRating() + 0.5f);
                rbFeedback.setRating(mRating);

                ivRatingSmiley.setVisibility(View.VISIBLE);
                tvRateDescription.setVisibility(View.GONE);
                tvRateTitle.setVisibility(View.GONE);
                // Ratings 1–2 show the issue grid; 3–5 hide it. Any other value, including 0 after
                // clearing the bar, restores the title and description prompt.
                switch (mRating) {
                    case 1:
                        ivRatingSmiley.setImageResource(R.drawable.ic_star_one);
                        tlIssueContainer.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ivRatingSmiley.setImageResource(R.drawable.ic_star_two);
                        tlIssueContainer.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ivRatingSmiley.setImageResource(R.drawable.ic_star_three);
                        tlIssueContainer.setVisibility(View.GONE);
                        break;
                    case 4:
                        ivRatingSmiley.setImageResource(R.drawable.ic_star_four);
                        tlIssueContainer.setVisibility(View.GONE);
                        break;
                    case 5:
                        ivRatingSmiley.setImageResource(R.drawable.ic_star_five);
                        tlIssueContainer.setVisibility(View.GONE);
                        break;
                    default:
                        ivRatingSmiley.setVisibility(View.GONE);
                        tvRateDescription.setVisibility(View.VISIBLE);
                        tvRateTitle.setVisibility(View.VISIBLE);
                        tlIssueContainer.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

    private void getIntentData() {
        mRoomId = getIntent().getStringExtra("ROOM_ID");
        // Missing extras fall back to 0 duration, category 0 (so the audio branch) and
        // non-initiator.
        mCallDuration = getIntent().getLongExtra("CALL_DURATION", 0);
        mCategoryType = getIntent().getIntExtra("CATEGORY_TYPE", 0);
        mIsInitiator = getIntent().getBooleanExtra("IS_INITIATOR", false);
    }

    @OnClick({R.id.tv_cancel, R.id.tv_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                // category type 37 is a video call
                if (mCategoryType == 37) {
                    // The initiator check runs only in the video branch here, so an audio cancel
                    // always logs the default "Receiver".
                    if (mIsInitiator) {
                        userLeft = "Sender";
                    }
                    new SingletonCleverTap("Video Call Ended", "Rating", "Skipped", "Type", userLeft, "Issue", "Skipped",
                            "Detail", "Skipped", "Entered", "Cancel");
                } else {
                    new SingletonCleverTap("Audio Call Ended", "Rating", "Skipped", "Type", userLeft, "Issue", "Skipped",
                            "Detail", "Skipped", "Entered", "Cancel");
                }
                // Cancel closes without posting any feedback to the presenter.
                finish();
                break;
            case R.id.tv_submit:
                // A zero rating means no star was picked, so only the toast is shown and the
                // activity stays open.
                if (mRating != 0) {
                    // submitRating calls finish(), but finish only schedules closing, so the
                    // analytics events below still run.
                    submitRating();
                    if(mIsInitiator){
                        userLeft = "Sender";
                    }
                    if (mCategoryType == 37) {
                        // Same argument layout as the cancel event, but with the chosen rating,
                        // the issue bitmask and the comment text in place of "Skipped".
                        new SingletonCleverTap("Video Call Ended", "Rating", String.valueOf(mRating), "Type", userLeft, "Issue", String.valueOf(ratingFeedbackCount),
                                "Detail", etComment.getText().toString(), "Entered", "Submit");
                    } else {
                        new SingletonCleverTap("Audio Call Ended", "Rating", String.valueOf(mRating), "Type", userLeft, "Issue", String.valueOf(ratingFeedbackCount),
                                "Detail", etComment.getText().toString(), "Entered", "Submit");
                    }
                } else {
                    Toast.makeText(this, "Please rate your call.",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void submitRating() {
        String authToken = PreferenceUtils.getCurrentUserToken(null);
        try {
            FeedbackModel model = new FeedbackModel();
            model.setRating(String.valueOf(mRating));
            model.setRoomId(mRoomId);
            model.setOsType(1);
            model.setCallDuration(mCallDuration);
            model.setCategory(mCategoryType);
            model.setInitiator(mIsInitiator);
            model.setUserFeedbackText(etComment.getText().toString());
            // The issue bitmask is sent in the review id slot, for example echo plus call drop
            // gives 1 + 8 = 9.
            model.setReviewId(ratingFeedbackCount);
            userRequestsPresenter.postUserFeedback(authToken, model, this);
            // Runs only if building and posting the model did not throw, so a JSONException leaves
            // the dialog open for another try.
            finish();
        } catch (JSONException e) {
            // The failure is printed and reported to Crashlytics; the user sees no message.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @SuppressLint("ResourceType")
    @OnClick({R.id.cb_echo_issue, R.id.cb_noise_issue, R.id.cb_hear_issue, R.id.cb_call_drop_issue, R.id.cb_voice_delay_issue, R.id.cb_other_issue})
    public void onIssueCheckBoxClick(CheckBox checkBox) {
        // each issue sets its own bit, using the check box id as the bit index
        boolean isChecked = checkBox.isChecked();
        if (isChecked) {
            // The compound assignment narrows the double from Math.pow back to int. Checking the
            // box with id 3 adds 8, and unchecking it subtracts 8, so each bit tracks one box.
            ratingFeedbackCount += Math.pow(2, checkBox.getId());
        } else {
            ratingFeedbackCount -= Math.pow(2, checkBox.getId());
        }
        // Id 5 is the "other" box; only it shows or hides the free-text comment field.
        if (checkBox.getId() == 5) {
            if (isChecked) {
                etComment.setVisibility(View.VISIBLE);
            } else {
                etComment.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFeedbackSuccess(String successMsg) {
        // Uses the application context because this activity has usually already called finish()
        // by the time the presenter answers.
        Toast.makeText(getApplicationContext(), successMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFeedbackError(String errorMsg) {
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
    }
}
