/*
 * Shows a list of previously used login accounts inside a styled panel and passes the user's
 * choices to a KwaiHistoryAccountListener. setData hands the list to an inner BaseAdapter, which
 * binds each entry into a KwaiLoginAccountItemView and tags each row's delete icon with its
 * position. A delete button and a finish button switch the adapter between normal and delete mode,
 * and swap which bottom controls are visible. In delete mode, tapping a row's icon removes that
 * entry from the shared list and reports the shortened list. Deletions are ignored while no
 * listener is set, so the listener must be set before delete clicks can take effect.
 */
package com.kwai.opensdk.kwaigame.client.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.opensdk.data.KwaiAccountHistoryBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class KwaiLoginAccountHistoryView extends RelativeLayout {

    private ListView   historyLV;
    private TextView   finishTV;
    /**
     * Shown outside delete mode and hidden in it, always the opposite of finishTV.
     */
    private LinearLayout bottomContainerLL;

    private LoginAccountAdapter   adapter;
    private KwaiHistoryAccountListener accountListener;

    public KwaiLoginAccountHistoryView(final Context context) {
        this(context, null);
    }

    public KwaiLoginAccountHistoryView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the layout by resource name into this view, so every findViewById call in
        // initView depends on this running first.
        inflate(context, ResourceManager.findLayoutByName(context, "kwai_login_account_history_view"), this);
        setBackgroundResource(ResourceManager.findDrawableByName(getContext(), "kwai_login_history_account_bg"));

        initView();
    }

    private void initView() {
        historyLV = findViewById(ResourceManager.findIdByName(getContext(), "lv_history"));
        adapter = new LoginAccountAdapter();
        // Row delete icons forward their clicks here. The entry is removed from the adapter's
        // list, which is the same list object passed to setData, then the rows are redrawn and the
        // index and the shortened list are reported.
        adapter.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (accountListener != null) {
                    // the delete icon carries the item position as its tag
                    int index = (int) v.getTag();
                    List<KwaiAccountHistoryBean> datas = adapter.getDatas();

                    // The bounds check skips positions outside the list. For example, with two
                    // entries a tag of 2 is ignored, though the click is still logged.
                    if (index >= 0 && index < datas.size()) {
                        datas.remove(index);
                        adapter.notifyDataSetChanged();

                        accountListener.itemDelete(index, datas);
                    }

                    Statics.logLoginShowOrClick("allin_sdk_login_history_detele_click");
                }
            }
        });
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                // The adapter shows entries in list order, so the row position is the list index.
                accountListener.itemClick(adapter.getDatas().get(position));
            }
        });
        historyLV.setAdapter(adapter);

        finishTV = findViewById(ResourceManager.findIdByName(getContext(), "tv_finish"));
        finishTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                // Leaving delete mode hides the row delete icons again and brings back the bottom
                // container.
                changeDeleteMode(false);
                Statics.logLoginShowOrClick("allin_sdk_login_history_detele_complete_click");
            }
        });
        bottomContainerLL = findViewById(ResourceManager.findIdByName(getContext(), "ll_bottom_container"));

        TextView newLoginTv = findViewById(ResourceManager.findIdByName(getContext(), "tv_new_login"));
        newLoginTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                if (accountListener != null) {
                    accountListener.otherAccountLogin();
                    Statics.logLoginShowOrClick("allin_sdk_login_history_new_login_click");
                }
            }
        });
        TextView deleteTV = findViewById(ResourceManager.findIdByName(getContext(), "tv_delete"));
        deleteTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                Statics.logLoginShowOrClick("allin_sdk_login_history_detele_list_click");

                // Entering delete mode rebinds every visible row so that each one shows its delete
                // icon.
                changeDeleteMode(true);
            }
        });
    }

    /**
     * Sets the adapter flag and rebinds the rows, then shows exactly one of finishTV and the
     * bottom container, so the two never appear together.
     */
    private void changeDeleteMode(boolean isDeleteMode) {
        adapter.setDeleteMode(isDeleteMode);
        adapter.notifyDataSetChanged();

        if (isDeleteMode) {
            finishTV.setVisibility(VISIBLE);
            bottomContainerLL.setVisibility(GONE);
        } else {
            finishTV.setVisibility(GONE);
            bottomContainerLL.setVisibility(VISIBLE);
        }
    }

    public void setAccountListener(KwaiHistoryAccountListener listener) {
        accountListener = listener;
    }

    /**
     * A null list is ignored and the current list is kept. The list is stored by reference, so
     * later deletions also shrink the caller's list. With more than 3 entries the list height is
     * fixed at 200 dp and the list scrolls; 4 entries, for example, give 200 dp, while 3 or fewer
     * wrap their content. Any exception during the update is printed and swallowed.
     */
    public void setData(List<KwaiAccountHistoryBean> data) {
        if (data != null) {
            try {
                adapter.setDatas(data);
                adapter.notifyDataSetChanged();

                if (data.size() > 3) {
                    historyLV.getLayoutParams().height = KwaiUtil.dp2px(200.0F);
                } else {
                    historyLV.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
                historyLV.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * itemClick receives the tapped entry, itemDelete receives the removed index together with the
     * list after removal, and otherAccountLogin is fired by the new-login button.
     */
    public interface KwaiHistoryAccountListener {

        void itemClick(KwaiAccountHistoryBean accountBean);

        void itemDelete(int pos, List<KwaiAccountHistoryBean> dataCallBack);

        void otherAccountLogin();

        void finish();
    }

    /**
     * Binds the account list to item views. isDeleteMode is applied to every row on each bind, so
     * a change to it only shows after notifyDataSetChanged.
     */
    private static class LoginAccountAdapter extends BaseAdapter {

        private List<KwaiAccountHistoryBean>  datas;
        private boolean isDeleteMode;
        private View.OnClickListener deleteListener;

        public void setDatas(List<KwaiAccountHistoryBean> datas) {
            this.datas = datas;
        }

        public List<KwaiAccountHistoryBean> getDatas() {
            return datas;
        }

        public boolean isDeleteMode() {
            return isDeleteMode;
        }

        public void setDeleteMode(boolean deleteMode) {
            isDeleteMode = deleteMode;
        }

        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be given this adapter before
            // setData is called.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled item views through a ViewHolder stored in the view's tag. The delete
         * handler is attached only once, when a view is created, and reads deleteListener at click
         * time, so a listener set later still applies.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = new KwaiLoginAccountItemView(parent.getContext());
                vh = new ViewHolder();
                vh.itemView = (KwaiLoginAccountItemView) convertView;
                vh.itemView.getDeleteIV().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);

                        if (deleteListener != null) {
                            deleteListener.onClick(v);
                        }
                    }
                });
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.itemView.setItemBean(datas.get(position), isDeleteMode);
            // The position tag is refreshed on every bind because a recycled view may now show a
            // different row, and the delete handler reads this tag.
            vh.itemView.getDeleteIV().setTag(position);
            return convertView;
        }
    }

    private static class ViewHolder {

        KwaiLoginAccountItemView itemView;
    }
}
