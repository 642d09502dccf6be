/*
 * A test control panel with a title that shows domestic or overseas mode, a checkbox for switching
 * to the test environment, and a list of operation buttons laid out two per row. Each button runs
 * an IOpt's performClick and passes the returned string to the registered IShowLog, if one is set.
 * Toggling the checkbox opens a confirmation dialog: confirming stores the new environment, logs
 * off and ends the process, while cancelling puts the checkbox back. The one-argument constructor
 * builds the UI through generateView.
 */
package com.kwai.allin.testsuite.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.allin.testsuite.opt.AccountOpt;
import com.kwai.allin.testsuite.opt.ChannelOpt;
import com.kwai.allin.testsuite.opt.DeviceOpt;
import com.kwai.allin.testsuite.opt.DynamicCheckOpt;
import com.kwai.allin.testsuite.opt.IOpt;
import com.kwai.allin.testsuite.opt.OptionsOpt;
import com.kwai.allin.testsuite.opt.PackageOpt;
import com.kwai.allin.testsuite.opt.PluginOpt;
import com.kwai.allin.testsuite.opt.SDKInfoOpt;
import com.kwai.allin.testsuite.opt.SdkVersionOpt;
import com.kwai.allin.testsuite.opt.ServerOpt;
import com.kwai.allin.testsuite.opt.UniapiOpt;
import com.kwai.common.GlobalData;
import com.kwai.common.permission.PermissionRemindManager;
import com.kwai.common.utils.EnvSpUtil;
import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class TestSuiteView extends FrameLayout {

    /**
     * Maximum number of operation buttons in one list row.
     */
    private static final int COUNT = 2;

    private ListView mListView;

    private BaseAdapter mBaseAdapter;

    private CheckBox mCheckBox;

    /**
     * Each inner list is one row holding 1 to COUNT operations, in the order they were added.
     */
    private List<List<IOpt>> mOperations = new ArrayList<>();

    private IShowLog mShowLog;

    /**
     * Kept as a field so the cancel path can detach it and then reattach the same instance.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);

            showQuitDialog(isChecked);
        }
    };

    public TestSuiteView(Context context) {
        super(context);
        addView(generateView());
    }

    public TestSuiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestSuiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initListView() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mBaseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mOperations.size();
            }

            @Override
            public Object getItem(int position) {
                return mOperations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row and holder are built on every call, and convertView is not reused.
                // The holder only carries the two new buttons back from getItemView.
                ViewHolder holder = new ViewHolder();
                View itemView = getItemView(holder);

                List<IOpt> itemList = mOperations.get(position);

                // Both buttons are reset to visible first. A row with one operation then hides
                // btn2, and a row with two shows it again.
                holder.btn1.setVisibility(VISIBLE);
                holder.btn2.setVisibility(VISIBLE);

                if (itemList.size() > 0) {
                    holder.btn1.setText(itemList.get(0).getText());
                    holder.btn1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            // Whatever string the operation returns is forwarded to the log sink.
                            // It is dropped if no IShowLog is set.
                            showLog(itemList.get(0).performClick(view.getContext()));
                        }
                    });
                    holder.btn2.setVisibility(GONE);
                }

                if (itemList.size() == 2) {
                    holder.btn2.setVisibility(VISIBLE);

                    holder.btn2.setText(itemList.get(1).getText());
                    holder.btn2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            showLog(itemList.get(1).performClick(view.getContext()));
                        }
                    });
                }

                return itemView;
            }

            View getItemView(ViewHolder holder) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                Button btn1 = new Button(getContext());
                // A width of 0 with weight 1 splits the row width equally between the two buttons.
                btn1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                holder.btn1 = btn1;
                linearLayout.addView(btn1);

                Button btn2 = new Button(getContext());
                btn2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                holder.btn2 = btn2;
                linearLayout.addView(btn2);

                return linearLayout;
            }
        };
        mListView.setAdapter(mBaseAdapter);

        // With these 11 operations, addOpt builds 6 rows: five full pairs, then OptionsOpt alone,
        // which shows as a single button.
        addOpt(new DynamicCheckOpt());

        addOpt(new UniapiOpt());
        addOpt(new SdkVersionOpt());
        addOpt(new SDKInfoOpt());
        addOpt(new ServerOpt());
        addOpt(new DeviceOpt());
        addOpt(new ChannelOpt());
        addOpt(new AccountOpt());
        addOpt(new PackageOpt());
        addOpt(new PluginOpt());
        addOpt(new OptionsOpt());


        // The adapter was attached before the rows were filled, so it has to be told that the data
        // changed.
        mBaseAdapter.notifyDataSetChanged();
    }

    private void addOpt(IOpt opt) {
        if (opt == null) {
            return;
        }
        // Appends to the last row until it holds COUNT items, then starts a new row. For example,
        // a third opt finds the row [a, b] full and creates [c]. A null opt is ignored.
        int optCount = mOperations.size();
        if (optCount == 0) {
            List<IOpt> optList = new ArrayList<>(COUNT);
            optList.add(opt);
            mOperations.add(optList);
        } else {
            List<IOpt> optList = mOperations.get(optCount - 1);
            if(optList.size() == COUNT){
                List<IOpt> optList1 = new ArrayList<>(COUNT);
                optList1.add(opt);
                mOperations.add(optList1);
            }else{
                optList.add(opt);
            }
        }
    }

    private void showLog(String log) {
        if(mShowLog != null){
            mShowLog.showLog(log);
        }
    }

    private void addEnvSwitch() {

        // The checked state is synced from stored settings before the listener is attached, so
        // this initial setChecked does not open the dialog.
        mCheckBox.setChecked(EnvSpUtil.isTestEnv(getContext()));
        mCheckBox.setOnCheckedChangeListener(checkedListener);
    }

    private void showQuitDialog(final boolean isChecked) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("切换环境需要重启");
        // The checked state picks STAGING_TEST and the unchecked state picks ONLINE. The choice is
        // stored before the logoff and before the process ends.
        builder.setPositiveButton("确定", (dialog, which) -> {

            SensorsDataAutoTrackHelper.trackDialog(dialog, which);

            if (isChecked) {
                EnvSpUtil.setAllInEnv(getContext(), EnvSpUtil.AllInEnv.STAGING_TEST);
            } else {
                EnvSpUtil.setAllInEnv(getContext(), EnvSpUtil.AllInEnv.ONLINE);
            }
            // 测试环境需要弹窗隐私弹窗
            if (isChecked) {
                // Resets the stored privacy agreement, so it is asked for again after the restart.
                PermissionRemindManager.getInstance().setPrivacyAgreeState(false);
            }

            AllInSDKClient.logoff(null);
            // The Handler is created on the dialog-click thread and runs the shutdown after 500
            // ms. It moves the main activity's task to the back if one exists, then kills the
            // process.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    Activity activity = GlobalData.getMainActivity();
                    if (null != activity) {
                        activity.moveTaskToBack(true);
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }, 500);
        });
        builder.setNeutralButton("取消", (dialog, which) -> {
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);

            // The listener is detached so that reverting the checkbox does not fire
            // onCheckedChanged and reopen the dialog. !isChecked restores the state from before
            // the toggle.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(!isChecked);
            mCheckBox.setOnCheckedChangeListener(checkedListener);
        });
        // The dialog cannot be dismissed without a choice, so the checkbox is never left out of
        // sync with the stored environment.
        builder.setCancelable(false);
        builder.create().show();
    }

    public void setIShowLog(IShowLog showLog){
        mShowLog = showLog;
    }

    public interface IShowLog{
        void showLog(String log);
    }

    private ViewGroup generateView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.BLACK);
        // The title reflects whether the global data reports an overseas environment.
        textView.setText(GlobalData.isOverseaEnv()? "操作面板(海外SDK)" : "操作面板(国内SDK)");
        linearLayout.addView(textView);

        mCheckBox = new CheckBox(getContext());
        mCheckBox.setText("测试环境");
        mCheckBox.setTextColor(Color.BLACK);
        // mCheckBox must already exist here, because addEnvSwitch sets its state and listener.
        addEnvSwitch();
        linearLayout.addView(mCheckBox);

        mListView = new ListView(getContext());
        // initListView needs mListView to exist, because it sets the adapter and fills the
        // operation rows.
        initListView();
        linearLayout.addView(mListView);

        return linearLayout;
    }

    public class ViewHolder{
        public Button btn1;
        public Button btn2;
    }
}
