/*
 * Shows a non-cancelable floating dialog for one skin, with buttons to install it as a pack, save
 * it to the gallery, edit it in an external app, or close. The install and download buttons first
 * check the storage permission on older Android versions, then gate the action behind a rewarded
 * ad: Yandex when MyApp.getCheckRus() is true, Appodeal otherwise. If no rewarded ad is ready, the
 * action runs at once. Downloads run as WorkManager jobs whose unique name ends in timeStamp, and
 * a LiveData observer turns the download card into an "open gallery" link when the job succeeds.
 * MainViewModel is scoped to the activity and supplies the native and rewarded ads this dialog
 * observes.
 */
package com.norlavik.babyskins.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.norlavik.babyskins.MyApp;
import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.managers.AdShowManager;
import com.norlavik.babyskins.data.viewmodel.MainViewModel;
import com.norlavik.babyskins.jobs.DownloadBitmapToGallery;
import com.norlavik.babyskins.jobs.MakeSkinPack;
import com.norlavik.babyskins.ui.views.ads.NativeInstall;
import com.norlavik.babyskins.ui.views.minecraftskinrender.MinecraftUtils;
import com.norlavik.babyskins.ui.views.photoview.fragment.PreviewPhoto;
import com.norlavik.babyskins.utils.Base64Util;
import com.norlavik.babyskins.utils.MyConfig;
import com.norlavik.babyskins.utils.RequestPermission;
import com.norlavik.babyskins.utils.ShowOnMarket;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The fragment keeps no strong state beyond its arguments, timeStamp and isDownloading. The ad
 * objects are pushed in by MainViewModel observers, and skinUri is filled only after a download
 * job succeeds.
 */
public class InstallFragment extends AppCompatDialogFragment {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String SKIN_BITMAP = "skin_bitmap";
    private static final String SKIN_ID = "skin_id";
    private static final String AVATAR_BITMAP = "avatar_bitmap";
    private static final String SKIN_NAME = "skin_name";

    /**
     * skinUri stays null until the download work reports a "uriString" output. timeStamp names
     * this dialog's download job and must stay the same across recreation.
     */
    private String skinUri, timeStamp;
    private Bitmap mSkinBitmap, mAvatarBitmap;
    private MainViewModel mSkinViewModel;
    private ImageView mImageIconDownload, mImageIconEdit, mSkinIcon;
    private TextView mTextViewDownload;
    /**
     * Chooses which action onAdDismissedFullScreenContent runs once a Google rewarded ad closes.
     * BLANK means neither action.
     */
    private REWARD_STATUS mStatus;
    private RewardedAd mRewardedAd;
    private LinearLayoutCompat mContainerAdDownload, mContainerAdInstall;
    private CardView mNativeCardView;
    private NativeInstall mAdView;
    /**
     * Set once the first successful download result is seen and saved across recreation, so the
     * success toast is not repeated and the download ad container stays hidden.
     */
    private boolean isDownloading;
    private ShimmerFrameLayout mShimmer;
    private int mSkinId;
    /**
     * Reward amount from the last Yandex onRewarded callback. Zero means no reward was earned, so
     * onAdDismissed does nothing.
     */
    private int rewardedYandex = 0;
    private com.yandex.mobile.ads.rewarded.RewardedAd rewardedAdYandex;
    private String mSkinName;

    /**
     * The only way to build this fragment with its data: onCreate reads the arguments without a
     * null check, so an instance created without them fails there.
     */
    public static InstallFragment newInstance(Bitmap skin, Bitmap avatar, int id, String name) {
        InstallFragment fragment = new InstallFragment();
        Bundle args = new Bundle();
        args.putParcelable(SKIN_BITMAP, skin);
        args.putInt(SKIN_ID, id);
        args.putParcelable(AVATAR_BITMAP, avatar);
        args.putString(SKIN_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE plus the FloatingDialog theme make the dialog frameless.
        // setCancelable(false) blocks dismissal by back press or an outside tap, so the close
        // button is the way out.
        setStyle(STYLE_NO_TITLE, R.style.FloatingDialog);
        // Bitmaps come back from the arguments Bundle, which the fragment manager also restores
        // after recreation, so they survive a configuration change.
        mSkinBitmap = getArguments().getParcelable(SKIN_BITMAP);
        mAvatarBitmap = getArguments().getParcelable(AVATAR_BITMAP);
        mSkinId = getArguments().getInt(SKIN_ID);
        mSkinName = getArguments().getString(SKIN_NAME);
        setCancelable(false);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Clears the install native ad in the shared view model before the dialog goes, as the
        // close button does, so the ad is not left in the activity-scoped model.
        mSkinViewModel.resetNativeAdInstall();
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before any content is set on the window. The dialog returned by
        // super has no content view yet at this point.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    // Opens the skin in the external skin editor, or offers to install the editor if it is missing
    private void editSkin(Bitmap skin) {
        // Nothing is sent when there is no skin.
        if (skin == null) return;
        try {
            // Starts the editor through a custom action string. If no app handles it,
            // startActivity throws and the catch offers the store listing instead.
            Intent intent = new Intent("com.norlavik.skineditorforminecraftpe.Skins");
            intent.putExtra("from_other_app_intent", true);
            // The skin travels as a Base64 string extra alongside a flag marking the launch as
            // coming from another app.
            intent.putExtra("from_other_b64", Base64Util.encodeBase64(skin));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // The fallback dialog's positive button opens the editor's store page through
            // ShowOnMarket. The negative button only closes the dialog.
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext(), R.style.MyDialogTheme);
            builder.setMessage(getString(R.string.install_skin_editor))
                    .setPositiveButton(R.string.edit_install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ShowOnMarket.show(getActivity(), "com.norlavik.skineditorforminecraftpe");
                        }
                    })
                    .setNegativeButton(R.string.edit_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // The button can only be found after show(), because the dialog's views do not exist
            // before then. Any failure to restyle it is logged and the dialog still works.
            try {
                ((Button) alert.findViewById(android.R.id.button1)).setBackgroundColor(resolveColor(R.attr.colorAccentTheme));
                ((Button) alert.findViewById(android.R.id.button1)).setTextColor(Color.WHITE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up a theme attribute on the activity theme, following references because resolveRefs
     * is true. For a color attribute, data holds the packed ARGB int.
     */
    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // timeStamp is saved so the restored dialog observes the same unique work name as before,
        // and isDownloading keeps the already-downloaded state.
        outState.putString("timestamp", timeStamp);
        outState.putBoolean("download", isDownloading);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.card_skin_install, container, false);
        mContainerAdDownload = v.findViewById(R.id.card_skin_container_ad);
        mContainerAdInstall = v.findViewById(R.id.card_skin_container_ad_install);
        mSkinIcon = v.findViewById(R.id.skin_preview_download);
        mNativeCardView = v.findViewById(R.id.native_ad_container);
        mAdView = v.findViewById(R.id.template_view_native);

        mImageIconDownload = v.findViewById(R.id.card_skin_install_image);
        mTextViewDownload = v.findViewById(R.id.card_skin_install_text);

        mImageIconEdit = v.findViewById(R.id.card_skin_edit_image);

        mShimmer = v.findViewById(R.id.shimmer_install_card);

        // Uses the activity as owner, so the ads and download counts are shared with other screens
        // of the same activity and outlive this dialog.
        mSkinViewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);

        // On recreation, both values come from the saved state. On a fresh open, a new timestamp
        // with millisecond precision is made, so two dialogs opened within the same second still
        // get different work names.
        if (savedInstanceState != null) {
            timeStamp = savedInstanceState.getString("timestamp");
            isDownloading = savedInstanceState.getBoolean("download");
        } else {
            timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        }

        // If no avatar was passed, the layout's default image stays.
        if (mAvatarBitmap != null) mSkinIcon.setImageBitmap(mAvatarBitmap);

        setCancelable(false);
        // Registers the Google rewarded-ad observer before the click listeners that rely on the ad
        // being set up.
        loadRewardedAds();
        mShimmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag check stops a second tap from stacking another preview while one is
                // open.
                if (getChildFragmentManager().findFragmentByTag("preview_photo") == null) {
                    final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ArrayList<String> list = new ArrayList<>();
                    // The loop runs for i = 1 to 7, giving seven tutorial image URLs, teach/1.jpg
                    // through teach/7.jpg, under MyConfig.CONTENT_URL. The preview opens at index
                    // 0.
                    for (int i = 1; i < 8; i++) {
                        list.add(MyConfig.CONTENT_URL + "teach/" + i + ".jpg");
                    }
                    ft.add(PreviewPhoto.newInstance(list, 0), "preview_photo");
                    ft.commitAllowingStateLoss();
                }
            }
        });
        v.findViewById(R.id.close_skin_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the native ad before dismissing. The AllowingStateLoss variant avoids an
                // exception if the state was already saved.
                mSkinViewModel.resetNativeAdInstall();
                dismissAllowingStateLoss();
            }
        });
        v.findViewById(R.id.install_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Below Android 10 (API 29), writing to shared storage needs
                // WRITE_EXTERNAL_STORAGE. Without it, the permission is requested and the tap
                // ends, so the user has to tap again after granting.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        RequestPermission.setWriteExternalPermission(requireActivity());
                        return;
                    }
                }
                // No skin means no action. isJobDoing blocks a second pack build while one is
                // running; each path calls setJobDoing before makePack to set that guard.
                if (mSkinBitmap != null && !MakeSkinPack.isJobDoing()) {
                    if (MyApp.getCheckRus()) {
                        // rewardedAdYandex is whatever the view model last published through the
                        // observer below. It is null when no ad is loaded, and then the install
                        // proceeds without a reward.
                        if (rewardedAdYandex != null){
                            rewardedAdYandex.setAdEventListener(new RewardedAdEventListener() {
                                @Override
                                public void onAdShown() {

                                }

                                @Override
                                public void onAdFailedToShow(@NonNull final AdError adError) {
                                    // If the ad cannot be shown, the view model's Yandex ad is
                                    // cleared, and nothing is installed for this tap.
                                    mSkinViewModel.resetRewardedYandexAds();
                                }

                                @Override
                                public void onAdDismissed() {
                                    // Runs only if the dialog is still attached, because this
                                    // callback can arrive after it was closed and
                                    // requireActivity() would then throw. Install, like the
                                    // download path, accepts any nonzero reward amount.
                                    if (isAdded() && rewardedYandex != 0){
                                        MakeSkinPack.setJobDoing();
                                        MinecraftUtils.killMinecraft(requireActivity());
                                        Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                                        ArrayList<Bitmap> list = new ArrayList<>();
                                        list.add(mSkinBitmap);
                                        MakeSkinPack.makePack("Baby", String.valueOf(mSkinId), MyApp.getAppContext(), list);
                                        rewardedYandex = 0;
                                        mSkinViewModel.resetRewardedYandexAds();
                                        mSkinViewModel.loadRewardedYandex(requireActivity());
                                    }
                                }

                                @Override
                                public void onRewarded(@NonNull final Reward reward) {
                                    // Stores the amount for onAdDismissed. For example, a reward
                                    // of 1 makes rewardedYandex nonzero, so the dismissal builds
                                    // the pack and then sets it back to 0.
                                    rewardedYandex = reward.getAmount();
                                }

                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onAdImpression(@Nullable final ImpressionData impressionData) {

                                }
                            });
                            rewardedAdYandex.show(requireActivity());
                        }
                        else{
                            // No Yandex ad is ready: the pack is built straight away, with the
                            // same steps as the reward path. AdShowManager is then asked to show
                            // an ad immediately instead.
                            MakeSkinPack.setJobDoing();
                            MinecraftUtils.killMinecraft(requireActivity());
                            Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                            ArrayList<Bitmap> list = new ArrayList<>();
                            list.add(mSkinBitmap);
                            MakeSkinPack.makePack("Baby", String.valueOf(mSkinId), MyApp.getAppContext(), list);
                            AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
                        }
                    } else {
                        // The Appodeal path gates on a preloaded rewarded video. The pack is built
                        // only from onRewardedVideoFinished, so closing the video early builds
                        // nothing.
                        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                            Appodeal.show(requireActivity(), Appodeal.REWARDED_VIDEO);
                            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                                @Override
                                public void onRewardedVideoLoaded(boolean isPrecache) {

                                }

                                @Override
                                public void onRewardedVideoFailedToLoad() {

                                }

                                @Override
                                public void onRewardedVideoShown() {

                                }

                                @Override
                                public void onRewardedVideoShowFailed() {

                                }

                                @Override
                                public void onRewardedVideoFinished(double amount, String name) {
                                    // Same pack-building steps as the other install paths: mark
                                    // the job, call MinecraftUtils.killMinecraft, show the toast,
                                    // and hand a one-element bitmap list to makePack under "Baby"
                                    // and the skin id.
                                    MakeSkinPack.setJobDoing();
                                    MinecraftUtils.killMinecraft(requireActivity());
                                    Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                                    ArrayList<Bitmap> list = new ArrayList<>();
                                    list.add(mSkinBitmap);
                                    MakeSkinPack.makePack("Baby", String.valueOf(mSkinId), MyApp.getAppContext(), list);
                                }

                                @Override
                                public void onRewardedVideoClosed(boolean finished) {

                                }

                                @Override
                                public void onRewardedVideoExpired() {

                                }

                                @Override
                                public void onRewardedVideoClicked() {

                                }
                            });
                        } else {
                            // With no Appodeal video loaded, the pack is built at once. Unlike the
                            // Yandex fallback, no AdShowManager call follows.
                            MakeSkinPack.setJobDoing();
                            MinecraftUtils.killMinecraft(requireActivity());
                            Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                            ArrayList<Bitmap> list = new ArrayList<>();
                            list.add(mSkinBitmap);
                            MakeSkinPack.makePack("Baby", String.valueOf(mSkinId), MyApp.getAppContext(), list);
                        }
                    }
                }
            }
        });
        // After a restore where a download already succeeded, the download ad container stays
        // hidden. The install container is always shown.
        if (!isDownloading) mContainerAdDownload.setVisibility(View.VISIBLE);
        mContainerAdInstall.setVisibility(View.VISIBLE);
        v.findViewById(R.id.download_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        RequestPermission.setWriteExternalPermission(requireActivity());
                        return;
                    }
                }
                // Once a download has succeeded, the same button opens the saved image instead of
                // downloading again.
                if (skinUri != null) {
                    Uri fileUri = Uri.parse(skinUri);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // Lets the viewing app read the content Uri produced by the download work.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setData(fileUri);
                    startActivity(intent);
                } else {
                    // Download follows the same ad choice as install, but every path records the
                    // download with setDownloads(mSkinId) and passes timeStamp so the observer
                    // below can see the job.
                    if (mSkinBitmap != null) {
                        if (MyApp.getCheckRus()) {
                            if (rewardedAdYandex != null){
                                rewardedAdYandex.setAdEventListener(new RewardedAdEventListener() {
                                    @Override
                                    public void onAdShown() {

                                    }

                                    @Override
                                    public void onAdFailedToShow(@NonNull final AdError adError) {
                                        mSkinViewModel.resetRewardedYandexAds();
                                    }

                                    @Override
                                    public void onAdDismissed() {
                                        // As with install, this runs only while attached and only
                                        // after a nonzero reward.
                                        if (isAdded() && rewardedYandex != 0){
                                            DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                            mSkinViewModel.setDownloads(mSkinId);
                                            // Hides the download ad container at once. The work
                                            // observer hides it again on success.
                                            mContainerAdDownload.setVisibility(View.GONE);
                                            rewardedYandex = 0;
                                            mSkinViewModel.resetRewardedYandexAds();
                                            mSkinViewModel.loadRewardedYandex(requireActivity());
                                        }
                                    }

                                    @Override
                                    public void onRewarded(@NonNull final Reward reward) {
                                        // Read by onAdDismissed above, which checks it is nonzero
                                        // and then sets it back to 0 after starting the download.
                                        rewardedYandex = reward.getAmount();
                                    }

                                    @Override
                                    public void onAdClicked() {

                                    }

                                    @Override
                                    public void onAdImpression(@Nullable final ImpressionData impressionData) {

                                    }
                                });
                                rewardedAdYandex.show(requireActivity());
                            }
                            else{
                                // The fallback without a Yandex ad downloads immediately, then
                                // shows an AdShowManager ad.
                                DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                mSkinViewModel.setDownloads(mSkinId);
                                mContainerAdDownload.setVisibility(View.GONE);
                                // Triggers an immediate ad through AdShowManager after the
                                // download has been started.
                                AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
                            }
                        } else {
                            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                Appodeal.show(requireActivity(), Appodeal.REWARDED_VIDEO);
                                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                                    @Override
                                    public void onRewardedVideoLoaded(boolean isPrecache) {

                                    }

                                    @Override
                                    public void onRewardedVideoFailedToLoad() {

                                    }

                                    @Override
                                    public void onRewardedVideoShown() {

                                    }

                                    @Override
                                    public void onRewardedVideoShowFailed() {

                                    }

                                    @Override
                                    public void onRewardedVideoFinished(double amount, String name) {
                                        // Starts the download only when the video finishes. Unlike
                                        // the Yandex path, it leaves the download ad container for
                                        // the work observer to hide.
                                        DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                        mSkinViewModel.setDownloads(mSkinId);
                                    }

                                    @Override
                                    public void onRewardedVideoClosed(boolean finished) {

                                    }

                                    @Override
                                    public void onRewardedVideoExpired() {

                                    }

                                    @Override
                                    public void onRewardedVideoClicked() {

                                    }
                                });
                            } else {
                                // No Appodeal video loaded: the download and the count update
                                // happen at once, followed by an AdShowManager ad.
                                DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                mSkinViewModel.setDownloads(mSkinId);
                                AdShowManager.showAds(AdShowManager.STATUS.IMMEDIATELY);
                            }
                        }
                    }
                }
            }
        });
        v.findViewById(R.id.edit_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editSkin returns early when there is no skin bitmap.
                editSkin(mSkinBitmap);
            }
        });
        // The work name must match the one used for this dialog's download. Because it ends in
        // timeStamp, a restored dialog reattaches to a job started before recreation. The observer
        // is bound to the view lifecycle, so it stops when the view is destroyed.
        WorkManager.getInstance(getActivity())
                .getWorkInfosForUniqueWorkLiveData("baby_skins_for_minecraft_2" + timeStamp)
                .observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                    @Override
                    public void onChanged(List<WorkInfo> workInfoList) {
                        // Only the first WorkInfo for the unique name is read, and only finished
                        // states change anything. Enqueued and running updates are ignored.
                        if (workInfoList != null && workInfoList.size() > 0) {
                            WorkInfo workInfo = workInfoList.get(0);
                            if (workInfo.getState().isFinished()) {
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    if (!isDownloading) {
                                        isDownloading = true;
                                        // The toast shows once per download, whichever path
                                        // started it, and the Yandex reward counter is cleared.
                                        Toast.makeText(getContext(), R.string.download_skin, Toast.LENGTH_SHORT).show();
                                        rewardedYandex = 0;
                                    }
                                    // The success UI is applied on every delivery, including the
                                    // replay after recreation. That is why the card shows "open
                                    // gallery" again after a rotation, without a second toast.
                                    mShimmer.setVisibility(View.VISIBLE);
                                    mShimmer.startShimmer();
                                    // This Uri is what the download button opens afterwards. It
                                    // stays null if the work output has no "uriString".
                                    skinUri = workInfo.getOutputData().getString("uriString");
                                    mTextViewDownload.setText(getString(R.string.open_gallery));
                                    mImageIconDownload.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_mark));
                                    int color = resolveColor(R.attr.colorDarkTheme);
                                    ImageViewCompat.setImageTintList(mImageIconDownload, ColorStateList.valueOf(color));
                                    // After success, the download ad container is hidden no matter
                                    // which ad path started the job.
                                    mContainerAdDownload.setVisibility(View.GONE);
                                } else {
                                    // Failed or cancelled work only shows an error toast, and the
                                    // download card keeps its download action.
                                    Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
        // Observed with the fragment as owner rather than the view. A null value leaves the native
        // card as it was, so clearing the ad does not hide a card already shown.
        mSkinViewModel.getNativeAdInstall().observe(this, new Observer<NativeAd>() {
            @Override
            public void onChanged(NativeAd nativeAd) {
                if (nativeAd != null) {
                    mNativeCardView.setVisibility(View.VISIBLE);
                    mAdView.setNativeAd(nativeAd);
                }
            }
        });
        // Keeps the field in step with the view model, so after the Yandex ad is reloaded the next
        // click uses the new ad.
        mSkinViewModel.getRewardedAdYandex().observe(this, new Observer<com.yandex.mobile.ads.rewarded.RewardedAd>() {
            @Override
            public void onChanged(com.yandex.mobile.ads.rewarded.RewardedAd rewardedAd) {
                rewardedAdYandex = rewardedAd;
            }
        });
        return v;
    }

    /**
     * Sets a full-screen callback on each non-null Google rewarded ad the view model publishes.
     * Which action runs on dismissal depends on mStatus at that moment.
     */
    private void loadRewardedAds() {
        mSkinViewModel.getRewardedAd().observe(this, new Observer<RewardedAd>() {
            @Override
            public void onChanged(RewardedAd rewardedAd) {
                if (rewardedAd != null) {
                    mRewardedAd = rewardedAd;
                    mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The ad object is dropped once dismissed, and a fresh one is
                            // requested from the view model at the end of this callback.
                            mRewardedAd = null;
                            // DOWNLOAD starts the gallery download and counts it. INSTALL builds
                            // the pack with the same steps as the click paths. BLANK runs neither.
                            if (mStatus == REWARD_STATUS.DOWNLOAD) {
                                DownloadBitmapToGallery.startDownload(mSkinName, MyApp.getAppContext(), mSkinBitmap, timeStamp);
                                mSkinViewModel.setDownloads(mSkinId);
                            } else if (mStatus == REWARD_STATUS.INSTALL) {
                                MakeSkinPack.setJobDoing();
                                MinecraftUtils.killMinecraft(requireActivity());
                                Toast.makeText(getContext(), R.string.collect_pack, Toast.LENGTH_SHORT).show();
                                ArrayList<Bitmap> list = new ArrayList<>();
                                list.add(mSkinBitmap);
                                MakeSkinPack.makePack("Baby", String.valueOf(mSkinId), MyApp.getAppContext(), list);
                            }
                            // Resetting to BLANK means a later dismissal does not repeat the last
                            // action.
                            mStatus = REWARD_STATUS.BLANK;
                            mSkinViewModel.resetRewardedAds();
                            // requireActivity() throws if the fragment is no longer attached when
                            // the ad closes.
                            mSkinViewModel.loadRewardedAds(requireActivity());
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {

                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                }
            }
        });
    }

    /**
     * getPackageGids throws NameNotFoundException for a package that is not installed, so the
     * catch turns that into false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageGids(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Actions that a Google rewarded ad can unlock. BLANK is the idle value.
     */
    public enum REWARD_STATUS {
        INSTALL, DOWNLOAD, BLANK
    }
}
