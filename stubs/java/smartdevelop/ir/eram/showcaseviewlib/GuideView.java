// Stand-in for the showcase library's GuideView: a semi-transparent overlay over the whole Activity
// window with a title and a text placed at the target view; a touch anywhere removes it.
package smartdevelop.ir.eram.showcaseviewlib;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;

/**
 * The dimmed overlay also covers the target, which gets only a white rounded outline, whereas the
 * library's GuideView clears a see-through hole around the target and draws an indicator line from
 * it to the message box.
 */
public class GuideView extends FrameLayout {

    private final View target;
    private final DismissType dismissType;
    private final LinearLayout hint;
    private final float density;
    private final RectF targetRect = new RectF();
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Context context, Builder b) {
        super(context);
        target = b.targetView;
        dismissType = b.dismissType;
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(0x99000000);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * density);
        ring.setColor(Color.WHITE);

        hint = new LinearLayout(context);
        hint.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        hint.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        hint.setBackground(background);
        hint.addView(text(context, b.title, b.titleTextSize, Color.BLACK, true));
        hint.addView(text(context, b.contentText, b.contentTextSize, 0xFF444444, false));
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView text(Context context, String value, int sizeSp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setMaxWidth(dp(280));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setVisibility(value == null || value.isEmpty() ? GONE : VISIBLE);
        return view;
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    /** Adds the overlay to the Activity's window. */
    public void show() {
        Activity activity = findActivity(getContext());
        if (activity == null) {
            throw new IllegalStateException("GuideView needs an Activity context");
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Places the hint below the target when it sits in the upper half, else above it. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] at = new int[2];
        int[] me = new int[2];
        if (target != null) {
            target.getLocationInWindow(at);
        }
        getLocationInWindow(me);
        int tw = target == null ? 0 : target.getWidth();
        int th = target == null ? 0 : target.getHeight();
        float tx = at[0] - me[0];
        float ty = at[1] - me[1];
        targetRect.set(tx - dp(4), ty - dp(4), tx + tw + dp(4), ty + th + dp(4));

        int w = hint.getMeasuredWidth();
        int h = hint.getMeasuredHeight();
        int margin = dp(16);
        int x = Math.max(margin, Math.min((int) tx + tw / 2 - w / 2, getWidth() - w - margin));
        boolean below = ty + th / 2f < getHeight() / 2f;
        int y = below ? (int) targetRect.bottom + margin : (int) targetRect.top - h - margin;
        y = Math.max(0, Math.min(y, getHeight() - h));
        hint.layout(x, y, x + w, y + h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (target != null) {
            canvas.drawRoundRect(targetRect, dp(8), dp(8), ring);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the anywhere mode exists here, so any press closes the guide, whereas the library
        // also has modes such as outside and targetView that limit which touches dismiss it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dismissType == DismissType.anywhere) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        dismiss();
        return true;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String contentText;
        private DismissType dismissType = DismissType.anywhere;
        private View targetView;
        private int titleTextSize = 18;
        private int contentTextSize = 14;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        // The hint always goes where the target leaves room (onLayout), so the gravity is not kept.
        public Builder setGravity(Gravity gravity) {
            return this;
        }

        public Builder setDismissType(DismissType dismissType) {
            this.dismissType = dismissType;
            return this;
        }

        public Builder setTargetView(View view) {
            this.targetView = view;
            return this;
        }

        public Builder setContentTextSize(int sizeSp) {
            this.contentTextSize = sizeSp;
            return this;
        }

        public Builder setTitleTextSize(int sizeSp) {
            this.titleTextSize = sizeSp;
            return this;
        }

        public GuideView build() {
            return new GuideView(context, this);
        }
    }
}
