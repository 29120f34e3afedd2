package com.norlavik.babyskins.ui.views.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlavik.babyskins.R;

/** A native ad's headline and body; each SDK's view hands them in from its own ad. */
public class TemplateView extends LinearLayout {
    private final TextView mHeadline;
    private final TextView mBody;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.template_view, this, true);
        mHeadline = findViewById(R.id.ad_headline);
        mBody = findViewById(R.id.ad_body);
    }

    protected void show(String headline, String body) {
        mHeadline.setText(headline);
        mBody.setText(body);
    }
}
