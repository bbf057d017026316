/*
 * Decides which screen the app opens at launch and then hands off to it. A one-time copy first
 * moves values from the default preferences and from a second private preferences file into
 * PreferenceUtils, so the user id that onCreate checks reflects any stored login. With no user id,
 * the user goes to onboarding or registration. With one, the code picks a main screen by country
 * code into targetActivity, asks AppUpdateRequestPresenter for an update check, and routes by the
 * launch intent: a "navigate" deep-link type, a shared text or image, or the plain main screen.
 * Every routing method launches targetActivity, so it must be set before initDeeplinking runs.
 */
package com.obrivia.app.features.onBoarding;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.ixtelin.androidsdk.IxtelinSDK;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.obrivia.app.R;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.gcm.RegistrationIntentService;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.ui.onboarding.RegistrationActivity;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateInterface so it can receive update results in onUpdateSuccess and
 * onUpdateError. Most screens it starts use NEW_TASK and CLEAR_TASK, which removes this activity
 * from the back stack.
 */
public class SplashActivity extends AppCompatActivity implements AppUpdateRequestPresenter.UpdateInterface {
    /**
     * Main screen for a logged-in user: ActivityChat when the stored country code is "AE" or
     * missing, otherwise ActivityLanding. It is assigned only on the logged-in path of onCreate,
     * and openDeepLinkScreen, callIntent and the forward methods read it from there.
     */
    Class targetActivity;
    /**
     * Intent captured in onCreate. openDeepLinkScreen falls back to it for unknown types so the
     * plain launch can still copy its extras onto the main screen.
     */
    Intent launchIntent;
    private String mReferralCode;

    /**
     * Runs the whole routing decision once per creation. A new intent that reaches an existing
     * instance only replaces getIntent() in onNewIntent and does not route again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Sets up the Branch SDK for this context before the instance is fetched and the "install"
        // action is reported.
        Branch.getAutoInstance(this);
        Branch branch = Branch.getInstance(this);
        branch.userCompletedAction("install");

        // The SingletonCleverTap object is discarded at once, so the code relies only on its
        // constructor being called with the "App open" labels.
        new SingletonCleverTap("App open", "App open");

        Constants.GET_LOCATION = true;
        launchIntent = getIntent();
        // Must run before getCurrentUserId below, because this migration is what fills in the user
        // id from the old default preferences on the first run after it.
        checkSharedPreferenceEncryption();
        // A null user id means nobody is logged in, and the user is routed to first-run screens
        // instead of the main screen.
        if (PreferenceUtils.getCurrentUserId(null) == null) {

            // Read even on the registration path, but it is only saved when onboarding has not yet
            // been visited.
            String deepLinkTypes = getDeepLinkTypes();

            //OuwtOnBoading->registration
            Intent intent;
            // First run without onboarding goes to OnboardingActivity. The deep-link type is saved
            // as deferred so it can be acted on once the user finishes.
            if (PreferenceUtils.isOnBoardingVisited(false) == false) {
                intent = new Intent(SplashActivity.this, OnboardingActivity.class);
                PreferenceUtils.setDeferdDeeplinking(deepLinkTypes);
            } else {
                intent = new Intent(SplashActivity.this, RegistrationActivity.class);
            }

            // Clearing the task leaves only the new screen, so pressing back does not return to
            // the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // Sends the username to Branch and IxtelinSDK once. The flag is set only when a
            // non-empty username exists, so a missing username means the attempt repeats on the
            // next launch.
            if (!PreferenceUtils.getBranchIdentity(false)) {
                if (PreferenceUtils.getCurrentUserUsername("") != null && !PreferenceUtils.getCurrentUserUsername("").equals("")) {
                    Branch.getInstance().setIdentity(PreferenceUtils.getCurrentUserUsername(""));
                    IxtelinSDK.setUserIdentifier(PreferenceUtils.getCurrentUserUsername(""));
                    PreferenceUtils.setBranchIdentity(true);
                }
            }
            // The default "AE" means a user with no stored country code is treated like "AE" and
            // sent to ActivityChat.
            if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE"))
                targetActivity = ActivityChat.class;
            else
                targetActivity = ActivityLanding.class;
            AppUpdateRequestPresenter presenter = new AppUpdateRequestPresenter();
            // Passes the stored token, the version code, the stored placeholder and vertical
            // versions (defaults 1 and 0) and the literal 1. onUpdateSuccess compares the returned
            // vertical version against the same stored value.
            presenter.getUpdateSplash(PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCodeFromSplit(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0));
            // targetActivity is already set at this point, which every route below needs.
            initDeeplinking(launchIntent);
        }
        // Started on both the logged-in and logged-out paths, after the routing activity has been
        // launched.
        startService(new Intent(this, RegistrationIntentService.class));

    }

    /**
     * Opens the Branch session with the current intent's data URI. The callback only logs the
     * referring parameters or the error and does not change routing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Branch branch = Branch.getInstance(this);
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BRANCH SDK", referringParams.toString());

                } else {
                    Log.i("BRANCH SDK", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * Replacing the stored intent makes later getIntent() calls, such as the one in onStart, see
     * the newest launch data rather than the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Copies a fixed set of keys from the old default preferences and from the second preferences
     * file into the matching PreferenceUtils setters, then sets the IsEncrypted flag so this runs
     * only once. Keys that are absent are skipped, and every value is turned into a string first,
     * so booleans go through Boolean.parseBoolean: "true" gives true, and anything else gives
     * false.
     */
    private void checkSharedPreferenceEncryption() {
        if (PreferenceUtils.getIsEncrypted(false) == false) {
            SharedPreferences sm = PreferenceManager.getDefaultSharedPreferences(this);
            Map<String, ?> allEntries = sm.getAll();
            // Walks every stored entry and matches each by its exact key name. Each setter is
            // called at most once per key, because preference keys are unique.
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                if (sm.contains("PrefKeyAuthOlaToken") && entry.getKey().equals("PrefKeyAuthOlaToken")) {
                    PreferenceUtils.setPrefKeyAuthOla(Boolean.parseBoolean(entry.getValue().toString()));
                }
                if (sm.contains("PrefKeyAuthUberToken") && entry.getKey().equals("PrefKeyAuthUberToken")) {
                    PreferenceUtils.setPrefKeyAuthUber(Boolean.parseBoolean(entry.getValue().toString()));
                }
                if (sm.contains("CURRENT_USER_ID") && entry.getKey().equals("CURRENT_USER_ID")) {
                    PreferenceUtils.setCurrentUserId(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_GENDER") && entry.getKey().equals("CURRENT_USER_GENDER")) {
                    PreferenceUtils.setCurrentUserGender(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_AGE") && entry.getKey().equals("CURRENT_USER_AGE")) {
                    PreferenceUtils.setCurrentUserAge(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_USERNAME") && entry.getKey().equals("CURRENT_USER_USERNAME")) {
                    PreferenceUtils.setCurrentUserUsername(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_STATUS") && entry.getKey().equals("CURRENT_USER_STATUS")) {
                    PreferenceUtils.setCurrentUserStatus(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_THUMB") && entry.getKey().equals("CURRENT_USER_THUMB")) {
                    PreferenceUtils.setCurrentUserThumb(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_PHONE") && entry.getKey().equals("CURRENT_USER_PHONE")) {
                    PreferenceUtils.setCurrentUserPhone(entry.getValue().toString());
                }
                if (sm.contains("auth_token") && entry.getKey().equals("auth_token")) {
                    PreferenceUtils.setCurrentUserToken(entry.getValue().toString());
                }
                if (sm.contains("CURRENT_USER_GCM_TOKEN") && entry.getKey().equals("CURRENT_USER_GCM_TOKEN")) {
                    PreferenceUtils.setCurrentUserGcmToken(entry.getValue().toString());
                }
                if (sm.contains("IS_ACTIVE") && entry.getKey().equals("IS_ACTIVE")) {
                    PreferenceUtils.setIsActive(Boolean.parseBoolean(entry.getValue().toString()));
                }
                if (sm.contains("invite_codes_key") && entry.getKey().equals("invite_codes_key")) {
                    PreferenceUtils.setInviteCodes(entry.getValue().toString());
                }
                if (sm.contains("BLOCK_LIST") && entry.getKey().equals("BLOCK_LIST")) {
                    PreferenceUtils.setBlockList(entry.getValue().toString());
                }
                if (sm.contains("BOT_OPTIONS") && entry.getKey().equals("BOT_OPTIONS")) {
                    PreferenceUtils.setBotOptions(entry.getValue().toString());
                }
                if (sm.contains("dictionary_keyboard_height") && entry.getKey().equals("dictionary_keyboard_height")) {
                    PreferenceUtils.setKeyboardHeightDictionary(entry.getValue().toString());
                }
                if (sm.contains("keyboard_height") && entry.getKey().equals("keyboard_height")) {
                    PreferenceUtils.setKeyboardHeight(entry.getValue().toString());
                }
                if (sm.contains("CLIENT_ID") && entry.getKey().equals("CLIENT_ID")) {
                    PreferenceUtils.setClientId(entry.getValue().toString());
                }
                if (sm.contains("hustle_riffsy") && entry.getKey().equals("hustle_riffsy")) {
                    PreferenceUtils.setHustleRiffsy(entry.getValue().toString());
                }
            }

            // A second private preferences file. Its entries go through the same match-and-copy
            // pattern as above.
            SharedPreferences sp = getApplicationContext().getSharedPreferences("com.obrivia.app.ZOMATO_PREFS", Context.MODE_PRIVATE);
            Map<String, ?> all = sp.getAll();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                // These two literal key names are matched exactly as written and stored through
                // setDummyLat and setDummyLon.
                if (sp.contains("18.9988665") && entry.getKey().equals("18.9988665")) {
                    PreferenceUtils.setDummyLat(entry.getValue().toString());
                }
                if (sp.contains("72.8239267") && entry.getKey().equals("72.8239267")) {
                    PreferenceUtils.setDummyLon(entry.getValue().toString());
                }
                if (sp.contains("last_selected") && entry.getKey().equals("last_selected")) {
                    PreferenceUtils.setLastSelected(entry.getValue().toString());
                }
                if (sp.contains("ZOMATO_CITY_ID") && entry.getKey().equals("ZOMATO_CITY_ID")) {
                    // The stored value's string form is parsed as an int before it is saved as the
                    // city id.
                    PreferenceUtils.setZomatoCityID(Integer.parseInt(entry.getValue().toString()));
                }
                if (sp.contains("first_time_discover_chat") && entry.getKey().equals("first_time_discover_chat")) {
                    PreferenceUtils.setFirstTimeUser(Boolean.parseBoolean(entry.getValue().toString()));
                }

            }
            // Set only after both loops finish. If a parse above throws, the flag stays false and
            // the migration runs again on the next launch.
            PreferenceUtils.setIsEncrypted(true);
        }
    }

    /**
     * Caches the vertical list only when its version changes. Example: the stored version is 0
     * (the default) and the server reports 3, so 3 is stored along with the verticals as Gson
     * JSON. If the server reports 0, both are left unchanged.
     */
    @Override
    public void onUpdateSuccess(UpdateModel updateModel, boolean isLoadingAllowed) {
        int floVerticals = updateModel.getFloPartners().getVerticalsJsonVersion();

        if (floVerticals != PreferenceUtils.getFloVerticalVersion(0)) {
            PreferenceUtils.setFloVerticalVersion(floVerticals);
            PreferenceUtils.setFloVerticalJsonObject(new Gson().toJson(updateModel.getFloPartners().getVerticals()));
        }
    }

    /**
     * Errors are ignored, and routing in onCreate does not wait for the update result.
     */
    @Override
    public void onUpdateError(String onError) {

    }

    /**
     * Asks for audio, camera and storage permission together, and starts the given intent only if
     * all three are granted. A partial grant shows a toast and opens nothing. This intent carries
     * no task flags, so the splash stays in the back stack.
     */
    private void checkPermissionAndTeleport(final Intent intent) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(SplashActivity.this,
                                    "Permissions were denied. Please check them in settings.",
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt instead of showing a custom
                        // explanation first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * A non-empty deep-link type takes priority. Shared content and the plain main-screen launch
     * are handled only when no type was found. The intent argument reaches callIntent only as a
     * source of extras.
     */
    private void initDeeplinking(Intent intent) {
        String deepLinkTypes = getDeepLinkTypes();

        if (!deepLinkTypes.isEmpty()) {
            openDeepLinkScreen(deepLinkTypes);
            return;
        }
        callIntent(intent);
    }

    private void callIntent(Intent intent) {
        Intent netIntent = getIntent();
        String action = netIntent.getAction();
        String type = netIntent.getType();
        // Both the action and the MIME type must be non-empty before the intent is treated as a
        // share from another app.
        if (action != null && !action.equals("") && type != null && !type.equals("") && Intent.ACTION_SEND.equals(action)) {
            if ("text/plain".equals(type)) {
                forwardSharedText(netIntent);

            } else if (type.startsWith("image/")) {
                forwardSharedStream(netIntent);

            }
        } else {
            Intent oneIntent = new Intent(this, targetActivity);
            // Copies all extras of the given intent onto the main screen's intent, so data that
            // came with the launch reaches ActivityChat or ActivityLanding.
            oneIntent.putExtras(intent);
            oneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(oneIntent);
        }
    }

    /**
     * Returns the "navigate" field from the JSON string in the "branch_data" extra, or "" if it is
     * missing. Example: branch_data = {"navigate":"profile"} gives "profile". Without branch_data,
     * getString throws, the exception is caught, and "" is returned, which callers read as "no
     * deep link".
     */
    private String getDeepLinkTypes() {
        String navigateType = "";
        Intent intent = getIntent();
        if (intent != null) {
            JSONObject jsonObject = bundleToJson(intent.getExtras());
            try {
                JSONObject jsonData = new JSONObject(jsonObject.getString("branch_data"));
                navigateType = jsonData.getString("navigate");
                Log.d("getDeepLinkTypes", "getDeepLinkTypes: " + navigateType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return navigateType;
    }

    /**
     * Builds a JSON object from each extra of the bundle. A null bundle gives an empty object, and
     * any key that JSONObject rejects is skipped silently, so the result may hold fewer keys than
     * the bundle.
     */
    public JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        return json;
    }

    /**
     * Matches the type case-insensitively against fixed strings. Most matches open targetActivity
     * with "From deep link" = true and a "TYPE" extra naming the screen, and the Discover-domain
     * types also set "Discover domain" = true. Only "invite" and "new chat" add an "Index" (1 and
     * 0). "stitch screen", "teleport" and "floda" open their own activities with no extras.
     */
    private void openDeepLinkScreen(String type) {
        if (type.equalsIgnoreCase("invite")) {
            // Intent screen Invite.
            Intent inviteIntent = new Intent(this, targetActivity);
            inviteIntent.putExtra("From deep link", true);
            inviteIntent.putExtra("TYPE", "invite");
            inviteIntent.putExtra("Index", 1);
            inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(inviteIntent);

        } else if (type.equalsIgnoreCase("new chat")) {
            // Intent screen New chat.
            Intent newGroupIntent = new Intent(this, targetActivity);
            newGroupIntent.putExtra("From deep link", true);
            // ActivityChat reads this link as "TYPE_SINGLE", ActivityLanding as "new chat".
            newGroupIntent.putExtra("TYPE", targetActivity == ActivityChat.class ? "TYPE_SINGLE" : "new chat");
            newGroupIntent.putExtra("Index", 0);
            newGroupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newGroupIntent);

        } else if (type.equalsIgnoreCase("stitch screen")) {
            // Intent screen stitch.
            Intent stitchIntent = new Intent(this, StitchActivity.class);
            stitchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(stitchIntent);

        } else if (type.equalsIgnoreCase("teleport")) {
            // Intent screen teleport.
            Intent teleportIntent = new Intent(this, ConnectActivity.class);
            checkPermissionAndTeleport(teleportIntent);

        } else if (type.equalsIgnoreCase("floda")) {
            // Intent screen bot.
            Intent floIntent = new Intent(this, ActivityBot.class);
            floIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(floIntent);

        } else if (type.equalsIgnoreCase("created group")) {
            // Intent screen group created.
            Intent newGroupIntent = new Intent(this, targetActivity);
            newGroupIntent.putExtra("From deep link", true);
            newGroupIntent.putExtra("TYPE", "created group");
            newGroupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(newGroupIntent);

        } else if (type.equalsIgnoreCase("youtube videos trending")) {
            // Intent screen youtube videos.
            Intent youtubeIntent = new Intent(this, targetActivity);
            youtubeIntent.putExtra("From deep link", true);
            youtubeIntent.putExtra("Discover domain", true);
            youtubeIntent.putExtra("TYPE", "youtube videos trending");
            youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(youtubeIntent);

        } else if (type.equalsIgnoreCase("youtube videos categories")) {
            // Intent screen youtube category video.
            Intent youtubeIntent = new Intent(this, targetActivity);
            youtubeIntent.putExtra("From deep link", true);
            youtubeIntent.putExtra("TYPE", "youtube videos categories");
            youtubeIntent.putExtra("Discover domain", true);
            youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(youtubeIntent);

        } else if (type.equalsIgnoreCase("search")) {
            // Intent screen search.
            Intent youtubeIntent = new Intent(this, targetActivity);
            youtubeIntent.putExtra("From deep link", true);
            youtubeIntent.putExtra("TYPE", "search");
            youtubeIntent.putExtra("Discover domain", true);
            youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(youtubeIntent);

        } else if (type.equalsIgnoreCase("groupon")) {
            // Intent screen groupon.
            Intent grouponIntent = new Intent(this, targetActivity);
            grouponIntent.putExtra("From deep link", true);
            grouponIntent.putExtra("TYPE", "groupon");
            grouponIntent.putExtra("Discover domain", true);
            grouponIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(grouponIntent);

        } else if (type.equalsIgnoreCase("coupondunia")) {
            // Intent screen coupondunia.
            Intent coupondunia = new Intent(this, targetActivity);
            coupondunia.putExtra("From deep link", true);
            coupondunia.putExtra("TYPE", "coupondunia");
            coupondunia.putExtra("Discover domain", true);
            coupondunia.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(coupondunia);

        } else if (type.equalsIgnoreCase("movie")) {
            // Intent screen movie.
            Intent movie = new Intent(this, targetActivity);
            movie.putExtra("From deep link", true);
            movie.putExtra("TYPE", "movie");
            movie.putExtra("Discover domain", true);
            movie.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(movie);

        } else if (type.equalsIgnoreCase("ola")) {
            // Intent screen ola.
            Intent ola = new Intent(this, targetActivity);
            ola.putExtra("From deep link", true);
            ola.putExtra("TYPE", "ola");
            ola.putExtra("Discover domain", true);
            ola.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(ola);

        } else if (type.equalsIgnoreCase("uber")) {
            // Intent screen uber.
            Intent uber = new Intent(this, targetActivity);
            uber.putExtra("From deep link", true);
            uber.putExtra("TYPE", "uber");
            uber.putExtra("Discover domain", true);
            uber.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(uber);

        } else if (type.equalsIgnoreCase("careem")) {
            // Intent screen careem.
            Intent careem = new Intent(this, targetActivity);
            careem.putExtra("From deep link", true);
            careem.putExtra("TYPE", "careem");
            careem.putExtra("Discover domain", true);
            careem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(careem);

        } else if (type.equalsIgnoreCase("food order online")) {
            // Intent screen food order online.
            Intent foodOrderOnline = new Intent(this, targetActivity);
            foodOrderOnline.putExtra("From deep link", true);
            foodOrderOnline.putExtra("TYPE", "food order online");
            foodOrderOnline.putExtra("Discover domain", true);
            foodOrderOnline.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(foodOrderOnline);

        } else if (type.equalsIgnoreCase("food top rated")) {
            // Intent screen food top rated.
            Intent foodTopRated = new Intent(this, targetActivity);
            foodTopRated.putExtra("From deep link", true);
            foodTopRated.putExtra("TYPE", "food top rated");
            foodTopRated.putExtra("Discover domain", true);
            foodTopRated.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(foodTopRated);

        } else if (type.equalsIgnoreCase("food nearby")) {
            // Intent screen food nearby.
            Intent foodNearby = new Intent(this, targetActivity);
            foodNearby.putExtra("From deep link", true);
            foodNearby.putExtra("TYPE", "food nearby");
            foodNearby.putExtra("Discover domain", true);
            foodNearby.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(foodNearby);

        } else if (type.equalsIgnoreCase("world")) {
            // Intent screen world.
            Intent world = new Intent(this, targetActivity);
            world.putExtra("From deep link", true);
            world.putExtra("TYPE", "world");
            world.putExtra("Discover domain", true);
            world.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(world);

        } else if (type.equalsIgnoreCase("challenges page")) {
            // Intent screen Challenge Page.
            Intent homeIntent = new Intent(this, targetActivity);
            homeIntent.putExtra("From deep link", true);
            homeIntent.putExtra("TYPE", "challenges page");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);

        } else if (type.equalsIgnoreCase("profile")) {
            // Intent to User Profile Screen.
            Intent profileIntent = new Intent(this, targetActivity);
            profileIntent.putExtra("From deep link", true);
            profileIntent.putExtra("TYPE", "profile");
            profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(profileIntent);

        } else if (type.equalsIgnoreCase("weekly challenge")) {
            // Intent screen Weekly Challenge.
            Intent challengeIntent = new Intent(this, targetActivity);
            challengeIntent.putExtra("From deep link", true);
            challengeIntent.putExtra("TYPE", "weekly challenge");
            challengeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(challengeIntent);

        } else {
            // An unrecognized type falls back to the normal launch with the intent saved in
            // onCreate, so unknown deep links still open the main screen with the original extras.
            callIntent(launchIntent);
        }
    }

    /**
     * Passes the shared text to targetActivity under "SHARED_TEXT", keeping the original action
     * and MIME type so the receiver can tell it is a share. If no EXTRA_TEXT is present, nothing
     * is started and the splash stays on screen.
     */
    void forwardSharedText(Intent netIntent) {
        String sharedText = netIntent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            // Forward the shared text to the target screen
            Intent chatIntent = new Intent(this, targetActivity);
            chatIntent.setAction(netIntent.getAction());
            chatIntent.setType(netIntent.getType());
            chatIntent.putExtra("SHARED_TEXT", sharedText);
            startActivity(chatIntent);
        }
    }

    /**
     * Same as forwardSharedText, but for a shared image URI, which is passed on unchanged under
     * EXTRA_STREAM. A missing stream starts nothing. Neither forward method sets task flags, so
     * the splash stays in the back stack.
     */
    void forwardSharedStream(Intent netIntent) {
        Uri stream = netIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (stream != null) {
            // Forward the shared image to the target screen
            Intent chatIntent = new Intent(this, targetActivity);
            chatIntent.setAction(netIntent.getAction());
            chatIntent.setType(netIntent.getType());
            chatIntent.putExtra(Intent.EXTRA_STREAM, stream);
            startActivity(chatIntent);
        }
    }

}
