/*
 * Builds a test-suite panel that shows the package name, signing MD5, overall check status and a
 * two-column report of logged check calls. The constructor creates the title row, the status line
 * and the report area, then loads every log the DynamicCheckManager already holds. Report rows are
 * parsed into DynamicCheckLogBean objects and routed by isRequired() into one of two
 * DynamicLogAdapter lists. setViewOrientation switches the nested layouts between side-by-side and
 * stacked, reusing the margin and padding values saved while the report area was built.
 */
package com.kwai.allin.testsuite.dynamiccheck;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kwai.allin.testsuite.TestSuiteConstant;
import com.kwai.allin.testsuite.dynamiccheck.beans.DynamicCheckLogBean;
import com.kwai.allin.testsuite.utils.TestSuiteUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class DynamicCheckView extends LinearLayout {
    /**
     * Vertical gap above the status line and above the report area.
     */
    private static final int CHILD_PADDING = KwaiUtil.dp2px(5);

    private TextView packageTV;
    private TextView md5TV;
    private TextView checkStatusTV;

    private DynamicLogAdapter requiredAdapter;
    private DynamicLogAdapter unRequiredAdapter;

    private LinearLayout titleConteiner;
    private LinearLayout consoleLL;
    private View dividerView;
    private LinearLayout requiredLogPanel, unRequiredPanel;
    private LinearLayout reportContainer;

    private int marginDividerLR;
    private int paddingConsoleLF;

    /**
     * Starts at Integer.MIN_VALUE so the first updateChekResult run renders the status, unless the
     * manager reports that same value.
     */
    private int checkResult = Integer.MIN_VALUE;

    public DynamicCheckView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(TestSuiteConstant.COLOR_CONTAINER_BG);
        int paddingLR = KwaiUtil.dp2px(16);
        int paddingTB = KwaiUtil.dp2px(10);
        this.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        addView(getTitleContainer(context));

        LinearLayout.LayoutParams lp = new LayoutParams(-1, -2);
        lp.topMargin = CHILD_PADDING;
        addView(getCheckStateView(context), lp);

        lp = new LayoutParams(-1, -1);
        lp.topMargin = CHILD_PADDING;
        addView(getCheckReportContainer(context), lp);

        // Must follow getCheckReportContainer: the adapters are created there, and addRequiredData
        // and addUnRequiredData silently drop data while they are null.
        addData(DynamicCheckManager.getInstance().getAllCheckLogJSON());
    }

    /**
     * Flips the title row, console and report container together, then resizes their children so
     * weights split the new main axis. Pass true for side-by-side, false for stacked.
     */
    public void setViewOrientation(boolean isHorizontal) {
        if (titleConteiner != null) {
            titleConteiner.setOrientation(isHorizontal ? HORIZONTAL : VERTICAL);
        }

        if (consoleLL != null) {
            consoleLL.setOrientation(isHorizontal ? HORIZONTAL : VERTICAL);
            if (isHorizontal) {
                // Padding always runs along the main axis, so it moves from the left and right
                // edges to the top and bottom when stacked.
                consoleLL.setPadding(paddingConsoleLF, 0, paddingConsoleLF, 0);
            } else {
                consoleLL.setPadding(0, paddingConsoleLF, 0, paddingConsoleLF);
            }
        }

        if (reportContainer != null) {
            reportContainer.setOrientation(isHorizontal ? HORIZONTAL : VERTICAL);
        }

        changeTitleParams(packageTV, isHorizontal);
        changeTitleParams(md5TV, isHorizontal);

        changeCheckLogParams(requiredLogPanel, isHorizontal);
        changeCheckLogParams(unRequiredPanel, isHorizontal);

        changeDividerParams(dividerView, isHorizontal);
    }

    private void changeTitleParams(View v, boolean isHorizontal) {
        if (v == null) {
            return;
        }

        // The LayoutParams object created in getTitleContainer is reused, so its weight of 1 is
        // kept across switches.
        LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp != null) {
            if (isHorizontal) {
                lp.height = LayoutParams.WRAP_CONTENT;
                // A zero width with the kept weight of 1 lets the package and MD5 labels split the
                // row evenly.
                lp.width = 0;
            } else {
                lp.height = LayoutParams.WRAP_CONTENT;
                lp.width = LayoutParams.WRAP_CONTENT;
            }

            v.setLayoutParams(lp);
        }
    }

    private void changeCheckLogParams(View v, boolean isHorizontal) {
        if (v == null) {
            return;
        }

        // Both panels were added with weight 1; zeroing the size on the current main axis makes
        // them share it equally, width when horizontal and height when vertical.
        LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp != null) {
            if (isHorizontal) {
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = 0;
            } else {
                lp.height = 0;
                lp.width = LayoutParams.MATCH_PARENT;
            }

            v.setLayoutParams(lp);
        }
    }

    private void changeDividerParams(View v, boolean isHorizontal) {
        if (v == null) {
            return;
        }

        // The divider is always a 1dp line across the main axis, and its marginDividerLR gap sits
        // on the two sides facing the panels.
        LinearLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp != null) {
            if (isHorizontal) {
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = KwaiUtil.dp2px(1);
                lp.setMargins(marginDividerLR, 0, marginDividerLR, 0);
            } else {
                lp.height = KwaiUtil.dp2px(1);
                lp.width = LayoutParams.MATCH_PARENT;
                lp.setMargins(0, marginDividerLR, 0, marginDividerLR);
            }

            v.setLayoutParams(lp);
        }
    }

    private ViewGroup getTitleContainer(Context context) {
        titleConteiner = new LinearLayout(context);
        titleConteiner.setOrientation(HORIZONTAL);

        // Width 0 with weight 1 for both labels makes each take half of the row.
        LinearLayout.LayoutParams lp = new LayoutParams(0, -2, 1);
        lp.gravity = Gravity.LEFT;
        titleConteiner.addView(getPackageView(context), lp);

        lp = new LayoutParams(0, -2, 1);
        lp.gravity = Gravity.LEFT;
        titleConteiner.addView(getMD5View(context), lp);

        return titleConteiner;
    }

    private View getPackageView(Context context) {
        packageTV = getTextView(context);
        packageTV.setText(String.format("母包名：%s", DataUtil.getPackageName()));
        return packageTV;
    }

    private View getMD5View(Context context) {
        md5TV = getTextView(context);
        md5TV.setText(String.format("MD5：%s", TestSuiteUtil.getSignMd5Str(context.getApplicationContext())));
        return md5TV;
    }

    private View getCheckStateView(Context context) {
        checkStatusTV = getTextView(context);
        // Sets the status text asynchronously, because updateChekResult posts its work to the UI
        // thread.
        updateChekResult();
        return checkStatusTV;
    }

    /**
     * Reads the manager's current result on the UI thread and redraws the status line only when it
     * differs from checkResult. The colour span covers only the appended result word, so the
     * prefix keeps the default colour; unknown results get no span. checkResult is stored only
     * after the text is set, so a missing checkStatusTV leaves it unchanged and a later call
     * retries.
     */
    public void updateChekResult() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                int newResult = DynamicCheckManager.getInstance().getDynamicResult();
                if (checkResult == newResult) {
                    return;
                }

                if (null != checkStatusTV) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();

                    sb.append("检测状态：");
                    int startIndex = sb.toString().length();
                    // 102: check failed, 101: check passed
                    switch (newResult) {
                        case TestSuiteConstant.RESULT_FAIL:
                            sb.append("检测未通过");
                            sb.setSpan(new ForegroundColorSpan(TestSuiteConstant.COLOR_LOG_FAIL), startIndex, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            break;
                        case TestSuiteConstant.RESULT_SUCCESS:
                            sb.append("检测通过");
                            sb.setSpan(new ForegroundColorSpan(TestSuiteConstant.COLOR_LOG_SUCCESS), startIndex, sb.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            break;
                        default:
                            sb.append("未检测");
                            break;
                    }
                    checkStatusTV.setText(sb);
                    checkResult = newResult;
                }
            }
        });
    }

    /**
     * Builds reportContainer[label, consoleLL[required panel, divider, unrequired panel]], each
     * panel holding a label above its ListView. It also stores paddingConsoleLF and
     * marginDividerLR, which setViewOrientation reuses.
     */
    private View getCheckReportContainer(Context context) {
        reportContainer = new LinearLayout(context);
        reportContainer.setOrientation(HORIZONTAL);

        TextView resultHintTV = getTextView(context);
        resultHintTV.setText("检测报告：");
        resultHintTV.setPadding(0, 0, KwaiUtil.dp2px(5), 0);
        reportContainer.addView(resultHintTV);

        consoleLL = new LinearLayout(context);
        paddingConsoleLF = KwaiUtil.dp2px(5);
        consoleLL.setPadding(paddingConsoleLF, 0, paddingConsoleLF, 0);

        consoleLL.setBackgroundColor(Color.WHITE);
        consoleLL.setOrientation(HORIZONTAL);
        // Fills the rest of the report container next to the label.
        LinearLayout.LayoutParams lp = new LayoutParams(-1, -1);
        reportContainer.addView(consoleLL, lp);

        int margin = KwaiUtil.dp2px(2);

        requiredLogPanel = new LinearLayout(context);
        requiredLogPanel.setOrientation(VERTICAL);
        TextView requiredHintTV = getTextView(context);
        requiredLogPanel.addView(requiredHintTV);
        requiredHintTV.setText("必检项：");
        // Width 0 with weight 1 gives the required panel half of the console, matching the
        // unrequired panel.
        lp = new LayoutParams(0, -1, 1);
        lp.setMargins(margin, margin, margin, margin);
        consoleLL.addView(requiredLogPanel, lp);


        ListView requireLogView = getCheckLogView(context);
        requiredAdapter = new DynamicLogAdapter();
        requireLogView.setAdapter(requiredAdapter);
        requiredLogPanel.addView(requireLogView);

        dividerView = new View(context);
        dividerView.setBackgroundColor(TestSuiteConstant.COLOR_DIVIDER_BG);
        // Starts as a 1dp vertical line for the initial horizontal console.
        lp = new LayoutParams(KwaiUtil.dp2px(1), -1);
        marginDividerLR = KwaiUtil.dp2px(5);
        lp.setMargins(marginDividerLR, 0, marginDividerLR, 0);
        consoleLL.addView(dividerView, lp);


        unRequiredPanel = new LinearLayout(context);
        unRequiredPanel.setOrientation(VERTICAL);
        lp = new LayoutParams(0, -1, 1);
        lp.setMargins(margin, margin, margin, margin);
        TextView unReqHintTV = getTextView(context);
        unRequiredPanel.addView(unReqHintTV);
        unReqHintTV.setText("非必检项：");
        consoleLL.addView(unRequiredPanel, lp);

        ListView unRequiredLogView = getCheckLogView(context);
        unRequiredAdapter = new DynamicLogAdapter();
        unRequiredLogView.setAdapter(unRequiredAdapter);
        unRequiredPanel.addView(unRequiredLogView);

        return reportContainer;
    }

    public void addRequiredData(List<DynamicCheckLogBean> list) {
        if (requiredAdapter != null) {
            requiredAdapter.addDatas(list);
        }
    }

    public void addUnRequiredData(List<DynamicCheckLogBean> list) {
        if (unRequiredAdapter != null) {
            unRequiredAdapter.addDatas(list);
        }
    }

    /**
     * Reads each value of the object as one log entry, parses it into a bean and splits the beans
     * into required and unrequired lists. An exception while parsing one entry is printed and only
     * that entry is skipped. Each adapter then gets its batch in one call, so it refreshes once.
     * Row order follows the JSONObject key iteration.
     */
    public void addData(JSONObject jsonObject) {
        if (null != jsonObject) {
            Iterator<String> it = jsonObject.keys();
            List<DynamicCheckLogBean> requiredList = new LinkedList<>();
            List<DynamicCheckLogBean> unRequiredList = new LinkedList<>();
            while (it.hasNext()) {
                String name = it.next();
                try {
                    JSONObject jo = jsonObject.optJSONObject(name);
                    DynamicCheckLogBean bean = new DynamicCheckLogBean();
                    bean.parseJSON(jo);
                    if (bean.isRequired()) {
                        requiredList.add(bean);
                    } else {
                        unRequiredList.add(bean);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            addRequiredData(requiredList);
            addUnRequiredData(unRequiredList);
        }
    }

    /**
     * Ignores objects without a non-empty "method" field. Otherwise the parsed bean updates or
     * appends a row in the adapter picked by isRequired(); the adapter matches rows by feature id,
     * not by method. The overall status is then re-read, since a new call may change it.
     */
    public void updateOrAddItemData(JSONObject jsonObject) {
        if (null != jsonObject) {
            String name = jsonObject.optString("method", "");
            if (TextUtils.isEmpty(name)) {
                return;
            }

            DynamicCheckLogBean bean = new DynamicCheckLogBean();
            bean.parseJSON(jsonObject);
            if (bean.isRequired()) {
                if (requiredAdapter != null) {
                    requiredAdapter.updateOrAddItem(bean);
                }
            } else {
                if (unRequiredAdapter != null) {
                    unRequiredAdapter.updateOrAddItem(bean);
                }
            }
            updateChekResult();
        }
    }

    private ListView getCheckLogView(Context context) {
        ListView lv = new ListView(context);
        // setDivider resets the divider height, so the 1dp height must be set after it.
        lv.setDivider(null);
        lv.setDividerHeight(KwaiUtil.dp2px(1));
        return lv;
    }

    /**
     * Shared style for every label here: black, selectable, 14sp.
     */
    private TextView getTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.BLACK);
        tv.setTextIsSelectable(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tv;
    }
}
