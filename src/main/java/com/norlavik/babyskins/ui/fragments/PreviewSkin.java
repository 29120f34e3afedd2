/*
 * Shows one skin in a full-screen dialog with a spinning 3D model, its like, view and download
 * counts, a top-100 badge and a native ad. Layout and renderer are set up in onCreateView, which
 * then observes shared MainViewModel data, the skin bitmap and the avatar bitmap, retrying every 4
 * s while they arrive as null. Rotation state is held jointly by mModeRotate (true for touch
 * control, false for auto-spin), isSpinning (whether the spin runnable counts as posted) and
 * isZoomShown. Lifecycle callbacks and the zoom flow start and stop the spin loop through these
 * flags. Closing clears the view model and asks for new ads.
 */
package com.norlavik.babyskins.ui.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.norlavik.babyskins.MyApp;
import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.dto.SkinsInfoData;
import com.norlavik.babyskins.data.managers.AdShowManager;
import com.norlavik.babyskins.data.managers.PreferencesManager;
import com.norlavik.babyskins.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.babyskins.data.viewmodel.MainViewModel;
import com.norlavik.babyskins.ui.activities.MainActivity;
import com.norlavik.babyskins.ui.views.ads.TemplateViewAppodeal;
import com.norlavik.babyskins.ui.views.ads.TemplateViewAppodealVideo;
import com.norlavik.babyskins.ui.views.ads.TemplateViewYandex;
import com.norlavik.babyskins.ui.views.minecraftskinrender.MinecraftSkinRenderer;
import com.norlavik.babyskins.ui.views.minecraftskinrender.SkinGLSurfaceView;
import com.norlavik.babyskins.ui.views.minecraftskinrender.SkinRender;
import com.norlavik.babyskins.utils.AnimHelper;
import com.norlavik.babyskins.utils.AnimUtils;
import com.norlavik.babyskins.utils.MyConfig;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * The skin id and adapter position come from the arguments, so instances should be built through
 * newInstance.
 */
public class PreviewSkin extends AppCompatDialogFragment {
    //Values
    private int mSkinId, mPosAdapter;
    private String mName;
    /**
     * Model angles in degrees; only Y is advanced by the spin loop, while X and Z are restored or
     * reset to 0.
     */
    private float X = 0, Y = 0, Z = 0;
    /**
     * Run mode cycles 0 (standing), 1 (running), 2 (running plus super run); see toggleRun.
     */
    private int mModeRun = 0;
    private int buttonColor;
    private boolean mModeRotate = true;
    private boolean isSpinning = true, isZoomShown;
    private Bitmap mMainBitmap, mAvatarBitmap;
    /**
     * Saved and restored with the state but not otherwise read or changed here.
     */
    private int mCurrentAds = -1;

    //Views
    private MaterialButton mDownload, mRun, mRotate, mZoom;
    private ShimmerFrameLayout mShimmer1, mShimmer2, mShimmer3;
    private TextView mTitle;
    private ContentLoadingProgressBar progressBar;
    private AppCompatImageButton mLike, mClose;
    private AppCompatTextView mCountDownloads, mTopPlace, mCountViews, mCountLikes;
    private AppCompatImageView mStar1, mStar2, mStar3, mLikeImage, mViewsImage, mDownloadImage;
    private LinearLayoutCompat mNativeLayout;

    //Object
    private MainViewModel mSkinViewModel;
    private MinecraftSkinRenderer mRenderer;
    private SkinGLSurfaceView mGLSurfaceView;
    /**
     * Kept only in the Appodeal branch so onDestroy can release it.
     */
    private NativeAd nativeAd;

   //////HANDLER FOR ROTATE//////
    private Handler handlerCountTime = new Handler(Looper.getMainLooper());
    /**
     * Spin loop on the main thread: each tick turns the model 0.5 degrees and reposts itself.
     */
    private Runnable runnableCountTime = new Runnable() {
        @Override
        public void run() {
            // Stops the loop once the fragment is detached, so the renderer is not driven after
            // removal.
            if (!isAdded())
                return;

            Y += 0.5;
            // From a start of 0, steps of 0.5 land exactly on 360f after 720 ticks and wrap back
            // to 0.
            if (Y == 360f)
                Y = 0f;

            mRenderer.setYRotate(Y);
            // Ticks are at least 9 ms apart, so one full turn takes at least about 6.5 s.
            handlerCountTime.postDelayed(runnableCountTime, 9);
        }
    };

    /**
     * number is the skin id, stored as "pos"; posAdapter is the list position that onDetach asks
     * MainActivity to refresh.
     */
    public static PreviewSkin newInstance(int number, int posAdapter) {
        PreviewSkin fragment = new PreviewSkin();
        Bundle args = new Bundle();
        args.putInt("pos", number);
        args.putInt("posItem", posAdapter);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        // Makes the dialog window fill the screen; onStart sets the same layout again once the
        // dialog is being shown.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return d;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back press or an outside touch cancels the dialog; the close button calls cancelFragment
        // itself, since dismissing does not reach onCancel.
        cancelFragment();
        super.onCancel(dialog);
    }

    @Override
    public void onDestroy() {
        if(nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Relies on mSkinViewModel, which onCreateView assigns, so it must not run before the view is
     * created.
     */
    public void cancelFragment() {
        mSkinViewModel.clearData();
        // Only in the getCheckRus case does it preload a Yandex rewarded ad and reset and reload
        // the native ad for the next preview.
        if (MyApp.getCheckRus()) {
            mSkinViewModel.loadRewardedYandex(requireActivity());
            mSkinViewModel.resetNativeAd();
            mSkinViewModel.loadNativeAdYandex(requireActivity());
        }

        AdShowManager.showAds(AdShowManager.STATUS.STANDARD);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the dialog theme before the dialog is created, which setStyle requires.
        setStyle(STYLE_NO_TITLE, R.style.PreviewSkinStyle);
        mSkinId = getArguments().getInt("pos");
        mPosAdapter = getArguments().getInt("posItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.preview_skin, container, false);

        // Restores the spin, rotation, zoom, name and ad fields written by onSaveInstanceState
        // under the same keys.
        if (savedInstanceState != null) {
            isSpinning = savedInstanceState.getBoolean("pause");
            X = savedInstanceState.getFloat("degressX");
            Y = savedInstanceState.getFloat("degressY");
            Z = savedInstanceState.getFloat("degressZ");
            mModeRun = savedInstanceState.getInt("run");
            mModeRotate = savedInstanceState.getBoolean("rotate");
            isZoomShown = savedInstanceState.getBoolean("mode");
            mName = savedInstanceState.getString("name");
            mCurrentAds = savedInstanceState.getInt("ads");
        }

        // A single theme colour tints every button, icon, counter and the progress bar.
        buttonColor = resolveColor(R.attr.colorDarkTheme);

        mNativeLayout = root.findViewById(R.id.container_for_native_ads);

        mClose = root.findViewById(R.id.close_preview_skin);
        mRun = root.findViewById(R.id.preview_button_run);
        mRotate = root.findViewById(R.id.preview_button_rotate);
        mShimmer1 = root.findViewById(R.id.preview_skin_shimmer_1);
        mShimmer2 = root.findViewById(R.id.preview_skin_shimmer_2);
        mShimmer3 = root.findViewById(R.id.preview_skin_shimmer_3);
        progressBar = root.findViewById(R.id.progressBar);
        mGLSurfaceView = root.findViewById(R.id.skinRender);

        /////////////////////INIT CARD ITEM IN PREVIEW SKIN ///////////////////////////
        mTitle = root.findViewById(R.id.title_preview_name);
        mLike = root.findViewById(R.id.preview_set_like);
        mDownload = root.findViewById(R.id.preview_button_download);
        mZoom = root.findViewById(R.id.preview_zoom);

        mStar1 = root.findViewById(R.id.content_top_image);
        mStar2 = root.findViewById(R.id.content_top_star_1);
        mStar3 = root.findViewById(R.id.content_top_star_2);
        mTopPlace = root.findViewById(R.id.content_top_skin);

        mLikeImage = root.findViewById(R.id.count_image_likes_card_item);
        mViewsImage = root.findViewById(R.id.count_image_views_card_item);
        mDownloadImage = root.findViewById(R.id.count_image_downloads_card_item);

        mCountLikes = root.findViewById(R.id.count_likes_card_item);
        mCountViews = root.findViewById(R.id.count_views_card_item);
        mCountDownloads = root.findViewById(R.id.count_download_card_item);

        // An unliked skin shows the outline heart and starts AnimHelper's scale animation with
        // duration 1200 and scale 1.3; the like click calls the same helper with false.
        if (PreferencesManager.getInstance().checkFavoritesLike(mSkinId)) {
            mLike.setImageResource(R.drawable.ic_favorite_white_24dp);
        } else {
            AnimHelper.setScaleAnim(true,mLike,1200, 1.3f);
            mLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }

        if (mName != null) {
            mTitle.setText(mName);
        } else {
            // With no saved name the title falls back to the skin_number string plus the id, e.g.
            // id 42 gives "<skin_number> 42".
            mTitle.setText(getString(R.string.skin_number) + " " + mSkinId);
        }
        //////////END//////////////////////////////

        mRenderer = new MinecraftSkinRenderer(getContext(), R.raw.nullchar);
        // 8 bits each for red, green, blue and alpha with a 16-bit depth buffer and no stencil;
        // the alpha channel makes the transparency below possible.
        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // Enable transparency on the GLSurfaceView.
        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        // Places the GL surface above the dialog window so its transparent pixels show the card
        // behind the model.
        mGLSurfaceView.setZOrderOnTop(true);
        mGLSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mGLSurfaceView.requestRender();

        // While the zoom fragment is shown, a restored dialog keeps the GL view hidden until
        // onInvisibleEnd.
        if (isZoomShown) {
            // Keeps the GL view hidden while the zoom fragment restored with the dialog is on
            // screen.
            mGLSurfaceView.setVisibility(View.INVISIBLE);
        }

        clicks();
        setTheme();

        // The view model is scoped to the activity, so its data and bitmaps are shared with other
        // screens until cancelFragment clears them.
        mSkinViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        mSkinViewModel.initMain(String.valueOf(mSkinId));
        mSkinViewModel.getDataMain(mSkinId);

        // A null value means loading failed; getDataAgain asks again after 4 s, and each further
        // null schedules one more retry.
        mSkinViewModel.getData().observe(PreviewSkin.this, new Observer<SkinsInfoData>() {
            @Override
            public void onChanged(final SkinsInfoData data) {
                //CHECK DATA
                if (data == null) {
                    getDataAgain();
                } else {
                    Log.e("check", "data");
                    // Ends the loading look: each shimmer stops and loses its background and
                    // shimmer before the counts appear.
                    mShimmer1.stopShimmer();
                    mShimmer1.setBackground(null);
                    mShimmer1.setShimmer(null);

                    mShimmer2.stopShimmer();
                    mShimmer2.setBackground(null);
                    mShimmer2.setShimmer(null);

                    mShimmer3.stopShimmer();
                    mShimmer3.setBackground(null);
                    mShimmer3.setShimmer(null);

                    mCountLikes.setVisibility(View.VISIBLE);
                    // Counts arrive as strings and are parsed to int before MyConfig.format builds
                    // the text shown.
                    mCountLikes.setText(MyConfig.format(Integer.valueOf(data.likes)));

                    mCountDownloads.setVisibility(View.VISIBLE);
                    mCountDownloads.setText(MyConfig.format(Integer.valueOf(data.downloads)));

                    mCountViews.setVisibility(View.VISIBLE);
                    mCountViews.setText(MyConfig.format(Integer.valueOf(data.views)));

                    mDownloadImage.setVisibility(View.VISIBLE);
                    mViewsImage.setVisibility(View.VISIBLE);
                    mLikeImage.setVisibility(View.VISIBLE);

                    // Any author other than "unknown", in any letter case, replaces the title and
                    // is kept in mName for saving and for InstallFragment.
                    if (data.author != null && !data.author.toLowerCase().equals("unknown")) {
                        mName = data.author;
                        mTitle.setText(mName);
                    }
                }
            }
        });

        // Each non-null bitmap re-textures the model and reapplies the current angles and modes;
        // null schedules downloadAgain after 4 s.
        mSkinViewModel.getMainBitmap().observe(PreviewSkin.this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap mainBitmap) {
                if (mainBitmap != null) {
                    mMainBitmap = mainBitmap;
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.e("Load Bitmap", "Source");
                    mRenderer.updateTextureExtras(mainBitmap);
                    mRenderer.setYRotate(Y);
                    mRenderer.setXRotate(X);
                    mRenderer.setZRotate(Z);
                    // Auto-rotate mode whose loop is not running and no zoom shown: start the
                    // loop. Setting isSpinning first stops disableTouch, called via toggleRotate,
                    // from posting it a second time, which would double the spin speed.
                    if (!mModeRotate && !isSpinning && !isZoomShown) {
                        isSpinning = true;
                        handlerCountTime.post(runnableCountTime);
                    }
                    // Applies the current rotate and run modes only once a texture is loaded, so
                    // restored modes take effect here.
                    toggleRotate();
                    toggleRun();
                } else {
                    Log.e("Reconnect", "yes");
                    downloadAgain();
                }
            }
        });

        mSkinViewModel.getAvatarBitmap().observe(PreviewSkin.this, new Observer<Bitmap>() {
            @Override
            public void onChanged(Bitmap avatarBitmap) {
                if (avatarBitmap != null) {
                    // Kept for InstallFragment; a null value keeps the previous avatar, which may
                    // still be null when download is tapped.
                    mAvatarBitmap = avatarBitmap;
                }
            }
        });

        Pair<Boolean, Integer> checkPair = PreferencesManager.getInstance().ifSkinInTop100(mSkinId);
        // first tells whether the skin is in the top 100; second is its zero-based place, so 0
        // shows "TOP 1".
        if (checkPair != null && checkPair.first) {
            mStar1.setVisibility(View.VISIBLE);
            mStar2.setVisibility(View.VISIBLE);
            mStar3.setVisibility(View.VISIBLE);
            mTopPlace.setVisibility(View.VISIBLE);

            changeColor(mStar1, buttonColor);
            changeColor(mStar2, buttonColor);
            changeColor(mStar3, buttonColor);

            mTopPlace.setText("TOP " + (checkPair.second + 1));
            mTopPlace.setTextColor(buttonColor);
        }

        if (MyApp.getCheckRus()) {
            // проверка наличия нативной рекламы
            mSkinViewModel.getNativeAdYandex().observe(PreviewSkin.this, new Observer<com.yandex.mobile.ads.nativeads.NativeAd>() {
                @Override
                public void onChanged(com.yandex.mobile.ads.nativeads.NativeAd nativeAd) {
                    if (nativeAd != null) {
                        TemplateViewYandex nativeResult = new TemplateViewYandex(requireContext());
                        mNativeLayout.addView(nativeResult, new LinearLayoutCompat.LayoutParams(
                                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                                LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                        mNativeLayout.setVisibility(View.VISIBLE);

                        nativeResult.setNativeAd(nativeAd);
                    }
                }
            });
        } else {
            // Asks for at most one Appodeal native ad and picks the video or static template by
            // whether it contains video.
            List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
            if (nativeAds.size() > 0) {
                nativeAd = nativeAds.get(0);

                if (nativeAd.containsVideo()) {
                    mNativeLayout.removeAllViews();
                    TemplateViewAppodealVideo nativeResult = new TemplateViewAppodealVideo(requireContext());
                    mNativeLayout.addView(nativeResult, new LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                    mNativeLayout.setVisibility(View.VISIBLE);

                    nativeResult.setNativeAd(nativeAd);
                } else {
                    mNativeLayout.removeAllViews();
                    TemplateViewAppodeal nativeResult = new TemplateViewAppodeal(requireContext());
                    mNativeLayout.addView(nativeResult, new LinearLayoutCompat.LayoutParams(
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                            LinearLayoutCompat.LayoutParams.MATCH_PARENT));

                    mNativeLayout.setVisibility(View.VISIBLE);

                    nativeResult.setNativeAd(nativeAd);
                }
            }
        }

        //verify observe
        ApplicationSelectorReceiver.updateDownloadCount().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean checker) {
                // A true signal adds one download and resets the flag, so the same signal is
                // counted once.
                if (checker != null && checker) {
                    mSkinViewModel.increaseDownloads();
                    ApplicationSelectorReceiver.resetDownloadCount();
                }
            }
        });

        return root;
    }

    private void clicks() {
        //TOUCH LISTENER
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        //BUTTON ZOOM
        mZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zoom, like and download all need the loaded skin bitmap and show an error toast
                // until it arrives.
                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }
                Fragment oldZoom = getChildFragmentManager().findFragmentByTag("full_zoom");
                // The "full_zoom" tag check keeps repeated taps from stacking zoom fragments.
                if (oldZoom == null) {
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.1f);
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.1f);
                    // Stops the spin before shrinking; isZoomShown keeps disableTouch, onStart and
                    // the bitmap observer from restarting it until onInvisibleEnd.
                    isSpinning = false;
                    isZoomShown = true;
                    if (!mModeRotate) {
                        handlerCountTime.removeCallbacks(runnableCountTime);
                    }
                    // Shrinks the GL view from full size to 10% over 250 ms before the zoom
                    // fragment is shown.
                    ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mGLSurfaceView, pvhX, pvhY);
                    animator.setDuration(250);
                    animator.addListener(new Animator.AnimatorListener() {
                        FragmentTransaction ft;

                        @Override
                        public void onAnimationStart(Animator animator) {
                            ft = getChildFragmentManager().beginTransaction();
                            // Passes the bitmap and the negation of SkinRender.isSteveSkin to the
                            // zoom fragment.
                            ft.add(FullSkinFragment.newInstance(mMainBitmap, !SkinRender.isSteveSkin(mMainBitmap)), "full_zoom");
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mGLSurfaceView.setVisibility(View.INVISIBLE);
                            // Restores full scale while hidden, so onInvisibleEnd shows the view
                            // at normal size.
                            mGLSurfaceView.setScaleX(1f);
                            mGLSurfaceView.setScaleY(1f);
                            // Commits allowing state loss, since the animation may end after the
                            // state has been saved.
                            ft.commitAllowingStateLoss();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator.start();
                }
            }
        });

        //BUTTON LIKE
        mLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Toggles the favourite state saved in preferences; the heart and its tint follow
                // the new state.
                if (PreferencesManager.getInstance().checkFavoritesLike(mSkinId)) {
                    PreferencesManager.getInstance().setFavoritesDislike(mSkinId);
                    mLike.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                    changeColor(mLike, buttonColor);
                } else {
                    // The server like is sent once per skin: after setLikesForServer, unliking and
                    // liking again only changes the local favourite.
                    if (!PreferencesManager.getInstance().checkLikesForServer(mSkinId)) {
                        mSkinViewModel.setLikes(mSkinId);

                        PreferencesManager.getInstance().setLikesForServer(mSkinId);
                    }
                    PreferencesManager.getInstance().setFavoritesLike(mSkinId);
                    AnimHelper.setScaleAnim(false, mLike, 10, 1.0f);
                    AnimUtils.AnimZooming(mLike, R.drawable.ic_favorite_white_24dp);
                    changeColor(mLike, buttonColor);
                }
            }
        });

        //BUTTON RUN
        mRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMainBitmap == null) {
                    return;
                }
                // Each tap moves to the next run mode; toggleRun wraps 3 back to 0.
                mModeRun += 1;
                toggleRun();
            }
        });

        //BUTTON ROTATE
        mRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMainBitmap == null) {
                    return;
                }
                // Flips between touch control and auto-spin; toggleRotate applies the new mode.
                mModeRotate = !mModeRotate;
                toggleRotate();
            }
        });

        //BUTTON CLOSE
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFragment();
                dismissAllowingStateLoss();
            }
        });

        //BUTTON DOWNLOAD
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMainBitmap == null) {
                    Toast.makeText(getContext(), R.string.error_action_upload_skin, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The "install_fragment" tag check keeps repeated taps from adding a second
                // install screen.
                Fragment installFragment = getChildFragmentManager().findFragmentByTag("install_fragment");
                if (installFragment == null) {
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    // Without an author name the skin id as text is used as the name.
                    if (mName != null) {
                        fragmentTransaction.add(InstallFragment.newInstance(
                                mMainBitmap,
                                mAvatarBitmap,
                                mSkinId,
                                mName), "install_fragment");
                    } else {
                        fragmentTransaction.add(InstallFragment.newInstance(
                                mMainBitmap,
                                mAvatarBitmap,
                                mSkinId,
                                String.valueOf(mSkinId)), "install_fragment");
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        });
    }

    ///////////////TOGGLE ROTATE AND RUN////////////////
    private void toggleRotate() {
        // true gives touch control with the spin stopped; false starts auto-spin and blocks touch.
        if (mModeRotate) {
            enabledTouch();
        } else {
            disableTouch();
        }
    }

    private void toggleRun() {
        // Wraps 3 after a tap back to 0, and any restored value of 3 or more to 0 too, e.g. mode 2
        // then a tap gives 3, which becomes 0 and stops running.
        if (mModeRun >= 3) {
            mModeRun = 0;
        }

        switch (mModeRun) {
            case 0:
                mRenderer.mCharacter.setRunning(false);
                mRenderer.setSuperRun(false);
                break;
            case 1:
                mRenderer.mCharacter.setRunning(true);
                mRenderer.setSuperRun(false);
                break;
            case 2:
                mRenderer.mCharacter.setRunning(true);
                mRenderer.setSuperRun(true);
                break;
        }
    }
    ///////////////END////////////////////////////////

    ///////////////CHANGE COLOR IN ICON + OTHER////////////////
    private void changeColor(AppCompatImageButton img, int color) {
        // SRC_ATOP tints only the drawn pixels of the icon and keeps its transparency.
        img.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    private void changeColor(AppCompatImageView img, int color) {
        img.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    private void setTheme() {
        ColorStateList stateList = ColorStateList.valueOf(buttonColor);

        //CHANGE LIKE THEME
        changeColor(mLike, buttonColor);

        //CHANGE RUN THEME
        mRun.setStrokeColor(stateList);
        mRun.setTextColor(buttonColor);
        mRun.setRippleColor(stateList);
        mRun.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        //CHANGE SHIMMER INSTALL AND ROTATE
        int backgroundColor = resolveColor(R.attr.colorBackgroundGravView);
        int shimmerColor = resolveColor(R.attr.colorBackgroundCardSkin);
        // Night mode keeps the themed background; any other mode uses a fixed grey.
        int baseColor = PreferencesManager.getInstance().getCurrentNightMode() != AppCompatDelegate.MODE_NIGHT_YES
                ? Color.parseColor("#D1D1D1")
                : backgroundColor;

        // One shimmer object is shared by all three placeholders so they share one look.
        Shimmer shimmer = new Shimmer.ColorHighlightBuilder()
                .setHighlightColor(shimmerColor)
                .setBaseColor(baseColor)
                .build();

        mShimmer1.setShimmer(shimmer);
        mShimmer2.setShimmer(shimmer);
        mShimmer3.setShimmer(shimmer);

        mRotate.setStrokeColor(stateList);
        mRotate.setTextColor(buttonColor);
        mRotate.setRippleColor(stateList);
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        mZoom.setStrokeColor(stateList);
        mZoom.setTextColor(buttonColor);
        mZoom.setRippleColor(stateList);
        mZoom.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);

        ///////////CHANGE THEME COUNT VIEWS DOWNLOADS LIKES////
        changeColor(mLikeImage, buttonColor);
        changeColor(mViewsImage, buttonColor);
        changeColor(mDownloadImage, buttonColor);

        mCountLikes.setTextColor(buttonColor);
        mCountViews.setTextColor(buttonColor);
        mCountDownloads.setTextColor(buttonColor);

        // SRC_IN tints the spinner drawable to the button colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                buttonColor, PorterDuff.Mode.SRC_IN);
    }
    //////////////END/////////////////////////////////

    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.onStart();
        // Resumes auto-spin after onStop halted it, only once a bitmap is loaded and no zoom
        // covers the model.
        if (!mModeRotate && !isSpinning && !isZoomShown && mMainBitmap != null) {
            isSpinning = true;
            handlerCountTime.post(runnableCountTime);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing isSpinning lets onStart post the loop again.
        if (!mModeRotate) {
            isSpinning = false;
            handlerCountTime.removeCallbacks(runnableCountTime);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Angles are read from the renderer rather than the fields, since touch rotation changes
        // only the renderer.
        outState.putFloat("degressX", mRenderer.getXRotation());
        outState.putFloat("degressY", mRenderer.getYRotation());
        outState.putFloat("degressZ", mRenderer.getZRotation());
        outState.putInt("run", mModeRun);
        outState.putBoolean("rotate", mModeRotate);
        outState.putBoolean("mode", isZoomShown);
        outState.putString("name", mName);
        outState.putInt("ads", mCurrentAds);
        // "pause" stores isSpinning, whether the spin loop counts as running.
        outState.putBoolean("pause", isSpinning);
    }

    @Override
    public void onDetach() {
        // Removes any queued spin tick so the loop cannot outlive the fragment's attachment.
        handlerCountTime.removeCallbacks(runnableCountTime);
        ((MainActivity) getActivity()).updateItem(mPosAdapter);
        super.onDetach();
    }

    ////MODE ROTATION ONE TIME AND ALSO SETS ROTATION
    private void disableTouch() {
        // Keeps the current yaw and zeroes X and Z, so auto-spin turns the model upright about its
        // vertical axis from where it stands.
        Y = mRenderer.getYRotation();
        mRenderer.setXRotate(0);
        mRenderer.setYRotate(Y);
        mRenderer.setZRotate(0);
        // Posts the loop only if it is not already marked spinning and no zoom is shown, so two
        // loops never run at once.
        if (!isZoomShown && !isSpinning) {
            handlerCountTime.post(runnableCountTime);
        }
        // Set even while zoom is shown, so onInvisibleEnd is the one that posts the loop later.
        isSpinning = true;
        // The pause icon marks auto-spin; enabledTouch shows the play icon.
        mRotate.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_pause_black_24dp));
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void enabledTouch() {
        // Clears the flag and removes the runnable together, so a later disableTouch or onStart
        // can post it again.
        isSpinning = false;
        handlerCountTime.removeCallbacks(runnableCountTime);
        mRotate.setIcon(ContextCompat.getDrawable(getContext(), R.drawable.ic_play_arrow_black_24dp));
        mRotate.getIcon().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes each touch on to the surface's own touch handling,
                // letting the user rotate the model.
                return false;
            }
        });
    }

    ////RESTART SETUP WHEN ITS ZOOM FINISH//////
    public void onInvisibleEnd() {
        // Shows the GL view that the zoom flow hid and clears isZoomShown so spin restarts are
        // allowed again.
        mGLSurfaceView.setVisibility(View.VISIBLE);
        isZoomShown = false;
        // Sets isSpinning and restarts the spin when in auto mode; the zoom click removed the
        // runnable, so this does not double it.
        if (!mModeRotate) {
            isSpinning = true;
            handlerCountTime.post(runnableCountTime);
        }
    }

    ////GET DATA OR BITMAP AGAIN IF RECONNECT/////
    private void getDataAgain() {
        // Runs on the main looper after 4 s; the isAdded check drops the retry if the fragment is
        // gone by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Also prevents using the fragment after removal, when the delayed retry can still
                // fire.
                if (!isAdded()) {
                    return;
                }
                if (mSkinViewModel != null) {
                    mSkinViewModel.getDataReconnect(mSkinId);
                }
            }
        }, 4000);
    }

    ///RECONNECT BITMAP////
    private void downloadAgain() {
        // Same 4 s delayed retry as getDataAgain, but it asks the view model to fetch the skin
        // bitmap again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (mSkinViewModel != null) {
                    mSkinViewModel.initReconnect(String.valueOf(mSkinId));
                }
            }
        }, 4000);
    }

    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows theme references, so data holds the final colour value of a
        // colour attribute.
        getActivity().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }
}
