/*
 * Shows one help topic as a heading plus up to four paragraphs and up to four images, each held in
 * a fixed slot from the inflated layout. init hides every paragraph and image slot, and
 * setContents and the setImages overloads then fill and reveal as many slots as the array they
 * receive has entries, counting from the first. Both fill methods use switch fall-through:
 * entering at the case for the array length runs every lower case too, and the only break sits
 * after slot one. An array of length zero or above four matches no case and leaves the slots as
 * they were.
 */
package com.pelravel.password;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpTopicView extends RelativeLayout {
    TextView helpview_heading, helpview_content1, helpview_content2, helpview_content3, helpview_content4;
    LinearLayout helpview_ll;
    ImageView helpview_image1, helpview_image2, helpview_image3, helpview_image4;
    View rootview;

    String helpview_heading_text;
    String helpview_content_text1, helpview_content_text2, helpview_content_text3, helpview_content_text4;
    int helpview_image_id1, helpview_image_id2, helpview_image_id3, helpview_image_id4;

    int width = 720;
    /**
     * Divisor applied to each drawable's intrinsic minimum width and height in setImages(int[]),
     * shrinking a 500 x 250 px drawable to 200 x 100 px.
     */
    float ratio = 2.5f;


    public HelpTopicView(Context context) {
        super(context);
        init(context);
    }

    public HelpTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // Inflating with this view as root attaches help_topic_view, so the lookups below find its
        // heading, content, image and container children.
        rootview = inflate(context, R.layout.help_topic_view, this);
        helpview_heading = rootview.findViewById(R.id.helpview_heading);
        helpview_content1 = rootview.findViewById(R.id.helpview_content1);
        helpview_content2 = rootview.findViewById(R.id.helpview_content2);
        helpview_content3 = rootview.findViewById(R.id.helpview_content3);
        helpview_content4 = rootview.findViewById(R.id.helpview_content4);
        helpview_image1 = rootview.findViewById(R.id.helpview_image1);
        helpview_image2 = rootview.findViewById(R.id.helpview_image2);
        helpview_image3 = rootview.findViewById(R.id.helpview_image3);
        helpview_image4 = rootview.findViewById(R.id.helpview_image4);

        helpview_ll = rootview.findViewById(R.id.helpview_ll);

        // Hiding every slot up front means a topic with fewer pieces leaves no blank text or image
        // space where its unused slots are.
        helpview_content1.setVisibility(GONE);
        helpview_content2.setVisibility(GONE);
        helpview_content3.setVisibility(GONE);
        helpview_content4.setVisibility(GONE);
        helpview_image1.setVisibility(GONE);
        helpview_image2.setVisibility(GONE);
        helpview_image3.setVisibility(GONE);
        helpview_image4.setVisibility(GONE);
    }

    public void setHeading(String heading) {
        this.helpview_heading_text = heading;
        helpview_heading.setText(heading);
    }

    // cases fall through so that every slot up to contents.length is filled
    public void setContents(String contents[]) {
        // Example: a 2-element array enters at case 2, sets slot 2 from contents[1], falls into
        // case 1 for contents[0], then breaks, so slots 3 and 4 stay hidden.
        switch (contents.length) {
            case 4:
                helpview_content_text4 = contents[3];
                helpview_content4.setText(helpview_content_text4);
                helpview_content4.setVisibility(VISIBLE);
            case 3:
                helpview_content_text3 = contents[2];
                helpview_content3.setText(helpview_content_text3);
                helpview_content3.setVisibility(VISIBLE);
            case 2:
                helpview_content_text2 = contents[1];
                helpview_content2.setText(helpview_content_text2);
                helpview_content2.setVisibility(VISIBLE);
            case 1:
                helpview_content_text1 = contents[0];
                helpview_content1.setText(helpview_content_text1);
                helpview_content1.setVisibility(VISIBLE);
                break;

        }
    }

    /**
     * The width and height arrays are indexed in step with imageids, so each needs at least
     * imageids.length entries. Their values become the slot's minimum size in pixels, and the
     * drawable's own size is not consulted.
     */
    public void setImages(int imageids[], int width_array[], int height_array[]) {
        switch (imageids.length) {
            case 4:
                helpview_image_id4 = imageids[3];
                helpview_image4.setImageResource(helpview_image_id4);
                helpview_image4.setMinimumWidth(width_array[3]);
                helpview_image4.setMinimumHeight(height_array[3]);
                helpview_image4.setVisibility(VISIBLE);
            case 3:
                helpview_image_id3 = imageids[2];
                helpview_image3.setImageResource(helpview_image_id3);
                helpview_image3.setMinimumWidth(width_array[2]);
                helpview_image3.setMinimumHeight(height_array[2]);
                helpview_image3.setVisibility(VISIBLE);
            case 2:
                helpview_image_id2 = imageids[1];
                helpview_image2.setImageResource(helpview_image_id2);
                helpview_image2.setMinimumWidth(width_array[1]);
                helpview_image2.setMinimumHeight(height_array[1]);
                helpview_image2.setVisibility(VISIBLE);
            case 1:
                helpview_image_id1 = imageids[0];
                helpview_image1.setImageResource(helpview_image_id1);
                helpview_image1.setMinimumWidth(width_array[0]);
                helpview_image1.setMinimumHeight(height_array[0]);
                helpview_image1.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Sizes each image from its own drawable instead of from passed-in arrays. The drawable's
     * minimum width and height are divided by ratio and, because COMPLEX_UNIT_PX leaves the value
     * unchanged, truncated to int pixels. New LinearLayout params replace whatever size the layout
     * file gave the slot.
     */
    public void setImages(int imageids[]) {


        // Falls through like setContents: a 3-element array runs cases 3, 2 and 1, sizing and
        // revealing image slots three, two and one in that order.
        switch (imageids.length) {
            case 4:
                helpview_image_id4 = imageids[3];
                Drawable drawable4 = getResources().getDrawable(helpview_image_id4);

                helpview_image4.setImageDrawable(drawable4);
                int actual_width4 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable4.getMinimumWidth() / ratio , getResources().getDisplayMetrics());
                int actual_height4 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable4.getMinimumHeight() / ratio , getResources().getDisplayMetrics());
                helpview_image4.setLayoutParams(new LinearLayout.LayoutParams(actual_width4, actual_height4));
                helpview_image4.requestLayout();
                helpview_image4.setVisibility(VISIBLE);
            case 3:
                helpview_image_id3 = imageids[2];
                Drawable drawable3 = getResources().getDrawable(helpview_image_id3);

                helpview_image3.setImageResource(helpview_image_id3);
                int actual_width3 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable3.getMinimumWidth() / ratio , getResources().getDisplayMetrics());
                int actual_height3 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable3.getMinimumHeight() / ratio , getResources().getDisplayMetrics());
                helpview_image3.setLayoutParams(new LinearLayout.LayoutParams(actual_width3, actual_height3));
                helpview_image3.requestLayout();
                helpview_image3.setVisibility(VISIBLE);
            case 2:
                helpview_image_id2 = imageids[1];
                Drawable drawable2 = getResources().getDrawable(helpview_image_id2);

                helpview_image2.setImageResource(helpview_image_id2);
                int actual_width2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable2.getMinimumWidth() / ratio , getResources().getDisplayMetrics());
                int actual_height2 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable2.getMinimumHeight() / ratio , getResources().getDisplayMetrics());
                helpview_image2.setLayoutParams(new LinearLayout.LayoutParams(actual_width2, actual_height2));
                helpview_image2.requestLayout();
                helpview_image2.setVisibility(VISIBLE);
            case 1:
                helpview_image_id1 = imageids[0];
                Drawable drawable1 = getResources().getDrawable(helpview_image_id1);

                helpview_image1.setImageResource(helpview_image_id1);
                int actual_width1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable1.getMinimumWidth() / ratio , getResources().getDisplayMetrics());
                int actual_height1 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,drawable1.getMinimumHeight() / ratio , getResources().getDisplayMetrics());
                helpview_image1.setLayoutParams(new LinearLayout.LayoutParams(actual_width1, actual_height1));
                helpview_image1.requestLayout();
                helpview_image1.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Returns the text last passed to setHeading, or null if it was never called.
     */
    public String getHeading() {
        return helpview_heading_text;
    }
}
