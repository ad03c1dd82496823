/*
 * Shows a help topic as a tappable heading whose body is built only while it is expanded. The host
 * calls setHeading, then setContentAndOnClickEvent, which stores the text and image arrays and
 * wires the heading row's click to switch between expandMore and expandLess. Expanding swaps the
 * arrow icon, clears the content container and runs setContents, which creates fresh text and
 * image views from the stored arrays. Collapsing swaps the icon back and clears the container. The
 * is_expanded flag alone decides which branch a click takes.
 */
package com.pelravel.password;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExpandableHelpTopicView extends RelativeLayout {
    TextView helpview_heading;
    ImageView helpview_dropdown_arrow;
    RelativeLayout helpview_heading_rl;
    LinearLayout helpview_content_main_ll;

    View rootview;

    String helpview_heading_text;
    String helpview_content_texts[];
    /**
     * Stored by setContentAndOnClickEvent and read on every expansion; both arrays must be set
     * before the first click, because setContents reads their lengths.
     */
    int image_ids[];

    /**
     * Starts false, so the first click on the heading expands.
     */
    boolean is_expanded = false;

    int width = 720;
    /**
     * Divisor applied to each drawable's intrinsic minimum size, so a 900 px wide drawable is laid
     * out 360 px wide.
     */
    float ratio = 2.5f;
    Context context;

    /**
     * Index 0 is shown while collapsed and index 1 while expanded.
     */
    private final int expand_icons[] = {
            R.drawable.expand_more,
            R.drawable.expand_less
    };

    public ExpandableHelpTopicView(Context context) {
        super(context);
        init(context);
        this.context = context;
    }

    public ExpandableHelpTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        this.context = context;
    }

    public ExpandableHelpTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        this.context = context;
    }

    public void init(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout to it, so the findViewById calls
        // below search the inflated children.
        rootview = inflate(context, R.layout.expandable_help_topic_view, this);
        helpview_heading = rootview.findViewById(R.id.helpview_heading);
        helpview_dropdown_arrow = rootview.findViewById(R.id.helpview_dropdown_arrow);
        helpview_heading_rl = rootview.findViewById(R.id.helpview_heading_rl);
        helpview_content_main_ll = rootview.findViewById(R.id.helpview_content_main_ll);
    }

    public void setHeading(String heading) {
        this.helpview_heading_text = heading;
        helpview_heading.setText(heading);
    }

    /**
     * Only stores the arrays and registers the toggle; no content view is built until the first
     * click, and a later call changes what the next expansion shows.
     */
    public void setContentAndOnClickEvent(String contents[], final int image_ids[]) {
        this.helpview_content_texts = contents;
        this.image_ids = image_ids;
        helpview_heading_rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_expanded) {
                    expandLess();
                } else {
                    expandMore();
                }
            }
        });
    }

    public void setContents() {
        int content_len = helpview_content_texts.length;
        int image_len = image_ids.length;

        int len;

        // The loop runs to the longer of the two arrays, and the shorter one simply stops
        // contributing: with 3 texts and 1 image the order is text 0, image 0, text 1, text 2.
        if (content_len > image_len) {
            len = content_len;
        } else {
            len = image_len;
        }

        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "Light");
        int font_color = R.color.black;
        // Any stored value other than exactly "Light" gives white text; a missing key falls back
        // to "Light" and so to black.
        if(!theme.equals("Light")){
            font_color = R.color.white;
        }

        int padding = (int) getResources().getDimension(R.dimen.helpview_image_padding);

        // texts and images are interleaved: text i, then image i
        for (int i = 0; i < len; i++) {

            if (i < content_len) {
                TextView textView = new TextView(context);
                DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.setTextColor(getResources().getColor(font_color));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.detail_field_heading_size));
                textView.setText(helpview_content_texts[i]);
                helpview_content_main_ll.addView(textView);
            }

            if (i < image_len) {
                ImageView imageView = new ImageView(context);
                Drawable drawable = getResources().getDrawable(image_ids[i]);
                // TypedValue with COMPLEX_UNIT_PX returns the value unchanged, so the size is the
                // drawable's minimum size divided by ratio and truncated to int, e.g. 900 / 2.5 =
                // 360 px.
                int actual_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable.getMinimumWidth() / ratio , getResources().getDisplayMetrics());
                int actual_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable.getMinimumHeight() / ratio , getResources().getDisplayMetrics());
                DrawerLayout.LayoutParams layoutParams = new DrawerLayout.LayoutParams(actual_width, actual_height);
                imageView.setLayoutParams(layoutParams);
                imageView.setPadding(padding,padding,padding,padding);
                imageView.setImageDrawable(drawable);
                helpview_content_main_ll.addView(imageView);

            }
        }

    }

    public String getHeading() {
        return helpview_heading_text;
    }

    public void expandMore() {
        is_expanded = true;
        helpview_dropdown_arrow.setImageResource(expand_icons[1]);
        // Clearing first keeps a repeated expansion from stacking a second copy of the content
        // under the first.
        helpview_content_main_ll.removeAllViews();
        setContents();
    }

    public void expandLess() {
        is_expanded = false;
        helpview_dropdown_arrow.setImageResource(expand_icons[0]);
        helpview_content_main_ll.removeAllViews();
    }

}
