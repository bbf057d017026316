/*
 * Builds a bottom sheet for the user's current ride, read from a JSON string in preferences. If a
 * ride is stored, it fills the vehicle and driver views, wires a cancel button and an ETA refresh
 * button to the presenter, and starts a status request that drops the stored ride when the trip
 * has ended or been rejected. If no ride is stored, the current-ride section is hidden. Callbacks
 * arrive after setupDialog returns and update views through mView. The presenter field is shared:
 * it is created for the status request, replaced on each refresh tap, and used by the cancel
 * button.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import timber.log.Timber;

public class BottomSheetCareemHistory extends BottomSheetDialogFragment {

	/**
	 * Root of the inflated layout. Async callbacks use it to find and hide the divider and
	 * current_ride_wrapper after setupDialog has finished.
	 */
	private View mView;
	private RecyclerView recyclerView;
	private TextView textViewHistoryMsgEmpty;
	private ProgressBar loadingProgressBar;
	private View buttonCancelRide;
	private CircularProgressView imageViewCircularprogressBar;
	/**
	 * Set only when a stored ride exists. The cancel and refresh listeners are wired only in that
	 * case, so they always find it non-null at click time.
	 */
	private CareemRequestsPresenter presenter;
	private TextView textviewEta;
	private ImageView imagebuttonRefresh;
	private ProgressBar progressbarRefresh;
	private static final int TYPE_ONGOING = 1;
	private static final int TYPE_COMPLETE = 2;
	boolean hasRide = false;


	@Override
	public void setupDialog(final Dialog dialog, int style) {
		super.setupDialog(dialog, style);

		mView = View.inflate(getContext(), R.layout.bottom_sheet_history, null);
		textViewHistoryMsgEmpty = (TextView) mView.findViewById(R.id.textview_empty_list_msg);
		imageViewCircularprogressBar = (CircularProgressView) mView.findViewById(R.id.progressbar_ride_history);
		TextView textViewCabNumber = mView.findViewById(R.id.textview_cabnumber);
		TextView textViewCabColor = mView.findViewById(R.id.textview_cabcolor);
		TextView textViewDriverName = mView.findViewById(R.id.textview_driver_name);
		TextView textViewDriverNumber = mView.findViewById(R.id.textview_driver_number);
		ImageView driverImage = mView.findViewById(R.id.driver_image);
		TextView driverRating = mView.findViewById(R.id.driver_rating);
		buttonCancelRide = mView.findViewById(R.id.button_cancelride);
		// This lookup replaces the one above; the cancel flow shows and hides the
		// R.id.progressbar view.
		imageViewCircularprogressBar = mView.findViewById(R.id.progressbar);
		loadingProgressBar = mView.findViewById(R.id.progressBar_ride_history_loading);
		progressbarRefresh = mView.findViewById(R.id.progressbar_refresh);
		imagebuttonRefresh = mView.findViewById(R.id.imagebutton_refresh);
		textviewEta = mView.findViewById(R.id.textview_eta);


		//show empty msg view
		textViewHistoryMsgEmpty.setVisibility(View.VISIBLE);
		textViewHistoryMsgEmpty.setText(getString(R.string.no_ride_history_yet));

		// An empty string means no stored ride and skips parsing, leaving trackRideDetails null.
		// Malformed JSON makes Gson throw here.
		String cabDetailsJson = PreferenceUtils.getCareemCabDetails("");
		CareemTrackRideDetails trackRideDetails = null;
		if (!cabDetailsJson.equals("")) {
			Gson gson = new Gson();
			trackRideDetails = gson.fromJson(cabDetailsJson, new TypeToken<CareemTrackRideDetails>() {
			}.getType());
		}

		if (trackRideDetails != null) {
			hasRide = true;
			textviewEta.setVisibility(View.VISIBLE);
			imagebuttonRefresh.setVisibility(View.VISIBLE);
			// Placeholder until a refresh tap replaces it with an ETA.
			textviewEta.setText("NA");
			if (trackRideDetails.getCareemVehicleDetails() != null) {
				if (trackRideDetails.getCareemVehicleDetails().getModel() != null) {
					textViewCabNumber.setText(trackRideDetails.getCareemVehicleDetails().getModel());
				}
				if (trackRideDetails.getCareemVehicleDetails() != null && trackRideDetails.getCareemVehicleDetails().getLicensePlate() != null && trackRideDetails.getCareemVehicleDetails().getModel() != null) {
					// Shown as make, a space, then the plate: make "X" and plate "AB 123" give "X
					// AB 123".
					textViewCabColor.setText(trackRideDetails.getCareemVehicleDetails().getMake() + " " + trackRideDetails.getCareemVehicleDetails().getLicensePlate());
				}
			}
			if (trackRideDetails.getDriverDetails() != null) {
				if (trackRideDetails.getDriverDetails().getDriverName() != null) {
					// The driver name is shown upper-cased.
					textViewDriverName.setText(trackRideDetails.getDriverDetails().getDriverName().toUpperCase());
				}
				if (trackRideDetails.getDriverDetails().getDriverNumber() != null) {
					textViewDriverNumber.setText(trackRideDetails.getDriverDetails().getDriverNumber());
				}
				if (trackRideDetails.getDriverDetails() != null) {
					// The image is loaded at 200 by 200 pixels, with the placeholder shown until
					// it arrives and no fade-in. Glide ties the request to the activity.
					Glide.with(getActivity())
							.load(trackRideDetails.getDriverDetails().getDriverPicture())
							.apply(new RequestOptions().override(200, 200)
									.placeholder(R.drawable.placeholder).dontAnimate())
							.into(driverImage);
				}
			}


			buttonCancelRide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner goes on and the button is disabled before the request, so
					// repeated taps cannot send more cancels. Success keeps the button disabled
					// and hidden; error re-enables it.
					imageViewCircularprogressBar.setVisibility(View.VISIBLE);
					buttonCancelRide.setEnabled(false);
					buttonCancelRide.setClickable(false);
					// The booking id comes from preferences, with an empty string as the default
					// when none is stored.
					presenter.getCareemRideCancelFromApi(new CareemRequestsPresenter.CareemPresenterRideCancel() {
						@Override
						public void onSuccessRideCancel(CareemRideCancelResponse careemRideCancelResponse) {
							if (imagebuttonRefresh.getVisibility() == View.VISIBLE) {
								imagebuttonRefresh.setVisibility(View.GONE);
							}
							// Removing the stored ride means the next time the sheet is built it
							// takes the no-ride path.
							PreferenceUtils.removeCareemCabDetails();
							buttonCancelRide.setEnabled(false);
							buttonCancelRide.setClickable(false);
							buttonCancelRide.setVisibility(View.GONE);
							imageViewCircularprogressBar.setVisibility(View.GONE);
							// The server's message is shown when a response object arrived,
							// otherwise a fixed cancelled message.
							if (careemRideCancelResponse != null) {
								Toast.makeText(MainApplication.mContext, careemRideCancelResponse.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.ride_cancelled_flying_instead), Toast.LENGTH_SHORT).show();
							}
							mView.findViewById(R.id.divider).setVisibility(View.GONE);
							mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);

						}

						@Override
						public void onErrorRideCancel() {
							buttonCancelRide.setEnabled(true);
							buttonCancelRide.setClickable(true);
							buttonCancelRide.setVisibility(View.VISIBLE);
							imageViewCircularprogressBar.setVisibility(View.GONE);
							Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.Sorry_ride_couldnt_be_cancelled_try_later), Toast.LENGTH_SHORT).show();
						}
					}, new CareemRideCancelObject(PreferenceUtils.getCareemBookingId("")));
				}
			});

			imagebuttonRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh icon is swapped for a progress bar while the request runs, and
					// both callbacks swap them back.
					imagebuttonRefresh.setVisibility(View.GONE);
					progressbarRefresh.setVisibility(View.VISIBLE);
					presenter = new CareemRequestsPresenter();
					presenter.getCareemTrackRideFromApi(new CareemRequestsPresenter.CareemPresenterTrackRide() {
						@Override
						public void onSuccessTrackRide(CareemTrackRideDetails trackRideDetails) {
							imagebuttonRefresh.setVisibility(View.VISIBLE);
							progressbarRefresh.setVisibility(View.GONE);
							if(trackRideDetails!=null) {
								// A 401 code shows the server's message and leaves the ETA text
								// unchanged.
								if (trackRideDetails.getCode() == 401) {
									Utility.showToast(MainApplication.mContext, trackRideDetails.getMessage());
								} else {
									// The ETA is treated as seconds. Above 59 it is divided by 60
									// for minutes, so 120 gives "Eta: 2 mins". At 59 or less, zero
									// included, it shows "Eta: 1 min".
									if (trackRideDetails.getEta() > 59) {
										textviewEta.setText("Eta: " + trackRideDetails.getEta() / 60 + " mins");
									} else {
										textviewEta.setText("Eta: 1 min");
									}
								}
							}else{
								Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
							}
						}

						@Override
						public void onErrorTrackRide() {
							imagebuttonRefresh.setVisibility(View.VISIBLE);
							progressbarRefresh.setVisibility(View.GONE);
						}
					});

				}
			});


		} else {
			// With no stored ride, the divider and current-ride section are hidden, leaving only
			// the empty-history message.
			mView.findViewById(R.id.divider).setVisibility(View.GONE);
			mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
		}


		if (trackRideDetails != null) {
			presenter = new CareemRequestsPresenter();
			presenter.getCareemTrackRideFromApi(new CareemRequestsPresenter.CareemPresenterTrackRide() {
				@Override
				public void onSuccessTrackRide(CareemTrackRideDetails careemTrackRideDetailsResponse) {
					if (careemTrackRideDetailsResponse != null && careemTrackRideDetailsResponse.getStatus() != null) {
						// Any of these five statuses ends the stored ride: it is removed, a no-cab
						// toast shows, and the section is hidden. Other statuses or a null
						// response leave everything as is.
						if (careemTrackRideDetailsResponse.getStatus().equals("TRIP_ENDED") || careemTrackRideDetailsResponse.getStatus().equals("CANCELED") ||
								careemTrackRideDetailsResponse.getStatus().equals("REJECTED_DUE_TO_CAPACITY") ||
								careemTrackRideDetailsResponse.getStatus().equals("REJECTED_DUE_TO_BLACK_OUT") ||
								careemTrackRideDetailsResponse.getStatus().equals("REJECTED_DUE_TO_NO_DRIVERS")) {
							PreferenceUtils.removeCareemCabDetails();
							Utility.showToast(MainApplication.mContext, MainApplication.getAppContext().getString(R.string.no_cab_available_right_now));
							mView.findViewById(R.id.divider).setVisibility(View.GONE);
							mView.findViewById(R.id.current_ride_wrapper).setVisibility(View.GONE);
						}

					}

				}

				@Override
				public void onErrorTrackRide() {
					// Failure only logs, and the stored ride and views stay unchanged.
					Timber.d("~~~> error while tracking from bottom sheets");
				}
			});
		}


		// The content view is set after all views are filled and the listeners are wired.
		// Responses that arrive later still reach the views through mView.
		dialog.setContentView(mView);



	}



}
