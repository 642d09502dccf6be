/*
 * Shows a full-screen dialog listing the parsed global configuration. getInstance hands out one
 * shared dialog held in a static field, and the dismiss listener clears that field so the next
 * call builds a new dialog that reads the configuration afresh. onCreate builds the view tree in
 * code: a title bar with a close button above a ListView whose OptionsAdapter is filled from
 * OptionDataSource as the view is built.
 */
package com.kwai.allin.testsuite.options;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.common.utils.KwaiUtil;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class OptionsDialog extends Dialog {

    /**
     * The shared dialog; it keeps its Context referenced until a dismissal clears it.
     */
    private static OptionsDialog INSTANCE;

    private Context mContext;
    private ListView mListView;
    private OptionsAdapter mOptionsAdapter;

    /**
     * The dismiss listener is registered here so the static reference is cleared however the
     * dialog closes, whether by the close button or by the back key.
     */
    public OptionsDialog(Context context) {
        super(context);
        mContext = context;

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                INSTANCE = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(generateView(mContext));
        // A transparent window background plus a MATCH_PARENT window lets the white root view fill
        // the screen instead of sitting in the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public View generateView(Context context) {
        LinearLayout rootView = new LinearLayout(context);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setOrientation(LinearLayout.VERTICAL);

        View titleView = getTitleView(context);
        rootView.addView(titleView);

        // mListView must be assigned before initListView, which dereferences it.
        mListView = new ListView(context);
        initListView();
        rootView.addView(mListView);

        return rootView;
    }

    private View getTitleView(Context context) {
        RelativeLayout titleLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KwaiUtil.dp2px(48));
        titleLayout.setLayoutParams(titleLayoutParams);

        TextView titleTxt = new TextView(mContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTxt.setLayoutParams(titleParams);
        titleTxt.setText("Options接口信息");
        titleTxt.setTextColor(Color.BLACK);
        titleTxt.setTextSize(20);
        titleTxt.setGravity(Gravity.CENTER);
        titleLayout.addView(titleTxt);

        ImageView closeButton = new ImageView(mContext);
        int size = KwaiUtil.dp2px(30);

        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(size, size);
        closeButton.setPadding(5, 5, 5, 5);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonLayoutParams.setMargins(0, 10, 10, 0);
        closeButton.setLayoutParams(closeButtonLayoutParams);
        // The icon is optional: when the asset bitmap is null the button stays blank but still
        // closes the dialog.
        Bitmap closeButtonBitmap = TestSuiteUtil.getAssetsBitmap("allin_mock_close.png");
        if(closeButtonBitmap != null) {
            closeButton.setImageBitmap(closeButtonBitmap);
        }
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Reports the click to the Sensors Analytics auto-track helper before dismissing,
                // and the dismissal in turn fires the listener that clears INSTANCE.
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                OptionsDialog.this.dismiss();
            }
        });
        titleLayout.addView(closeButton);

        return titleLayout;
    }

    private void initListView() {
        mListView.setDividerHeight(KwaiUtil.dp2px(0.5f));
        mOptionsAdapter = new OptionsAdapter();
        mListView.setAdapter(mOptionsAdapter);
        // Reads and parses the configuration on the thread building the view; the rows appear once
        // the adapter's posted UI runnable has run.
        mOptionsAdapter.addDatas(OptionDataSource.getOptions());
    }

    public static OptionsDialog getInstance(Context context) {
        // A dialog is created only when none is live; a later call with a different Context still
        // returns the dialog bound to the first one.
        if (INSTANCE == null) {
            INSTANCE = new OptionsDialog(context);
        }
        return INSTANCE;
    }
}
