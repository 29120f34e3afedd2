package com.norlavik.babyskins.ui.views.photoview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norlavik.babyskins.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A full-screen dialog that pages through pictures, from the start index, until closed. */
public class PreviewPhoto extends AppCompatDialogFragment {
    private static final String URLS = "urls";
    private static final String START = "start";

    public static PreviewPhoto newInstance(ArrayList<String> urls, int start) {
        PreviewPhoto fragment = new PreviewPhoto();
        Bundle args = new Bundle();
        args.putStringArrayList(URLS, urls);
        args.putInt(START, start);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.preview_photo, container, false);
        final ArrayList<String> urls = requireArguments().getStringArrayList(URLS);
        ViewPager2 pager = root.findViewById(R.id.photo_pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Picasso.get().load(urls.get(position)).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return urls.size();
            }
        });
        if (savedInstanceState == null) {
            pager.setCurrentItem(requireArguments().getInt(START), false);
        }
        root.findViewById(R.id.photo_close).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }
}
