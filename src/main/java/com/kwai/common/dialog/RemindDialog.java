/*
 * Builds a two-button dialog in a fixed order: the constructor settles the layout name, initView
 * fills the view fields, and bindButtons attaches click handlers to whichever buttons were found.
 * Callers then chain the setters, each of which returns the dialog and skips any view the layout
 * lacks. A click first applies the dismiss rule and then forwards to the stored listener. The
 * listener is read at click time, so it may be set after construction. UrlLink is a separate
 * static helper that opens a link in the SDK's web activity.
 */
package com.kwai.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.web.KwaiWebViewActivity;
import com.kwai.common.permission.PermissionRemindManager;

/**
 * A title, a (scrollable) text and two buttons. The views come from the layout named by
 * mRootLayoutName (ids tv_title, sv_container, tv_desc, tv_negative, tv_positive); a subclass may
 * build them itself in initView. The positive button closes the dialog; the negative one closes it
 * only after setNegativeClickHideDialog(true).
 */
public class RemindDialog extends Dialog {
    private static final String DEFAULT_LAYOUT = "allin_remind_dialog_layout";

    protected TextView mTitleTV;
    protected TextView mDescTV;
    protected TextView mNegativeTV;
    protected TextView mPositiveTV;
    protected ScrollView mScrollView;
    /**
     * Null asks for the default layout. initView replaces null with DEFAULT_LAYOUT, so after
     * construction this names the layout actually inflated.
     */
    protected String mRootLayoutName;

    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    /**
     * False by default, so the negative button leaves the dialog open unless the caller opts in.
     */
    private boolean mNegativeClickHideDialog;

    public RemindDialog(Context context) {
        this(context, null);
    }

    public RemindDialog(Context context, String layoutName) {
        super(context);
        mRootLayoutName = layoutName;
        // The owner activity is recorded only when the context is an activity; any other context
        // leaves it unset.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Android requires window features to be requested before setContentView, which initView
        // calls. For a null name, initView makes the request itself after choosing the default
        // layout.
        if (layoutName != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // initView runs inside the superclass constructor, so a subclass override runs before that
        // subclass's own field initializers. bindButtons must come after it because it binds to
        // whichever of mPositiveTV and mNegativeTV initView assigned.
        initView(context);
        bindButtons();
    }

    /**
     * Builds the views; by default from the layout named by mRootLayoutName (or the plain remind
     * layout).
     */
    protected void initView(Context context) {
        if (mRootLayoutName == null) {
            mRootLayoutName = DEFAULT_LAYOUT;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Layouts and ids are looked up by name at run time. Any view that is not found leaves its
        // field null, and every setter and bindButtons check for that.
        setContentView(ResourceManager.findLayoutByName(context, mRootLayoutName));
        mTitleTV = (TextView) findViewById(ResourceManager.findIdByName(context, "tv_title"));
        mScrollView = (ScrollView) findViewById(ResourceManager.findIdByName(context, "sv_container"));
        mDescTV = (TextView) findViewById(ResourceManager.findIdByName(context, "tv_desc"));
        mNegativeTV = (TextView) findViewById(ResourceManager.findIdByName(context, "tv_negative"));
        mPositiveTV = (TextView) findViewById(ResourceManager.findIdByName(context, "tv_positive"));
    }

    /**
     * The handlers read mPositiveListener and mNegativeListener when clicked rather than capturing
     * them here, so later setPositiveListener or setNegativeListener calls still take effect.
     */
    private void bindButtons() {
        if (mPositiveTV != null) {
            mPositiveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener runs with this dialog
                    // already closed.
                    dismiss();
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick(v);
                    }
                }
            });
        }
        if (mNegativeTV != null) {
            mNegativeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without setNegativeClickHideDialog(true) only the listener runs, and it must
                    // close the dialog itself if that is wanted.
                    if (mNegativeClickHideDialog) {
                        dismiss();
                    }
                    if (mNegativeListener != null) {
                        mNegativeListener.onClick(v);
                    }
                }
            });
        }
    }

    public RemindDialog setTitleText(String title) {
        if (mTitleTV != null) {
            mTitleTV.setText(title);
        }
        return this;
    }

    public RemindDialog setPositiveText(String text) {
        if (mPositiveTV != null) {
            mPositiveTV.setText(text);
        }
        return this;
    }

    public RemindDialog setNegativeText(String text) {
        if (mNegativeTV != null) {
            mNegativeTV.setText(text);
        }
        return this;
    }

    public RemindDialog setDescText(CharSequence desc) {
        if (mDescTV != null) {
            mDescTV.setText(desc);
        }
        return this;
    }

    /**
     * Scrollable text also gets clickable links (the protocol text links to its documents).
     */
    public RemindDialog setTextScrollable(boolean scrollable) {
        if (mScrollView != null) {
            mScrollView.setVerticalScrollBarEnabled(scrollable);
        }
        if (mDescTV != null) {
            // Passing false removes the movement method, so links in the text stop responding and
            // the scroll bar is hidden as well.
            mDescTV.setMovementMethod(scrollable ? LinkMovementMethod.getInstance() : null);
        }
        return this;
    }

    /**
     * Blocks both the back key and a touch outside the window. The buttons are then the only way
     * out: the positive one always, the negative one only with setNegativeClickHideDialog(true).
     */
    public RemindDialog dialogNotCancelable() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return this;
    }

    public RemindDialog setSingleButton() {
        if (mNegativeTV != null) {
            // GONE rather than removal: the view stays bound to its handler but cannot be clicked
            // while hidden.
            mNegativeTV.setVisibility(View.GONE);
        }
        return this;
    }

    public RemindDialog setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        return this;
    }

    public RemindDialog setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        return this;
    }

    public RemindDialog setNegativeClickHideDialog(boolean hide) {
        mNegativeClickHideDialog = hide;
        return this;
    }

    /**
     * Opens a link of the dialog's text in the SDK's web page (the address also as the intent's
     * data), with the protocol cookies (app id, channel, language, ...).
     */
    public static class UrlLink {
        public static void openWebView(Activity activity, String url) {
            // A null or finishing activity gets an error log and nothing is started.
            if (activity == null || activity.isFinishing()) {
                Flog.e("RemindDialog", "no activity to open " + url);
                return;
            }
            Intent intent = new Intent(activity, KwaiWebViewActivity.class).setData(Uri.parse(url));
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_need_show_title", true);
            // The cookies are read when the link is opened, so they carry
            // PermissionRemindManager's current values.
            intent.putExtra("game_cookie", PermissionRemindManager.getInstance().getProtocolCookies());
            activity.startActivity(intent);
        }
    }
}
