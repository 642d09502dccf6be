/*
 * A debug log panel with a title and a clear button in a top row, above a list that shows each
 * logged string as a selectable black text line. Strings passed to addItemLog go into an in-memory
 * list that backs a list adapter. The adapter is told to refresh after every append and every
 * clear. The one-argument constructor builds the views and then wires them, so both steps happen
 * before any log can be shown.
 */
package com.kwai.allin.testsuite.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class LogView extends FrameLayout {

    private ListView mListView;
    private Button mClearBtn;

    private BaseAdapter mBaseAdapter;

    /**
     * Backing store for the adapter, in append order; it grows through addItemLog and is emptied
     * by clearLog.
     */
    private List<String> mTexts = new ArrayList<>();

    public LogView(Context context) {
        super(context);

        // generateView has to run before initView, because it creates mClearBtn and mListView,
        // which initView dereferences.
        addView(generateView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        initView();
    }

    public LogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    private void initView() {
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                clearLog();
            }
        });
        // setDivider(null) also resets the divider height to 0, so the height is set afterwards;
        // rows end up 1 px apart with nothing drawn between them.
        mListView.setDivider(null);
        mListView.setDividerHeight(1);
        mBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mTexts.size();
            }

            @Override
            public Object getItem(int position) {
                return mTexts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a TextView is styled only when it is first created, and every
                // call then rebinds the text for this position.
                if (convertView == null) {
                    convertView = new TextView(parent.getContext());
                    TextView textView = (TextView) convertView;
                    textView.setTextIsSelectable(true);
                    textView.setTextColor(Color.BLACK);
                }
                ((TextView) convertView).setText(mTexts.get(position));
                return convertView;
            }
        };
        mListView.setAdapter(mBaseAdapter);
    }

    private void clearLog() {
        mTexts.clear();
        // mBaseAdapter is null until initView has run, so the list is cleared without a refresh in
        // that case.
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    public void addItemLog(String str) {
        // Null or empty strings are dropped, so no blank rows appear.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        mTexts.add(str);
        if (mBaseAdapter != null) {
            mBaseAdapter.notifyDataSetChanged();
        }
    }

    private View generateView() {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());

        //title
        TextView titleView = new TextView(getContext());
        titleView.setText("Debug日志");
        titleView.setTextColor(Color.BLACK);

        relativeLayout.addView(titleView);

        //清空button
        mClearBtn = new Button(getContext());
        mClearBtn.setText("清空日志");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title has no layout rules and sits at the top left, while the button is pinned to
        // the right edge of the same top row.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mClearBtn.setLayoutParams(layoutParams);

        relativeLayout.addView(mClearBtn);

        //ListView
        mListView = new ListView(getContext());
        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The 60 dp top margin pushes the list below the title and button, which overlap the top
        // of the RelativeLayout otherwise.
        listLayoutParams.setMargins(0, dp2px(getContext(), 60), 0, 0);

        relativeLayout.addView(mListView, listLayoutParams);

        return relativeLayout;
    }

    /**
     * Converts dp to pixels with the screen density and truncates the result; for example, 60 dp
     * at density 2.0 gives 120 px, and 10.5 dp at density 1.5 gives 15.75, which becomes 15.
     */
    public int dp2px(Context context, float dpValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics()));
    }

}
