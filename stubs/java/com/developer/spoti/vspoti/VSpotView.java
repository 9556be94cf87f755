// Stand-in for VSpot's VSpotView: dims the screen around a target view, shows a title and text, and reports the dismiss.
package com.developer.spoti.vspoti;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VSpotView extends FrameLayout {

    public enum Gravity { auto, center }

    public enum DismissType { outside, anywhere, targetView }

    public interface VSpotListener {
        void onDismiss(View view);
    }

    private final Activity activity;
    private final View target;
    private final LinearLayout box;
    private final VSpotListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private VSpotView(Builder b) {
        super(b.context);
        activity = (Activity) b.context;
        target = b.target;
        listener = b.listener;
        setWillNotDraw(false);
        paint.setColor(0xB0000000);
        box = new LinearLayout(b.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        int pad = dp(12);
        box.setPadding(pad, pad, pad, pad);
        box.addView(text(b.title, b.titleSize, b.titleFace));
        box.addView(text(b.content, b.contentSize, b.contentFace));
        setOnClickListener(v -> dismiss());
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private TextView text(String s, float size, Typeface face) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextSize(size);
        t.setTypeface(face);
        t.setTextColor(Color.BLACK);
        return t;
    }

    private int[] targetRect() {
        int[] t = new int[2], me = new int[2];
        target.getLocationInWindow(t);
        getLocationInWindow(me);
        return new int[]{t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight()};
    }

    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] r = new int[2];
        if (target != null) target.getLocationInWindow(r);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = dp(16);
        lp.leftMargin = lp.rightMargin = margin;
        // The text goes below a target in the upper half of the screen, else above it.
        if (target == null) {
            lp.gravity = android.view.Gravity.CENTER;
        } else if (r[1] + target.getHeight() / 2 < decor.getHeight() / 2) {
            lp.gravity = android.view.Gravity.TOP;
            lp.topMargin = r[1] + target.getHeight() + margin;
        } else {
            lp.gravity = android.view.Gravity.BOTTOM;
            lp.bottomMargin = decor.getHeight() - r[1] + margin;
        }
        addView(box, lp);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) return;
        parent.removeView(this);
        if (listener != null) listener.onDismiss(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (target != null) {
            int[] t = targetRect();
            dim.addRect(t[0], t[1], t[2], t[3], Path.Direction.CW);
        }
        canvas.drawPath(dim, paint);
    }

    public static class Builder {
        private final Context context;
        private View target;
        private String title = "", content = "";
        private float titleSize = 16, contentSize = 14;
        private Typeface titleFace, contentFace;
        private VSpotListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String content) {
            this.content = content;
            return this;
        }

        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType type) {
            return this;
        }

        public Builder setTargetView(View view) {
            target = view;
            return this;
        }

        public Builder setVSpotListener(VSpotListener l) {
            listener = l;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setContentTypeFace(Typeface face) {
            contentFace = face;
            return this;
        }

        public Builder setTitleTypeFace(Typeface face) {
            titleFace = face;
            return this;
        }

        public VSpotView build() {
            return new VSpotView(this);
        }
    }
}
