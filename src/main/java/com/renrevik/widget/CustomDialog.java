/*
 * Builds a card-style dialog from one inflated layout, fills in its title, message or custom
 * content and up to three buttons through chained setters, and arranges the buttons when it is
 * shown. The constructor inflates the layout, looks up each child view once and sets the root to a
 * width that fits the screen; the setters then only change text and visibility on those views.
 * show() registers the dialog in a static stack shared by all instances, then picks a horizontal,
 * vertical or single centered button layout from how many buttons are visible and how wide their
 * labels measure. dismiss() and cancel() take the dialog off the stack again, and onConfigChanged
 * reacts only for the dialog on top of it.
 */
package com.renrevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrevik.util.DisplayUtil;
import com.renrevik.everyday.R;
import com.renrevik.widget.cardview.CardView;

import java.util.Vector;

public class CustomDialog extends Dialog implements CustomDialogDecor.OnConfigChangedListener {
    private static final String TAG = CustomDialog.class.getName();
    private final Handler handler = new Handler();
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private TextView messageView;
    private boolean dismissOnClick = true;
    private boolean trackInStack = true;
    private boolean hideKeyboardOnDismiss = true;
    private boolean forceVerticalButtons = false;
    /**
     * Density-independent width limits per button label; show() multiplies them by the screen
     * density, and the constructor may first scale them down.
     */
    private int buttonWidthLimit = 140;
    private int threeButtonWidthLimit = 90;
    private boolean isTablet;

    private Context context;

    private static Vector<CustomDialog> dialogStack;

    /**
     * Forwards through the byte, char and short overloads in turn; only the short overload does
     * the construction.
     */
    public CustomDialog(Context context) {this(context, (byte) 0);}

    private CustomDialog(Context context, char ignored) {this(context, (short) 0);}

    private CustomDialog(Context context, byte ignored) {this(context, '\0');}

    private CustomDialog(Context context, short ignored) {
        super(context, R.style.Custom_Dialog);
        // Any exception from window customization is swallowed, so construction goes on with the
        // default window.
        try {
            if (DisplayUtil.canCustomizeWindow()) {
                DisplayUtil.customizeWindow(getWindow(), getActionBar());
            }
        } catch (Exception e) {
        }
        inflater = LayoutInflater.from(context);
        this.context = context;
        isTablet = DisplayUtil.isTablet(this.context);
        if (isTablet) {
            rootView = inflater.inflate(R.layout.phone_public_custom_dialog, null);
            // Tablets in fullscreen mode also get a fullscreen window that lays out over the whole
            // screen within the decor insets, with any translucent status bar turned off.
            if (DisplayUtil.isFullscreen(this.context)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                        WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            rootView = inflater.inflate(R.layout.phone_public_custom_dialog, null);
        }
        backgroundView = rootView.findViewById(R.id.dialog_background);
        cardView = (CardView) rootView.findViewById(R.id.dialog_cardview);
        titleView = rootView.findViewById(R.id.custom_dialog_title);
        titleText = (TextView) rootView.findViewById(R.id.dialog_title);
        scrollView = (ScrollView) rootView.findViewById(R.id.dialog_scrollview);
        contentLayout = (ViewGroup) rootView.findViewById(R.id.dialog_content_layout);
        customPanel = (ViewGroup) rootView.findViewById(R.id.customPanel);
        cardContent = (ViewGroup) rootView.findViewById(R.id.custom_dialog_cardcontent);
        customContainer = (ViewGroup) rootView.findViewById(R.id.custom);
        bottomLayout = (ViewGroup) rootView.findViewById(R.id.dialog_bottom_layout);
        positiveButton = (Button) bottomLayout.findViewById(R.id.dialog_button_positive);
        negativeButton = (Button) bottomLayout.findViewById(R.id.dialog_button_negative);
        neutralButton = (Button) bottomLayout.findViewById(R.id.dialog_button_neutral);
        hotButton = (Button) bottomLayout.findViewById(R.id.dialog_bottom_hotbtn);
        // With a null argument this only resets customView; no views are changed.
        setCustomView(null);
        // Installs the inflated tree on the base Dialog directly, bypassing this class's own
        // setContentView overrides.
        super.setContentView(rootView);
        setCanceledOnTouchOutside(true);
        ((CustomDialogParentLayout) rootView).enableFixedHeight();
        int width = context.getResources().getDimensionPixelSize(
                isTablet ? R.dimen.pad_public_dialog_width : R.dimen.phone_public_dialog_width);
        // Clamps the dialog to the shorter screen side and shrinks the dp limits by the same
        // factor. For example, 1080px on a 720px side gives a factor of 0.667: buttonWidthLimit
        // 140 becomes 93 and threeButtonWidthLimit 90 becomes 60, since the compound assignment
        // truncates.
        float min = Math.min(DisplayUtil.getScreenWidth(context), DisplayUtil.getScreenHeight(context));
        if (width > min) {
            float factor = min / width;
            buttonWidthLimit *= factor;
            threeButtonWidthLimit *= factor;
            width = (int) min;
        }
        // Writes the clamped width into the root's layout params and leaves the height as it is.
        ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
        rootLayoutParams.width = width;
    }

    /**
     * Measures the label's text width in pixels with the button's own paint, without padding. A
     * null or GONE button returns 0, so it can never push show() into the vertical layout, while
     * an INVISIBLE button is still measured.
     */
    private static int evaluateButtonWidth(Button btn) {
        if (btn == null || btn.getVisibility() == View.GONE) {
            return 0;
        }
        return (int) Layout.getDesiredWidth(btn.getText().toString(), 0, btn.getText().length(), btn.getPaint());
    }

    private CustomDialog addTitle(String title) {
        // Titles are always left-aligned, and the title bar is made visible on every call.
        titleText.setText(title);
        titleText.setGravity(Gravity.LEFT);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Removes the dialog from the static stack that show() creates; callers check trackInStack and
     * isShowing first.
     */
    private static void removeFromStack(Dialog dialog) {
        dialogStack.remove(dialog);
    }

    /**
     * show keyboard
     */
    private static void requestFocusDelayed(final View v, int delayed) {
        // The keyboard opens and focus moves only after the given delay in milliseconds, on the
        // view's own message queue; a null view does nothing.
        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DisplayUtil.showKeyboard(v);
                    v.requestFocus();
                }
            }, delayed);
        }
    }

    /**
     * modal turns off cancelling by touching outside the dialog, and modeless_dismiss turns it on;
     * setDismissMode applies the choice.
     */
    public enum DismissMode {
        modal, modeless_dismiss
    }

    /**
     * show() and dismiss() attach or detach the decor listener only when both flags are true,
     * while cancel() checks only decorEnabled.
     */
    private boolean decorEnabled;
    private boolean decorShown;

    private CustomDialog addPositiveButton(String text,
                                           OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(buttonClickListener);
        positiveListener = listener;
        bottomLayout.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * View references resolved once in the constructor; all the setters and show() work on these
     * same instances.
     */
    private View customView;
    private View rootView;
    private View backgroundView;
    private CardView cardView;
    private View titleView;
    private TextView titleText;
    private ScrollView scrollView;
    private ViewGroup contentLayout;
    private ViewGroup customPanel;
    private View cardContent;
    private ViewGroup customContainer;
    private ViewGroup bottomLayout;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    private Button hotButton;
    private LayoutInflater inflater;

    public final CustomDialog removeContentPadding() {
        // Removes all padding around the custom panel, so a custom view can reach the card's
        // edges.
        customPanel.setPadding(0, 0, 0, 0);
        return this;
    }

    private CustomDialogDecor decor;
    /**
     * Dismisses first when dismissOnClick is set, so the caller's listener runs after dismissal
     * has been requested. It then calls only the listener for the button that was clicked, passing
     * the matching DialogInterface constant; a button without a listener just dismisses.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
		public final void onClick(View v) {
            if (dismissOnClick) {
                dismiss();
            }
            if (v == positiveButton && positiveListener != null) {
                positiveListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_POSITIVE);
            } else if (v == negativeButton && negativeListener != null) {
                negativeListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_NEGATIVE);
            } else if (v == neutralButton && neutralListener != null) {
                neutralListener.onClick(CustomDialog.this,
                        DialogInterface.BUTTON_NEUTRAL);
            }
        }
    };

    public final CustomDialog setPositiveButtonRes(int textId, OnClickListener listener) {
        return addPositiveButton(context.getString(textId), listener);
    }

    /**
     * A TextView is restyled with the dialog's message font size and color and replaces everything
     * in the scrollable content area. Any other view is appended to the custom panel, and the
     * scroll area is hidden only while it has no children. For example, setMessage followed by
     * setCustomView(form) shows both the text and the form.
     */
    public final CustomDialog setCustomView(View customView) {
        this.customView = customView;
        if (this.customView != null) {
            if (this.customView instanceof TextView) {
                Resources res = customView.getResources();
                ((TextView) this.customView).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        res.getDimensionPixelSize(R.dimen.phone_public_dialog_message_fontsize));
                ((TextView) this.customView).setTextColor(res.getColor(R.color.public_default_text_color));
                scrollView.setVisibility(View.VISIBLE);
                this.customView.requestLayout();
                contentLayout.removeAllViews();
                contentLayout.addView(this.customView);
            } else {
                customPanel.setVisibility(View.VISIBLE);
                customContainer.addView(customView);
                if (contentLayout.getChildCount() <= 0) {
                    scrollView.setVisibility(View.GONE);
                }
            }
        }
        return this;
    }

    public final CustomDialog setPositiveButton(String text,
                                                OnClickListener listener) {
        return addPositiveButton(text, listener);
    }

    /**
     * Besides setting outside-touch cancelling, this hides the title bar and shows the bottom bar;
     * the window attributes are read and written back unchanged.
     */
    public final void setDismissMode(DismissMode mode) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        titleView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        switch (mode) {
            case modal:
                setCanceledOnTouchOutside(false);
                break;
            case modeless_dismiss:
                setCanceledOnTouchOutside(true);
                break;
            default:
                break;
        }
        window.setAttributes(attributes);
    }

    public final CustomDialog setMessage(String msg) {
        // One TextView is created lazily and reused, so repeated calls replace the text in the
        // same view through setCustomView's TextView branch.
        if (messageView == null) {
            messageView = new TextView(context);
            messageView.setGravity(Gravity.LEFT);
        }
        messageView.setText(msg);
        return setCustomView(messageView);
    }

    /**
     * Keeps show(), dismiss() and cancel() from adding this dialog to the shared stack or removing
     * it.
     */
    public final void disableStack() {
        trackInStack = false;
    }

    public final CustomDialog setTitleRes(int resId) {
        return addTitle(context.getString(resId));
    }

    public final CustomDialog setTitle(String title) {
        return addTitle(title);
    }

    @Override
    public final void onConfigChanged() {
        Dialog topDialog = null;
        // The top dialog is the one most recently added by show() and not yet removed.
        if (dialogStack != null && dialogStack.size() > 0) {
            topDialog = dialogStack.get(dialogStack.size() - 1);
        }
        // Acts only when this dialog is on top, still showing, and the decor reports no cutout.
        if (this == topDialog && isShowing() && !decor.getCutout()) {
            if (DisplayUtil.isPhone(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // re-focus the focused view after the configuration change
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    // The keyboard is hidden first and reopened 100 ms later, so it is laid out
                    // again for the new configuration.
                    DisplayUtil.hideKeyboard(currentFocus);
                    requestFocusDelayed(currentFocus, 100);
                }
            }
        }
    }

    @Override
    public void cancel() {
        // Takes the same steps as dismiss() before closing, but detaches the decor listener
        // whenever decorEnabled is set, whether or not decorShown is.
        if (trackInStack) {
            if (isShowing()) {
                removeFromStack(this);
            }
        }
        if (decorEnabled) {
            if (isShowing()) {
                decor.setListener(null);
            }
        }
        if (hideKeyboardOnDismiss) {
            DisplayUtil.closeKeyboard(getCurrentFocus());
        }
        try {
            // Exceptions from the base cancel are swallowed.
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from opening a search while this dialog is up.
        return false;
    }

    @Override
    public void dismiss() {
        if (trackInStack) {
            if (isShowing()) {
                removeFromStack(this);
            }
        }
        if (decorEnabled && decorShown) {
            if (isShowing()) {
                decor.setListener(null);
            }
        }
        if (hideKeyboardOnDismiss) {
            DisplayUtil.closeKeyboard(getCurrentFocus());
        }
        // The no-argument Handler is bound to the thread that built the dialog. A call on that
        // thread dismisses at once; any other thread posts the dismissal there. Exceptions are
        // swallowed in both cases.
        if (Looper.myLooper() == handler.getLooper()) {
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        CustomDialog.super.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public final void setContentMinHeight(int height) {
        // The same minimum height in pixels applies to the custom panel and to the text content
        // area.
        if (customPanel != null) {
            customPanel.setMinimumHeight(height);
        }
        if (contentLayout != null) {
            contentLayout.setMinimumHeight(height);
        }
    }

    @Override
    @Deprecated
    public void setContentView(int layoutResID) {
        // Passes straight to the base Dialog; it replaces the inflated root, after which the
        // setters still update views that are no longer on screen.
        super.setContentView(layoutResID);
    }

    @Override
    @Deprecated
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Returning false leaves keyboard shortcuts unhandled by this dialog.
        return false;
    }

    @Override
    public void show() {
        // If the base show fails, nothing else runs: the dialog is not stacked and the buttons are
        // not rearranged.
        try {
            super.show();
        } catch (Exception e) {
            return;
        }
        if (decorEnabled && decorShown) {
            decor.setListener(this);
            // The keyboard is requested 300 ms after showing, on tablets in any orientation and on
            // phones only in portrait.
            boolean showKeyboard = DisplayUtil.isTablet(context)
                    || DisplayUtil.isPhone(context) && context.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (showKeyboard) {
                requestFocusDelayed(getCurrentFocus(), 300);
            }
        }
        if (trackInStack) {
            // The shared stack is created on first use, and a dialog already in it is not added
            // twice.
            if (dialogStack == null) {
                dialogStack = new Vector<CustomDialog>();
            }
            if (!dialogStack.contains(this)) {
                dialogStack.add(this);
            }
        }
        // Only the negative, positive and neutral buttons are counted; the hot button is not.
        int visibleButtons = 0;
        if (negativeButton != null && negativeButton.getVisibility() == View.VISIBLE) {
            visibleButtons++;
        }
        if (positiveButton != null && positiveButton.getVisibility() == View.VISIBLE) {
            visibleButtons++;
        }
        if (neutralButton != null && neutralButton.getVisibility() == View.VISIBLE) {
            visibleButtons++;
        }
        // Per-button width limit in pixels. With three buttons the smaller threeButtonWidthLimit is
        // used; at density 2 that is 280px, or 180px for three.
        float allowedDialogButtonWidth = buttonWidthLimit
                * DisplayUtil.getDensity(context);
        if (visibleButtons == 3) {
            allowedDialogButtonWidth = threeButtonWidthLimit
					* DisplayUtil.getDensity(context);
        }
        // Buttons go vertical when forced, or when two or more are visible and any label is wider
        // than the limit. For example, with two buttons at density 2 the limit is 280px, so a
        // 300px label switches to vertical. A single long label stays in the centered branch
        // below.
        if (forceVerticalButtons || (visibleButtons > 1 && !forceVerticalButtons
                && (evaluateButtonWidth(negativeButton) > allowedDialogButtonWidth
                || evaluateButtonWidth(positiveButton) > allowedDialogButtonWidth
                || evaluateButtonWidth(neutralButton) > allowedDialogButtonWidth))) {
            // The horizontal row is removed and the vertical layout is inflated in its place; the
            // same buttons move into it, keeping their text, listeners and visibility.
            bottomLayout.removeAllViews();
            inflater.inflate(R.layout.phone_public_custom_dialog_bottom_layout_vertical, bottomLayout);
            ViewGroup verticalLayout = (ViewGroup) bottomLayout.getChildAt(0);
            // Buttons are stacked top to bottom as positive, neutral, negative, and all three are
            // moved whatever their visibility. Each may still be inside the detached old row, so
            // it leaves that parent first, because addView does not accept a view that already has
            // one.
            for (Button button : new Button[]{positiveButton, neutralButton, negativeButton}) {
                if (button.getParent() != null) {
                    ((ViewGroup) button.getParent()).removeView(button);
                }
                verticalLayout.addView(button, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } else if (visibleButtons == 1) {
            Button centeredButton = null;
            if (negativeButton != null
                    && negativeButton.getVisibility() == View.VISIBLE) {
                centeredButton = negativeButton;
                ((RelativeLayout.LayoutParams) centeredButton.getLayoutParams())
                        .addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) centeredButton.getLayoutParams())
                        .addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            }
            if (positiveButton != null
                    && positiveButton.getVisibility() == View.VISIBLE) {
                centeredButton = positiveButton;
            }
            if (neutralButton != null
                    && neutralButton.getVisibility() == View.VISIBLE) {
                centeredButton = neutralButton;
                ((RelativeLayout.LayoutParams) centeredButton.getLayoutParams())
                        .addRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams) centeredButton.getLayoutParams())
                        .addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            }
            if (centeredButton != null) {
                centeredButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                centeredButton.setGravity(Gravity.CENTER);
                // The positive button sits inside its own FrameLayout, which must also be widened,
                // or the button could only fill that wrapper.
                if (centeredButton == positiveButton) {
                    FrameLayout layout = (FrameLayout) bottomLayout
                            .findViewById(R.id.dialog_button_positive_layout);
                    layout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }

}
