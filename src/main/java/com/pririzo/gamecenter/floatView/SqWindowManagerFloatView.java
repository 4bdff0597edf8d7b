/*
 * Builds a floating ball: a draggable window layout holding one image, whose tap shows a short
 * toast. Dragging, snapping and window placement come from the parent class, and the caller still
 * has to call show to put it on screen.
 */
package com.pririzo.gamecenter.floatView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SqWindowManagerFloatView extends DragViewLayout{



    public SqWindowManagerFloatView(Context context, int iconId) {
        super(context);

        // Making the layout itself clickable lets it take gestures that begin beside the icon, so
        // their move and up events keep arriving.
        setClickable(true);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconId);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only for a tap, because a drag turns the release into a cancel.
                Toast.makeText(context, "点击了悬浮球",
                        Toast.LENGTH_SHORT).show();
            }
        });

        addView(icon,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


    }

}
