/*
 * Feeds OptionBean rows to a ListView. Rows arrive through addDatas, which appends them on the UI
 * thread and notifies the view, and getView builds a fresh label-and-detail row for each position.
 * Long-pressing a row copies its detail to the clipboard and confirms with a toast.
 */
package com.kwai.allin.testsuite.options;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.LinkedList;
import java.util.List;

public class OptionsAdapter extends BaseAdapter {

    /**
     * Initialized here and never reassigned, so it is not null anywhere in this class; only
     * addDatas grows it.
     */
    private List<OptionBean> mDataList = new LinkedList<>();

    /**
     * Appends rather than replaces, so calling it twice with the same list shows every row twice;
     * null or empty input returns without posting anything.
     */
    public void addDatas(final List<OptionBean> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }

        // The append and notifyDataSetChanged run together inside the runnable handed to
        // ThreadUtil.executeUI, so the ListView never sees a count change it was not told about.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                mDataList.addAll(datas);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows carry no identity of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ignores convertView and builds a new LinearLayout on every call, so scrolling creates
        // new row views instead of recycling old ones.
        LinearLayout rootVeiw = new LinearLayout(parent.getContext());
        rootVeiw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView titleTv = new TextView(parent.getContext());
        titleTv.setTextSize(12);
        // Single-line text views cut off long details such as JSON text on screen; the full text
        // is still reachable through the long-press copy.
        titleTv.setSingleLine();
        titleTv.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams titleParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(20, 20, 10, 20);
        titleParams.gravity = Gravity.CENTER_VERTICAL;
        TextView infoText = new TextView(parent.getContext());
        infoText.setTextSize(12);
        infoText.setSingleLine();
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoParams.setMargins(0, 20, 20, 20);
        infoParams.gravity = Gravity.CENTER_VERTICAL;

        rootVeiw.addView(titleTv, titleParams);
        rootVeiw.addView(infoText, infoParams);

        final OptionBean optionBean = mDataList.get(position);
        titleTv.setText(optionBean.name);
        infoText.setText(optionBean.detail);
        rootVeiw.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TestSuiteUtil.copyToClipboard(v.getContext(), optionBean.detail);
                Toast.makeText(v.getContext(), "已复制：" + optionBean.detail, Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run after the copy.
                return false;
            }
        });
        return rootVeiw;
    }
}
