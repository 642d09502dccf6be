/*
 * Backs one log ListView with an in-memory list of DynamicCheckLogBean rows and renders each row
 * as a single styled TextView. addDatas appends a batch on the UI thread; updateOrAddItem
 * overwrites the row with the same feature id in place or appends a new one, then posts a refresh.
 * getView rebuilds the whole text of a row each time from the bean's name, method, parameters and
 * callbacks.
 */
package com.kwai.allin.testsuite.dynamiccheck;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kwai.allin.testsuite.TestSuiteConstant;
import com.kwai.allin.testsuite.dynamiccheck.beans.DynamicCheckLogBean;
import com.kwai.common.utils.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DynamicLogAdapter extends BaseAdapter {
    private List<DynamicCheckLogBean> dataList = new LinkedList<>();

    /**
     * Null or empty lists are ignored; otherwise the rows are appended and the list refreshed in
     * one UI-thread step.
     */
    public void addDatas(final List<DynamicCheckLogBean> list) {
        if (null != list && !list.isEmpty()) {
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    dataList.addAll(list);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Scans for the first row whose feature id equals the bean's and copies the new values into
     * it, so the row keeps its position; with no match the bean is appended at the end. Only the
     * refresh is posted to the UI thread; the list itself is changed on the calling thread.
     */
    public void updateOrAddItem(DynamicCheckLogBean bean) {
        boolean isAdd = true;
        for (DynamicCheckLogBean dclb : dataList) {
            if (dclb.getFeatureId().equals(bean.getFeatureId())) {
                dclb.copyValue(bean);
                isAdd = false;
                break;
            }
        }

        if (isAdd) {
            dataList.add(bean);
        }

        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return null == dataList ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null == dataList ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across updates.
        return position;
    }

    /**
     * Reuses a recycled TextView when given one, and always rebuilds its text. Layout: bold
     * feature name, method plus a coloured result, optional parameter block, then one block per
     * callback. The result is marked failed only when the params text contains the marker phrase
     * checked below; any other params, including empty ones, show as success.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new TextView(parent.getContext());
            ((TextView) convertView).setTextIsSelectable(true);
        }
        TextView tv = (TextView) convertView;
        tv.setTextColor(Color.BLACK);

        DynamicCheckLogBean log = dataList.get(position);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(log.getFeatureName());
        sb.setSpan(new StyleSpan(Typeface.BOLD), 0, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sb.append("\n");
        sb.append(log.getMethod());
        {
            int startIndex = sb.toString().length();
            if (!log.getParams().contains("参数为空，请检查")) {
                sb.append("\t调用成功");
                sb.setSpan(new ForegroundColorSpan(TestSuiteConstant.COLOR_LOG_SUCCESS), startIndex, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                sb.append("\t调用失败，请检查调用参数");
                sb.setSpan(new ForegroundColorSpan(TestSuiteConstant.COLOR_LOG_FAIL), startIndex, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        if (!TextUtils.isEmpty(log.getParams())) {
            sb.append("\n");
            sb.append("调用参数");
            sb.append("\n");
            sb.append(log.getParams());
        }

        HashMap<String, String> map = log.getCallbacks();
        if (!map.isEmpty()) {
            // HashMap iteration order decides the callback order, which may differ from the order
            // the callbacks occurred.
            for (String method : map.keySet()) {
                String params = map.get(method);

                // startIndex is taken before the newline, so the bold span also covers that line
                // break.
                int startIndex = sb.toString().length();
                sb.append("\n");
                sb.append(log.getFeatureName());
                sb.append("回调");
                sb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                sb.append("\n");
                sb.append(method);
                sb.append("\t");
                if (!TextUtils.isEmpty(params)) {
                    sb.append("\n");
                    sb.append("回调参数");
                    sb.append("\n");
                    sb.append(params);
                    sb.append("\n");
                }
            }
        }

        // The trailing newline spaces consecutive rows apart; it is skipped only when the text is
        // exactly a single newline.
        if (!sb.toString().equals("\n")) {
            sb.append("\n");
        }

        tv.setText(sb);
        return convertView;
    }
}
