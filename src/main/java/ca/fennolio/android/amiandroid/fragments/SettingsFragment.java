/*
 * Builds and wires the settings screen. onCreateView inflates the layout, and getControls stores
 * its views in fields. Each toggle and the caption size radio group is loaded from, and saved back
 * to, preferences kept by the application object. The three content source toggles act as one
 * choice: a check goes through onContentSourceToggleChanged, which saves three boolean keys and
 * resyncs every toggle under the isUpdatingContentSourceToggles guard. It then refreshes the host
 * activity's live tab and, on a real change, asks the browse page to refetch its homepage. On
 * first run, applyDefaultSettings writes defaults before any control reads its preference.
 */
package ca.fennolio.android.amiandroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.BuildConfig;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.GuidedTourActivity;
import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.activities.MainActivityTV;

/**
 * Settings page fragment. getControls and onCreateView fill the view fields from the inflated
 * layout, and a field stays null when the layout has no view with that id.
 */
public class SettingsFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Set in onCreate. Every preference read and write goes through it, so code using it needs
     * onCreate to have run first.
     */
    private AMIApplication application;
    ToggleButton onlyWifiToggle;
    ToggleButton ccToggle;
    ToggleButton amiTvContentToggle;
    ToggleButton amiTeleContentToggle;
    ToggleButton stagingContentToggle;
    ToggleButton tvPortraitThumbnailsToggle;
    ToggleButton analyticsToggle;
    RadioGroup captionSizeGroup;
    RadioButton captionSizeSmall;
    RadioButton captionSizeMedium;
    RadioButton captionSizeLarge;
    RadioButton captionSizeExtraLarge;
    TextView resetOnboardingTextView;
    ConstraintLayout emailCare;
    ConstraintLayout phoneCare;
    TextView tutLink;
    TextView termsAndCondLink;
    TextView aboutAmiLink;
    /**
     * True only while syncContentSourceToggles is calling setChecked. The listeners fired by those
     * calls return early, so they do not save again or re-enter the sync.
     */
    private boolean isUpdatingContentSourceToggles = false;

    TextView usageSettingsStatistics;
    /**
     * Counts taps on the usage statistics title, starting at 0. The check runs before the
     * increment, so taps one to six see 0 to 5 and do nothing. The seventh tap sees 6 and resets
     * onboarding, and every later tap resets it again.
     */
    public int usageStatisticsClicked = 0;

    /**
     * Sets an empty Bundle, so getArguments is non-null in onCreate but both parameter strings
     * read back as null.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public static SettingsFragment newInstance(String param1, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires an attached activity whose application is an AMIApplication. Otherwise
        // it throws before any view is built.
        application = ((AMIApplication) getActivity().getApplication());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 is recognised. Any other code falls through with no effect.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0)
                {
                    int grantResult = grantResults[0];  // 0 : grant state, - 1 - denied state
                }
                return;
            }
        }
    }

    /**
     * Writes false to the onboarded preference, so code that reads that key afterwards sees the
     * user as not onboarded. A long toast confirms the reset.
     */
    public void resetOnBoarding(){
        application.saveBooleanPreference(getString(R.string.preferences_onboarded), false);
        Toast.makeText(getContext(), "Onboarding state reset to FALSE", Toast.LENGTH_LONG).show();
    }
    /**
     * A null rootView falls back to getView(), which is only non-null after onCreateView has
     * returned. onCreateView therefore passes its freshly inflated root. Ids missing from the
     * layout leave their fields null. analyticsToggle is not looked up here.
     */
    public void getControls(View rootView){
        if(rootView == null)
            rootView = getView();
        usageSettingsStatistics = rootView.findViewById(R.id.usageSettingsStatisticsTitle);
        if(usageSettingsStatistics != null) {
            usageSettingsStatistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the check before the increment, the reset first fires on the seventh
                    // tap, when the counter already reads 6.
                    if(usageStatisticsClicked > 5){
                        resetOnBoarding();
                    }
                    usageStatisticsClicked++;
                }
            });
        }

        resetOnboardingTextView =rootView.findViewById(R.id.resetOnBoardingLabel);
        onlyWifiToggle = rootView.findViewById(R.id.onlywifiToggle);
        ccToggle = rootView.findViewById(R.id.ccToggle);
        amiTvContentToggle = rootView.findViewById(R.id.amiTvContentToggle);
        amiTeleContentToggle = rootView.findViewById(R.id.amiTeleContentToggle);
        stagingContentToggle = rootView.findViewById(R.id.stagingContentToggle);
        tvPortraitThumbnailsToggle = rootView.findViewById(R.id.tvPortraitThumbnailsToggle);
        captionSizeGroup = rootView.findViewById(R.id.captionSizeGroup);
        captionSizeSmall = rootView.findViewById(R.id.captionSizeSmall);
        captionSizeMedium = rootView.findViewById(R.id.captionSizeMedium);
        captionSizeLarge = rootView.findViewById(R.id.captionSizeLarge);
        captionSizeExtraLarge = rootView.findViewById(R.id.captionSizeExtraLarge);
        emailCare = rootView.findViewById(R.id.emailCare);
        phoneCare = rootView.findViewById(R.id.callCare);
        tutLink = rootView.findViewById(R.id.tutLink);
        aboutAmiLink = rootView.findViewById(R.id.aboutAmiLink);
        termsAndCondLink=rootView.findViewById(R.id.termsAndCondLink);
    }

    /**
     * Falls back to the default size string in two cases: when the key is absent, since the
     * default is passed to the load call, and when the stored value is null or empty.
     */
    private String getCaptionSizePreference() {
        String defaultValue = getString(R.string.preferences_closedCaptionSize_default);
        String captionSize = application.loadStringPreference(
                getString(R.string.preferences_closedCaptionSize),
                defaultValue);

        if (captionSize == null || captionSize.isEmpty()) {
            return defaultValue;
        }

        return captionSize;
    }

    /**
     * Compares against the small, extra large and large resource strings in that order. Any other
     * value, including the medium string or a stale stored string, selects the medium button.
     */
    private int getCaptionSizeRadioButtonId(String captionSize) {
        if (getString(R.string.preferences_closedCaptionSize_small).equals(captionSize)) {
            return R.id.captionSizeSmall;
        }

        if (getString(R.string.preferences_closedCaptionSize_extraLarge).equals(captionSize)) {
            return R.id.captionSizeExtraLarge;
        }

        if (getString(R.string.preferences_closedCaptionSize_large).equals(captionSize)) {
            return R.id.captionSizeLarge;
        }

        return R.id.captionSizeMedium;
    }

    /**
     * Must keep the same order and fallback as getCaptionSizeRadioButtonId, so the spoken label
     * always matches the checked button.
     */
    private String getCaptionSizeLabel(String captionSize) {
        if (getString(R.string.preferences_closedCaptionSize_small).equals(captionSize)) {
            return getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_SMALL);
        }

        if (getString(R.string.preferences_closedCaptionSize_extraLarge).equals(captionSize)) {
            return getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_EXTRA_LARGE);
        }

        if (getString(R.string.preferences_closedCaptionSize_large).equals(captionSize)) {
            return getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_LARGE);
        }

        return getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_MEDIUM);
    }

    /**
     * Returns at once when the layout has no caption size group. The individual buttons are
     * null-checked separately because any of them may also be absent.
     */
    private void setupCaptionSizeControls() {
        if (captionSizeGroup == null) {
            return;
        }

        String captionSize = getCaptionSizePreference();
        // The check is made before the listener is attached, so restoring the saved size does not
        // fire a save.
        captionSizeGroup.check(getCaptionSizeRadioButtonId(captionSize));
        captionSizeGroup.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_TITLE) + " " + getCaptionSizeLabel(captionSize));

        if (captionSizeSmall != null) {
            captionSizeSmall.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_SMALL));
        }

        if (captionSizeMedium != null) {
            captionSizeMedium.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_MEDIUM));
        }

        if (captionSizeLarge != null) {
            captionSizeLarge.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_LARGE));
        }

        if (captionSizeExtraLarge != null) {
            captionSizeExtraLarge.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_EXTRA_LARGE));
        }

        captionSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Starts at medium, so any other checked id is saved as medium. That includes -1,
                // which RadioGroup passes when the selection is cleared.
                String selectedSize = getString(R.string.preferences_closedCaptionSize_medium);

                if (checkedId == R.id.captionSizeSmall) {
                    selectedSize = getString(R.string.preferences_closedCaptionSize_small);
                } else if (checkedId == R.id.captionSizeExtraLarge) {
                    selectedSize = getString(R.string.preferences_closedCaptionSize_extraLarge);
                } else if (checkedId == R.id.captionSizeLarge) {
                    selectedSize = getString(R.string.preferences_closedCaptionSize_large);
                }

                application.saveStringPreference(getString(R.string.preferences_closedCaptionSize), selectedSize);
                // Updates the group's description so a screen reader hears the title followed by
                // the newly chosen size, for example the title plus the large label after tapping
                // large.
                captionSizeGroup.setContentDescription(getString(R.string.SETTINGS_VC_CLOSED_CAPTION_SIZE_TITLE) + " " + getCaptionSizeLabel(selectedSize));
            }
        });
    }

    /**
     * Picks the on or off string from the toggle's current checked state. Callers invoke this
     * after every change, because changing the checked state does not update this description.
     */
    private void updateToggleStateDescription(CompoundButton toggle) {
        if (toggle == null) {
            return;
        }

        ViewCompat.setStateDescription(
                toggle,
                toggle.isChecked()
                        ? getString(R.string.SETTINGS_VC_VOICEOVER_SWITCH_ON)
                        : getString(R.string.SETTINGS_VC_VOICEOVER_SWITCH_OFF)
        );
    }

    /**
     * Gives the toggle a content description and a current state description. The delegate then
     * reports the node as a Switch and moves the description into the node text, clearing the
     * node's content description so the label is read from the text instead.
     */
    private void setupSettingsToggleAccessibility(final ToggleButton toggle, final String contentDescription) {
        if (toggle == null) {
            return;
        }

        toggle.setContentDescription(contentDescription);
        updateToggleStateDescription(toggle);

        ViewCompat.setAccessibilityDelegate(toggle, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Switch.class.getName());
                info.setText(contentDescription);
                info.setContentDescription(null);
            }
        });
    }

    /**
     * Writes all three source keys, so exactly one is true when selectedConfig is "tv", "tele" or
     * "staging". It returns whether the application's selection before the write differed. For
     * example, old "tv" and selected "tele" saves false, true, false and returns true. oldConfig
     * must not be null, or the final equals call throws.
     */
    private boolean saveSelectedOttConfig(String selectedConfig) {
        String oldConfig = application.getSelectedOttConfig();

        application.saveBooleanPreference(
                getString(R.string.preferences_amitvContentSourceKey),
                "tv".equals(selectedConfig));
        application.saveBooleanPreference(
                getString(R.string.preferences_amiteleContentSourceKey),
                "tele".equals(selectedConfig));
        application.saveBooleanPreference(
                getString(R.string.preferences_stagingContentSourceKey),
                "staging".equals(selectedConfig));

        return !oldConfig.equals(selectedConfig);
    }

    /**
     * Reads the selection back from the application rather than taking it as an argument, so the
     * toggles show what is stored. The try/finally clears the guard even if a setChecked call
     * throws, which keeps later user taps from being ignored.
     */
    private void syncContentSourceToggles() {
        String selectedConfig = application.getSelectedOttConfig();

        isUpdatingContentSourceToggles = true;

        try {
            if (amiTvContentToggle != null) {
                amiTvContentToggle.setChecked("tv".equals(selectedConfig));
                updateToggleStateDescription(amiTvContentToggle);
            }

            if (amiTeleContentToggle != null) {
                amiTeleContentToggle.setChecked("tele".equals(selectedConfig));
                updateToggleStateDescription(amiTeleContentToggle);
            }

            if (stagingContentToggle != null) {
                stagingContentToggle.setChecked("staging".equals(selectedConfig));
                updateToggleStateDescription(stagingContentToggle);
            }
        } finally {
            isUpdatingContentSourceToggles = false;
        }
    }

    /**
     * Changes fired during a sync are ignored. Unchecking saves nothing: the sync sets every
     * toggle back from the stored selection, so tapping the checked toggle leaves it checked.
     */
    private void onContentSourceToggleChanged(String selectedConfig, boolean isChecked) {
        if (isUpdatingContentSourceToggles) {
            return;
        }

        if (!isChecked) {
            syncContentSourceToggles();
            return;
        }

        // Saving comes first so that the sync and the live tab refresh both read the new
        // selection. The homepage is refetched only when the selection actually changed.
        boolean didChange = saveSelectedOttConfig(selectedConfig);
        syncContentSourceToggles();
        refreshLiveTabVisibility();

        if (didChange) {
            BrowseFragment browseFragment = getBrowseFragment();

            if (browseFragment != null) {
                browseFragment.fetchOTTHomepage();
            }
        }
    }

    /**
     * Only MainActivity and MainActivityTV have the refresh method. Any other host, or a null
     * activity, does nothing.
     */
    private void refreshLiveTabVisibility() {
        Activity activity = getActivity();

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshLiveTabVisibility();
        } else if (activity instanceof MainActivityTV) {
            ((MainActivityTV) activity).refreshLiveTabVisibility();
        }
    }

    /**
     * Runs after the portrait thumbnail preference is saved. The only refresh done here is a
     * homepage refetch on the browse page, when that page can be found.
     */
    private void refreshBrowseThumbnailLayouts() {
        BrowseFragment browseFragment = getBrowseFragment();

        if (browseFragment != null) {
            browseFragment.fetchOTTHomepage();
        }
    }

    /**
     * The tag "android:switcher:" plus the pager id plus ":0" is the one FragmentPagerAdapter
     * gives the page at position 0 of the pager with id R.id.pager. A missing fragment manager
     * gives null. Any exception, such as a ClassCastException when that page is not a
     * BrowseFragment, is also turned into null.
     */
    private BrowseFragment getBrowseFragment() {
        if (getFragmentManager() == null) {
            return null;
        }

        try {
            return (BrowseFragment) getFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Cleared in onDetach. onButtonPressed only calls it when it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible on a device that is not a TV, the host activity is locked
        // to portrait. On a TV the orientation is left as it is.
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null && !application.checkIfTV()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_page_settings, container, false);
        View developerSection = rootView.findViewById( R.id.developerSection );
        View stagingContentSourceSetting = rootView.findViewById( R.id.stagingContentSourceSetting );

        // Must run before the listener setup below, which reads the view fields this fills.
        getControls(rootView);

        if (developerSection != null) {
            // The developer section is shown only in debug builds, and the staging source row is
            // hidden in release builds.
            developerSection.setVisibility(BuildConfig.DEBUG ? View.VISIBLE : View.GONE);
        }

        if (stagingContentSourceSetting != null && !BuildConfig.DEBUG) {
            stagingContentSourceSetting.setVisibility(View.GONE);
        }

        View tvDisplaySettings = rootView.findViewById( R.id.tvDisplaySettings );

        if (tvDisplaySettings != null) {
            // The TV display settings block is visible only when the application reports a TV
            // device.
            tvDisplaySettings.setVisibility(application.checkIfTV() ? View.VISIBLE : View.GONE);
        }

        TextView helpLink = rootView.findViewById(R.id.helpLink);

        if (helpLink != null) {
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();

                    if (activity != null) {
                        // Switches the host's pager to the help page, using the index taken from
                        // the application's page numbers.
                        application.setPagerItem(activity, AMIApplication.pageNumbers.help.index());
                    }
                }
            });

            helpLink.setContentDescription(
                    getString(R.string.TAB_BAR_HELP_TAB_TITLE) + ", "
                            + getString(R.string.link_hint)
            );
        }

        // An absent key counts as a first run. applyDefaultSettings then writes false, so the
        // defaults are applied once. This must come before the toggles, the caption group and the
        // source sync read their preferences.
        Boolean firstRun = application.loadBooleanPreference(getString(R.string.preferences_firstrun), true);
        if (firstRun) {
            applyDefaultSettings();
        }

        if(resetOnboardingTextView != null)
        resetOnboardingTextView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  resetOnBoarding();
              }
          });
            if (onlyWifiToggle != null) {
                // Defaults to on when nothing is saved. The state is set before the listener is
                // attached, so loading the value does not save it back.
                onlyWifiToggle.setChecked(application.loadBooleanPreference(getString(R.string.preferences_downloadOnWiFiOnly), true));
                onlyWifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        application.saveBooleanPreference(getString(R.string.preferences_downloadOnWiFiOnly), isChecked);
                        updateToggleStateDescription(buttonView);
                    }
                });
                setupSettingsToggleAccessibility(
                        onlyWifiToggle,
                        getString(R.string.SETTINGS_VC_NETWORK_SETTING_TITLE)
                                + " " + getString(R.string.SETTINGS_VC_NETWORK_SETTING_INFO)
                );
            }



            if (ccToggle != null) {
                // Closed captioning also defaults to on when the key is absent.
                ccToggle.setChecked(application.loadBooleanPreference(getString(R.string.preferences_closedCaptioning), true));
                ccToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        application.saveBooleanPreference(getString(R.string.preferences_closedCaptioning), isChecked);
                        updateToggleStateDescription(buttonView);
                    }
                });
                setupSettingsToggleAccessibility(
                        ccToggle,
                        getString(R.string.SETTINGS_VC_CLOSED_CAPTIONING_TITLE)
                                + " " + getString(R.string.SETTINGS_VC_CLOSED_CAPTIONING_INFO)
                );
            }

            if (tvPortraitThumbnailsToggle != null) {
                // Portrait thumbnails default to off when the key is absent.
                tvPortraitThumbnailsToggle.setChecked(
                        application.loadBooleanPreference(getString(R.string.preferences_tvPortraitBrowseThumbnails), false)
                );
                tvPortraitThumbnailsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        application.saveBooleanPreference(getString(R.string.preferences_tvPortraitBrowseThumbnails), isChecked);
                        updateToggleStateDescription(buttonView);
                        // Refreshing after the save lets the browse page refetch with the new
                        // preference already stored.
                        refreshBrowseThumbnailLayouts();
                    }
                });
                setupSettingsToggleAccessibility(
                        tvPortraitThumbnailsToggle,
                        getString(R.string.SETTINGS_VC_TV_PORTRAIT_THUMBNAILS_TITLE)
                                + " " + getString(R.string.SETTINGS_VC_TV_PORTRAIT_THUMBNAILS_INFO)
                );
            }

        setupCaptionSizeControls();

        // Unlike the other toggles, this one is used without a null check, so the layout must
        // contain R.id.analyticsToggle.
        analyticsToggle = rootView.findViewById(R.id.analyticsToggle);

        analyticsToggle.setChecked(application.loadBooleanPreference(getString(R.string.preferences_googleAnalyticsKey), true));

        analyticsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                application.saveBooleanPreference(getString(R.string.preferences_googleAnalyticsKey), isChecked);
                updateToggleStateDescription(buttonView);
            }
        });

            setupSettingsToggleAccessibility(
                    analyticsToggle,
                    getString(R.string.SETTINGS_VC_GOOGLE_ANALYTICS_TITLE)
                            + " " + getString(R.string.SETTINGS_VC_GOOGLE_ANALYTICS_INFO)
            );

        // Sets the initial source toggle states before their listeners exist, so this first sync
        // cannot trigger a save or a homepage refetch.
        syncContentSourceToggles();

        if (amiTvContentToggle != null) {
            amiTvContentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onContentSourceToggleChanged("tv", isChecked);
                }
            });
            setupSettingsToggleAccessibility(
                    amiTvContentToggle,
                    getString(R.string.SETTINGS_VC_AMI_TV_CONTENT_SOURCE_INFO)
            );
        }

        if (amiTeleContentToggle != null) {
            amiTeleContentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onContentSourceToggleChanged("tele", isChecked);
                }
            });
            setupSettingsToggleAccessibility(
                    amiTeleContentToggle,
                    getString(R.string.SETTINGS_VC_AMI_TELE_CONTENT_SOURCE_INFO)
            );
        }

        if (stagingContentToggle != null) {
            stagingContentToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onContentSourceToggleChanged("staging", isChecked);
                }
            });
            setupSettingsToggleAccessibility(
                    stagingContentToggle,
                    getString(R.string.SETTINGS_VC_STAGING_CONTENT_SOURCE_INFO)
            );
        }

        if(emailCare != null)
        emailCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SENDTO with a mailto URI targets email apps only, with the address taken from a
                // string resource.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse( "mailto:" + getString(R.string.SETTINGS_VC_CUSTOMER_CARE_EMAIL_INFO)));
                startActivity(emailIntent);
            }
        });


        if(phoneCare != null)
        phoneCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call
                // itself, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.SETTINGS_VC_CUSTOMER_CARE_PHONE_INFO)));
                startActivity(intent);
            }
        });

        if(aboutAmiLink != null)
        aboutAmiLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.SETTINGS_VC_URL_ABOUT_AMI);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        if(tutLink != null)
        tutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guided tour with a "sender" extra of "settings", so the tour can tell
                // where it was launched from.
                Intent i = new Intent(getContext(), GuidedTourActivity.class);
                Bundle b = new Bundle();
                b.putString("sender","settings");
                i.putExtras(b);
                startActivity(i);
            }
        });

        if(termsAndCondLink != null)
        termsAndCondLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.SETTINGS_VC_URL_TERMS_CONDITIONS);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        ConstraintLayout wifiSetting = rootView.findViewById(R.id.wifiSetting);
        if(wifiSetting != null) {
            // Uses the application's shared focus listener for TV setting rows. A click on the row
            // toggles onlyWifiToggle, whose own listener then saves the new value. This assumes
            // the toggle is present whenever this row is.
            wifiSetting.setOnFocusChangeListener(application.appTVSettingItemFocusChangeListener);
            wifiSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onlyWifiToggle.toggle();
                }
            });
        }

        ConstraintLayout closeCaptioningSetting = rootView.findViewById(R.id.closeCaptioningSettingTitle);
        if(closeCaptioningSetting != null) {
            closeCaptioningSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the switch fires its listener, so the closed captioning preference
                    // is saved as if the switch itself had been tapped. This assumes ccToggle is
                    // present whenever this row is.
                    ccToggle.toggle();
                }
            });
        }

        TextView accessSettingsTitle = rootView.findViewById(R.id.accessSettingsTitle);
        if(accessSettingsTitle != null){
            ViewCompat.setAccessibilityDelegate(accessSettingsTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            // Marks the section title as a heading, so screen reader users can
                            // jump between settings sections. The same delegate is repeated for
                            // each title below.
                            info.setHeading(true);
                        }
                    });
        }

        TextView networkSettingsTitle = rootView.findViewById(R.id.networkSettingsTitle);
        if(networkSettingsTitle != null){
            ViewCompat.setAccessibilityDelegate(networkSettingsTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }

        TextView detailsSectionTitle = rootView.findViewById(R.id.detailsSectionTitle);
        if(detailsSectionTitle != null){
            ViewCompat.setAccessibilityDelegate(detailsSectionTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }

        TextView customerCareTitle = rootView.findViewById(R.id.customerCareTitle);
        if(customerCareTitle != null){
            ViewCompat.setAccessibilityDelegate(customerCareTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }

        TextView usageSettingsStatisticsTitle = rootView.findViewById(R.id.usageSettingsStatisticsTitle);
        if(usageSettingsStatisticsTitle != null){
            ViewCompat.setAccessibilityDelegate(usageSettingsStatisticsTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }

        TextView contentSourcesSettingsTitle = rootView.findViewById(R.id.contentSourcesSettingsTitle);
        if(contentSourcesSettingsTitle != null){
            ViewCompat.setAccessibilityDelegate(contentSourcesSettingsTitle,
                    new AccessibilityDelegateCompat(){
                        @Override
                        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                            super.onInitializeAccessibilityNodeInfo(host, info);
                            info.setHeading(true);
                        }
                    });
        }


        return rootView;
    }

        /**
         * English gets the "tv" source and every other language gets "tele". Staging is always off
         * and the caption size is set to its default. The first-run flag is written last, so if
         * any earlier write throws, the next launch applies the defaults again.
         */
        private void applyDefaultSettings() {
        String language = application.getLanguage();
        if ("en".equals(language)) {
            application.saveBooleanPreference(getString(R.string.preferences_amiteleContentSourceKey), false);
            application.saveBooleanPreference(getString(R.string.preferences_amitvContentSourceKey), true);
            application.saveBooleanPreference(getString(R.string.preferences_stagingContentSourceKey), false);
        } else
        {
            application.saveBooleanPreference(getString(R.string.preferences_amiteleContentSourceKey), true);
            application.saveBooleanPreference(getString(R.string.preferences_amitvContentSourceKey), false);
            application.saveBooleanPreference(getString(R.string.preferences_stagingContentSourceKey), false);
        }
        application.saveStringPreference(
                getString(R.string.preferences_closedCaptionSize),
                getString(R.string.preferences_closedCaptionSize_default));
        application.saveBooleanPreference(getString(R.string.preferences_firstrun), false);
    }
    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the URI to the listener only when one is set.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach drops the reference to the departing host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }
}
