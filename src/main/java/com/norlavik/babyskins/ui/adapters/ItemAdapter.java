/*
 * Fills a RecyclerView grid of skin cards from one of three sources: a bare count where each
 * position is its own skin id, a list of integer ids, or a list of favorites entries. Binding,
 * card taps and like taps all resolve the skin id the same way, with the favorites list winning
 * over the id list and the id list over the bare position. A card tap opens the preview fragment
 * once. A like tap toggles the stored favorite and rebinds that row, and binding loads the image
 * and picks the heart icon from that stored state and the night mode setting.
 */
package com.norlavik.babyskins.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.babyskins.MyApp;
import com.norlavik.babyskins.R;
import com.norlavik.babyskins.data.dto.FavoritesItems;
import com.norlavik.babyskins.data.managers.PreferencesManager;
import com.norlavik.babyskins.data.network.ControllerApi;
import com.norlavik.babyskins.ui.fragments.PreviewSkin;
import com.norlavik.babyskins.utils.MyConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    /**
     * Explicit skin ids; while this is null, positions stand in for ids and mData gives the row
     * count.
     */
    private ArrayList<Integer> mItems;
    private ArrayList<FavoritesItems> mItemsFavorites;
    /**
     * Row count used only while both lists are null, so a count of 5 shows skins 0 to 4.
     */
    private int mData;
    private FragmentActivity mContext;

    public ItemAdapter(FragmentActivity context, int data) {

        mData = data;
        mContext = context;
    }

    /**
     * Picks the list kind from the runtime class of the first element, since generic types are
     * erased; a null or empty list sets neither field, leaving the count at mData's default of
     * zero.
     */
    public ItemAdapter(FragmentActivity context, ArrayList<?> items) {

        if (items != null && items.size() > 0) {
            if (items.get(0) instanceof FavoritesItems) {
                mItemsFavorites = (ArrayList<FavoritesItems>) items;
            } else {
                mItems = (ArrayList<Integer>) items;
            }
        }
        mContext = context;
    }

    /**
     * Clears the lists in place before dropping them, so a caller still holding the same list sees
     * it emptied; afterwards getItemCount falls back to mData.
     */
    public void clearItems() {
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
        if (mItemsFavorites != null) {
            mItemsFavorites.clear();
            mItemsFavorites = null;
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_skin, parent, false);

        return new ItemViewHolder(v, new ViewHolderClicks() {

            @Override
            public void onClickCard(int position) {
                // The holder has no row while it is being removed or before layout, so there is
                // nothing to look up.
                if (position == RecyclerView.NO_POSITION){
                    return;
                }
                int id;
                if (mItems == null) {
                    id = position;
                } else {
                    id = mItems.get(position);
                }
                if (mItemsFavorites != null) {
                    id = mItemsFavorites.get(position).getSkinId();
                }
                // The "preview" tag check stops repeated taps from stacking a second preview over
                // the first.
                if (mContext.getSupportFragmentManager().findFragmentByTag("preview") == null) {
                    FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
                    ft.add(PreviewSkin.newInstance(id, position), "preview");
                    // Allows the commit even after the activity has saved its state, at the cost
                    // of losing the change if the activity is then recreated.
                    ft.commitAllowingStateLoss();
                }
            }

            @Override
            public void onClickLike(int position) {
                if (position == RecyclerView.NO_POSITION){
                    return;
                }
                int id;
                if (mItems == null) {
                    id = position;
                } else {
                    id = mItems.get(position);
                }
                if (mItemsFavorites != null) {
                    id = mItemsFavorites.get(position).getSkinId();
                }
                // An already liked id is only unliked locally; a new like also calls
                // ControllerApi.setLikes before being stored.
                if (PreferencesManager.getInstance().checkFavoritesLike(id)) {
                    PreferencesManager.getInstance().setFavoritesDislike(id);
                } else {
                    if (!PreferencesManager.getInstance().checkFavoritesLike(id)) {
                        ControllerApi.setLikes(id);
                    }
                    PreferencesManager.getInstance().setFavoritesLike(id);
                }
                // Rebinding the row makes onBindViewHolder reread the stored like state and swap
                // the heart icon.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // With mItems of [7, 12], position 1 maps to skin 12; a favorites list overrides this on
        // the next line.
        int skinId = mItems == null ? position : mItems.get(position);
        if (mItemsFavorites != null){
            skinId = mItemsFavorites.get(position).getSkinId();
        }
        // While MyApp's lock flag is set, the image is cleared instead of loaded, so a recycled
        // holder does not keep showing the previous row's skin.
        if (!MyApp.getPicassoHolderLocker()) {
            Picasso.get()
                    .load(MyConfig.SKINS_URL + "Skins2d/b" + skinId + ".png")
                    .into(holder.mImageView);
        } else {
            holder.mImageView.setImageBitmap(null);
        }
        // Every branch sets an icon, so a recycled holder never keeps a heart from its previous
        // row.
        if (PreferencesManager.getInstance().checkFavoritesLike(skinId)) {
            holder.mLike.setImageResource(R.drawable.ic_favorite_red_24dp);
        } else {
            if (PreferencesManager.getInstance().getCurrentNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                holder.mLike.setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                holder.mLike.setImageResource(R.drawable.ic_favorite_black_24dp);
            }
        }

    }

    @Override
    public int getItemCount() {
        if (mItemsFavorites != null){
            return mItemsFavorites.size();
        }
        // The favorites size wins, then the id list size, then the bare count.
        return mItems == null ? mData : mItems.size();

    }

    /**
     * Replaces the reference without notifying the adapter, so the caller has to trigger the
     * refresh.
     */
    public void addCustomItems(ArrayList<Integer> items) {
        mItems = items;
    }

    public void addFavoritesItems(ArrayList<FavoritesItems> items) {
        mItemsFavorites = items;
    }

    public void addItems(int data) {
        mData = data;
    }

    /**
     * Holds one card's views and routes clicks on the image and the like button, told apart by
     * view id, to the adapter's callbacks.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageButton mLike;
        public CardView mCard;
        public AppCompatImageView mImageView;
        public ViewHolderClicks mListener;

        public ItemViewHolder(@NonNull View itemView, ViewHolderClicks listener) {
            super(itemView);
            mListener = listener;
            mLike = itemView.findViewById(R.id.imageButtonLike);
            mCard = itemView.findViewById(R.id.card_main);
            mImageView = itemView.findViewById(R.id.image_skin);
            // Night mode gets the white heart and the night button background at creation; the
            // bind step still resets the heart for each row.
            if (PreferencesManager.getInstance().getCurrentNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
                mLike.setImageResource(R.drawable.ic_favorite_white_24dp);
                mLike.setBackgroundResource(R.drawable.rounded_button_night);
            }
            mImageView.setOnClickListener(this);
            mLike.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == mImageView.getId()){
                // The binding position reflects pending adapter changes and can be NO_POSITION,
                // which both callbacks check before indexing.
                mListener.onClickCard(getBindingAdapterPosition());
            }
            if (v.getId() == mLike.getId()){
                mListener.onClickLike(getBindingAdapterPosition());
            }
        }

    }

    /**
     * Callbacks from a holder back to the adapter, each given the holder's current binding
     * position.
     */
    public interface ViewHolderClicks {
        void onClickCard(int position);
        void onClickLike(int position);
    }
}
