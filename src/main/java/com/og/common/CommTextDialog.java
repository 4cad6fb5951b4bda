/*
 * Shows a full-screen confirm dialog whose title, message, buttons, checkbox and dimming come from
 * a nested Builder. The caller chains Builder setters and calls builder(), which runs the private
 * constructor. That constructor inflates the layout, applies texts and button visibility, and
 * wires the click handlers. showDialog then puts the inflated view into the window, makes it fill
 * the screen, applies fade animation and optional dim, and shows it. The dialog keeps a reference
 * to its Builder, and the click handlers read their listeners from it at click time.
 */
package com.og.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

public class CommTextDialog extends Dialog {

    private AppCompatTextView yesView;
    private AppCompatTextView noView;
    private AppCompatTextView contentView;
    private AppCompatTextView title;
    private ViewGroup mViewGroup;
    private CheckBox checkBox;

    /**
     * Texts and visibility are copied from this Builder only at construction. The yes and no
     * handlers look up their listeners here on each click, so a listener set on the same Builder
     * after builder() still takes effect.
     */
    private Builder builder;


    private CommTextDialog(@NonNull Context context) {
        super(context);
    }

    private CommTextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private CommTextDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The layout is inflated with a null parent and is only attached to the window in showDialog,
     * so the dialog has to be shown through showDialog for any content to appear.
     */
    private CommTextDialog(@NonNull Context context, final Builder builder) {
        super(context, R.style.MyDialogStyle);
        this.builder = builder;

        mViewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_comm_text, null);
        contentView = (AppCompatTextView) mViewGroup.findViewById(R.id.tv_comm_text_content);
        yesView = (AppCompatTextView) mViewGroup.findViewById(R.id.btn_comm_text_yes);
        noView = (AppCompatTextView) mViewGroup.findViewById(R.id.btn_comm_text_no);
        title = (AppCompatTextView) mViewGroup.findViewById(R.id.tv_comm_text_title);
        checkBox = (CheckBox) mViewGroup.findViewById(R.id.cb_no_prompt);

        LinearLayoutCompat ll_centent = (LinearLayoutCompat) mViewGroup.findViewById(R.id.ll_centent);
        FrameLayout btn_fl_out_background = (FrameLayout) mViewGroup.findViewById(R.id.btn_fl_out_background);

        // The same flag also gates the custom background frame below, so it covers both the
        // platform's outside-touch handling and taps on the full-screen backdrop.
        this.setCanceledOnTouchOutside(this.builder.canceledOnTouchOutside);

        // TextUtils.isEmpty treats null as empty, so a null or "" title hides the view and setText
        // never receives null.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        title.setText(TextUtils.isEmpty(builder.title) ? "" : builder.title);

        contentView.setText(!TextUtils.isEmpty(builder.textContent) ? (builder.textContent) : "");

        // The sure-only flag is tested first, so if both flags are true only the yes button is
        // shown.
        if (builder.isOnlyShowSure) {
            yesView.setVisibility(View.VISIBLE);
            noView.setVisibility(View.GONE);
        } else if (builder.isOnlyShowCancel) {
            yesView.setVisibility(View.GONE);
            noView.setVisibility(View.VISIBLE);
        } else {
            yesView.setVisibility(View.VISIBLE);
            noView.setVisibility(View.VISIBLE);
        }

        yesView.setText(TextUtils.isEmpty(builder.textYes) ? getContext().getResources().getString(R.string.sure) : builder.textYes);
        // textSureColor is a color resource id, and its default of 0 means unset and falls back to
        // c_333333. Only the yes button is recolored; the no button keeps the color from the
        // layout.
        if (this.builder.textSureColor > 0)
            yesView.setTextColor(getContext().getResources().getColor(this.builder.textSureColor));
        else
            yesView.setTextColor(getContext().getResources().getColor(R.color.c_333333));
        noView.setText(TextUtils.isEmpty(builder.textNo) ? getContext().getResources().getString(R.string.cancel) : builder.textNo);

        // Consume touches on the content so they don't reach the outer background
        ll_centent.setOnTouchListener(((v, event) -> true));

        // The window is made full screen in showDialog, so an "outside" tap lands on this backdrop
        // frame inside the dialog. The touch listener on ll_centent keeps taps on the content from
        // reaching it.
        btn_fl_out_background.setOnClickListener(view -> {
            if (builder.canceledOnTouchOutside)
                dismiss();
        });

        // The yes button reports which = 1 and the no button reports which = 0. Neither click
        // dismisses the dialog, so the listener must call dismiss or dismissDialog itself.
        yesView.setOnClickListener(view -> {
            if (builder.yesClickListener != null)
                builder.yesClickListener.onClick(CommTextDialog.this, 1);
        });

        noView.setOnClickListener(view -> {
            if (builder.noClickListener != null)
                builder.noClickListener.onClick(CommTextDialog.this, 0);
        });

        // The checkbox is shown only when a listener was set before builder(). Otherwise it stays
        // hidden and its state is never reported.
        if (builder.checkedChangeListener != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    builder.checkedChangeListener.onCheckedChanged(buttonView, isChecked);
                }
            });
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once if the dialog is already visible. Otherwise it attaches the content and
     * window settings that the constructor left undone, then shows the dialog.
     */
    public void showDialog() {
        if (isShowing())
            return;

        Window window = getWindow();
        if (null != window) {
            // -1 is MATCH_PARENT for both width and height, so the window covers the screen. The
            // size is applied both before and after setContentView.
            getWindow().setLayout(-1, -1);
            window.setContentView(mViewGroup);
            getWindow().setLayout(-1, -1);
            WindowManager.LayoutParams params = window.getAttributes();
            // A dimAmount of 0 (the Builder default) leaves the theme's dim untouched. A positive
            // value, for example 0.5f, sets params.dimAmount and also adds FLAG_DIM_BEHIND.
            if (null != this.builder && this.builder.dimAmount > 0f) {
                params.dimAmount = this.builder.dimAmount;
            }
            // Clearing the decor view padding lets the inflated backdrop reach the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.windowAnimations = R.style.animation_fade;
            window.setAttributes(params);
            if (null != this.builder && this.builder.dimAmount > 0f) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (!isShowing())
                show();
        }
    }

    /**
     * Behaves like showDialog() but does nothing for a null or finishing activity. The activity
     * state is checked again just before show(), since the window setup runs in between.
     */
    public void showDialog(FragmentActivity activity) {
        if (activity == null || activity.isFinishing())
            return;

        if (isShowing())
            return;

        Window window = getWindow();
        if (null != window) {
            getWindow().setLayout(-1, -1);
            window.setContentView(mViewGroup);
            getWindow().setLayout(-1, -1);
            WindowManager.LayoutParams params = window.getAttributes();
            if (null != this.builder && this.builder.dimAmount > 0f) {
                params.dimAmount = this.builder.dimAmount;
            }
            window.getDecorView().setPadding(0, 0, 0, 0);
            params.windowAnimations = R.style.animation_fade;
            window.setAttributes(params);
            if (null != this.builder && this.builder.dimAmount > 0f) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (activity == null || activity.isFinishing())
                return;
            if (!isShowing())
                show();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Collects dialog settings with defaults of null, 0 and false. Every setter returns this for
     * chaining, and each builder() call creates a new dialog that shares this Builder.
     */
    public static class Builder {
        private Context context;
        private String title, textContent, textYes, textNo;
        private int textSureColor;
        private DialogInterface.OnClickListener yesClickListener, noClickListener;
        private CompoundButton.OnCheckedChangeListener checkedChangeListener;
        private boolean isOnlyShowSure = false, isOnlyShowCancel = false, canceledOnTouchOutside = false;

        /**
         * Values of 0 or below leave the theme's dim unchanged; see showDialog.
         */
        private float dimAmount = 0.0F;

        public Builder(Context context) {
            this.context = context;
        }

        public CommTextDialog builder() {
            return new CommTextDialog(context, this);
        }

        /**
         * 点击外围是否 dismiss
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
            this.checkedChangeListener = l;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder setIsOnlyShowCancel(boolean isOnlyShowCancel) {
            this.isOnlyShowCancel = isOnlyShowCancel;
            return this;
        }

        public Builder setIsOnlyShowSure(boolean isOnlyShowSure) {
            this.isOnlyShowSure = isOnlyShowSure;
            return this;
        }

        public Builder setNoClickListener(DialogInterface.OnClickListener noClickListener) {
            this.noClickListener = noClickListener;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTextNo(String textNo) {
            this.textNo = textNo;
            return this;
        }

        public Builder setTextSureColor(int textSureColor) {
            this.textSureColor = textSureColor;
            return this;
        }

        public Builder setTextYes(String textYes) {
            this.textYes = textYes;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setYesClickListener(DialogInterface.OnClickListener yesClickListener) {
            this.yesClickListener = yesClickListener;
            return this;
        }

    }

}
