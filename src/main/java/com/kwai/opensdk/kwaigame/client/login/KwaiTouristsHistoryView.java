/*
 * Shows tourist history entries in a ListView inside a FrameLayout inflated from a layout found by
 * name. The view and its private adapter share one LinkedList, so whatever setData or the delete
 * handler changes is what the adapter renders after notifyDataSetChanged. Row clicks and
 * delete-icon clicks are forwarded to the KwaiHistoryAccountListener set through
 * setAccountListener.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.opensdk.data.KwaiTouristsHistoryBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 游客历史记录列表
 */
public class KwaiTouristsHistoryView extends FrameLayout {

    private KwaiHistoryAccountListener accountListener;
    private ListView historyLV;
    private AccountAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must never be reassigned, only
     * mutated.
     */
    private LinkedList<KwaiTouristsHistoryBean> datas;

    public KwaiTouristsHistoryView(Context context) {
        this(context, null);
    }

    public KwaiTouristsHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int layoutRes = ResourceManager.findLayoutByName(context, "kwai_tourists_history_view");
        inflate(context, layoutRes, this);
        // The list must exist before initView, because the adapter captures this reference.
        datas = new LinkedList<>();
        initView();
    }

    private void initView() {
        historyLV = (ListView) findViewById(ResourceManager.findIdByName(getContext(), "lv_history"));
        adapter = new AccountAdapter(datas);
        // Each delete icon carries its row position as a tag set in getView. For example, a click
        // on the third row reads tag 2, removes entry 2 and reports position 2 with the shortened
        // list. Without a listener, the click removes nothing.
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (accountListener != null) {
                    int pos = (int) v.getTag();
                    datas.remove(pos);
                    adapter.notifyDataSetChanged();
                    accountListener.itemDelete(pos, datas);
                }
            }
        });
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, pos);
                // The entry is taken from the shared list at the clicked position, which matches
                // the adapter's order.
                accountListener.itemClick(datas.get(pos));
            }
        });
        historyLV.setAdapter(adapter);

    }

    public void setAccountListener(KwaiHistoryAccountListener accountListener) {
        this.accountListener = accountListener;
    }

    /**
     * 设置数据源
     */
    public void setData(List<KwaiTouristsHistoryBean> datas) {
        // Entries are appended, not replaced, and null is ignored; two calls with 2 entries each
        // show 4 rows.
        if (datas != null) {
            this.datas.addAll(datas);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live shared list, so changes made by callers show up in the adapter after its
     * next refresh.
     */
    public LinkedList<KwaiTouristsHistoryBean> getData() {

        return datas;
    }

    /**
     * itemDelete is called after the entry has already been removed, with the list that no longer
     * contains it.
     */
    public interface KwaiHistoryAccountListener {
        /**
         * 点击某一个列表项
         */
        void itemClick(KwaiTouristsHistoryBean historyBean);

        /**
         * 删除某一条数据
         *
         * @param pos     当前项索引
         */
        void itemDelete(int pos, List<KwaiTouristsHistoryBean> allData);
    }

    private static class AccountAdapter extends BaseAdapter {
        private OnClickListener deleteListener;
        private List<KwaiTouristsHistoryBean> datas;

        /**
         * Keeps the caller's list by reference, falling back to its own empty list only when given
         * null.
         */
        public AccountAdapter(List<KwaiTouristsHistoryBean> datas) {
            this.datas = datas;
            if (this.datas == null) {
                this.datas = new LinkedList<>();
            }
        }

        public void setDeleteListener(OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position, so ids shift after a deletion.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                int layout = ResourceManager.findLayoutByName(parent.getContext(), "kwai_tourists_history_item_view");
                convertView = LayoutInflater.from(parent.getContext()).inflate(layout, null);
                holder = new ViewHolder();
                holder.nameTV = (TextView) convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "tv_name"));
                holder.deleteIV = (ImageView) convertView.findViewById(ResourceManager.findIdByName(parent.getContext(), "iv_delete"));
                if (deleteListener != null) {
                    holder.deleteIV.setOnClickListener(deleteListener);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position tag is reset on every bind, because a recycled row may now show a
            // different position.
            holder.deleteIV.setTag(position);
            holder.nameTV.setText(datas.get(position).getName());
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView nameTV;
        ImageView deleteIV;
    }
}
