/*
 * Presenter that swaps two inflated pages into IChangePhoneView: the current-number page and the
 * new-number page, which the change button opens and goback leaves. sendCode asks ChannelBindModel
 * for an SMS code; changePhone runs a code login, then posts its service token to
 * KwaiChangePhoneRequest with the current game's ids and token from MultiGame. All results arrive
 * asynchronously, so every callback checks mView, which release clears, before it touches the
 * screen.
 */
package com.kwai.opensdk.bind.changephone;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.opensdk.MultiGame;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeLogin;
import com.kwai.opensdk.allin.channelphonebind.bean.BlackTagSMSCodeResult;
import com.kwai.opensdk.allin.channelphonebind.model.ChannelBindModel;
import com.kwai.opensdk.bind.model.BindRequestResult;
import com.kwai.opensdk.bind.request.KwaiChangePhoneRequest;

import org.json.JSONObject;

/**
 * Drives the change-phone screen: the number bound now, then the new number with the SMS code the
 * passport server sent to it; the code login's service token moves the game account's binding.
 */
public class ChangePhonePresenter {
    /**
     * The only state; it is null after release, which is how late network callbacks know the
     * screen is gone.
     */
    private IChangePhoneView mView;

    public ChangePhonePresenter(IChangePhoneView view) {
        mView = view;
    }

    /** The first page: the number bound now and the way on to a new one. */
    public void showRootContentView() {
        final Activity activity = mView.getActivity();
        // Layouts and ids are looked up by name through ResourceManager, so renaming a resource
        // breaks this at run time, not at compile time.
        View root = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "view_change_phone_current"), null);
        TextView current = root.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_current_tv"));
        // String.valueOf shows a null bound number as "null" instead of throwing; it fills the
        // format string's first placeholder.
        current.setText(String.format(ResourceManager.getString(activity, "kwai_change_phone_current"), String.valueOf(mView.getBindPhone())));
        root.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_change_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPhoneContentView();
            }
        });
        mView.changeTitle(ResourceManager.getString(activity, "kwai_change_phone_title"));
        // The first page has no back button; showBackBtn is called only on the new-number page,
        // which is where goback is reached from.
        mView.hideBackBtn();
        mView.updateContentView(root);
    }

    /** Back from the new-number page to the first page. */
    public void goback() {
        // Guards against a back press that arrives after release.
        if (mView != null) {
            showRootContentView();
        }
    }

    public void release() {
        // Only drops the reference so that callbacks in flight return early; requests already sent
        // are not cancelled.
        mView = null;
    }

    private void showNewPhoneContentView() {
        final Activity activity = mView.getActivity();
        View page = LayoutInflater.from(activity).inflate(ResourceManager.findLayoutByName(activity, "view_change_phone_new"), null);
        // The fields are read when a button is pressed, not now, so the latest typed text is used.
        final EditText phoneET = page.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_num_edt"));
        final EditText codeET = page.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_code_edt"));
        page.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_send_code_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(phoneET.getText().toString());
            }
        });
        page.findViewById(ResourceManager.findIdByName(activity, "view_change_phone_confirm_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone and code are sent as typed, with no local check, so for bad input the
                // player sees the server's error_msg from the login step.
                changePhone(phoneET.getText().toString(), codeET.getText().toString());
            }
        });
        mView.changeTitle(ResourceManager.getString(activity, "kwai_change_phone_new_title"));
        mView.showBackBtn();
        mView.updateContentView(page);
    }

    private void sendCode(String phone) {
        // Only emptiness is checked; the number's format is left to the server.
        if (TextUtils.isEmpty(phone)) {
            mView.showToast(ResourceManager.getString(mView.getActivity(), "kwai_channel_phone_num_hint"));
            return;
        }
        ChannelBindModel.getInstance().requestBlackTagSMSCode(phone, new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeResult>() {
            @Override
            public void onResponse(BlackTagSMSCodeResult result) {
                // The answer may arrive after release; returning early leaves a dismissed screen
                // untouched.
                if (mView == null) {
                    return;
                }
                mView.showToast(result.isSuccess()
                        ? ResourceManager.getString(mView.getActivity(), "kwai_change_phone_code_sent")
                        : result.getError_msg());
            }

            @Override
            public void onFailure(Exception e) {
                if (mView != null) {
                    mView.showToast(ResourceManager.getString(mView.getActivity(), "kwai_channel_send_sms_code_fail"));
                }
            }
        });
    }

    /** Checks the code, then moves the binding with the code login's service token. */
    private void changePhone(final String phone, String code) {
        ChannelBindModel.getInstance().requestSMSCodeLogin(phone, code, new KwaiHttp.KwaiHttpSubscriber<BlackTagSMSCodeLogin>() {
            @Override
            public void onResponse(BlackTagSMSCodeLogin login) {
                if (mView == null) {
                    return;
                }
                JSONObject json;
                try {
                    // If getJson() is not valid JSON, an empty object is used instead, so the
                    // optString calls below return "" rather than throwing.
                    json = new JSONObject(login.getJson());
                } catch (Exception e) {
                    json = new JSONObject();
                }
                // A failed login shows the server's error_msg, or an empty toast when the JSON
                // lacks it.
                if (!login.isSuccess()) {
                    mView.showToast(json.optString("error_msg"));
                    return;
                }
                // Read from the login answer before the second request, so the success callback
                // reports the uid that the new number's code login returned.
                final String uid = json.optString("userId");
                // The service token key is the passport service id plus "_st", e.g. id "abc" reads
                // key "abc_st"; when the key is missing, an empty token is sent.
                KwaiHttp.ins().create(KwaiChangePhoneRequest.class)
                        .requestChangePhone(MultiGame.getInstance().getCurrentParasiticAppId(),
                                MultiGame.getInstance().getCurrentParasiticGameId(),
                                MultiGame.getInstance().getCurrentParasiticGameToken(),
                                json.optString(ConfigTask.getPassportSID() + "_st"))
                        .subscribe(new KwaiHttp.KwaiHttpSubscriber<BindRequestResult>() {
                            @Override
                            public void onResponse(BindRequestResult result) {
                                if (mView == null) {
                                    return;
                                }
                                // On success, the uid and the new number go to the view so it can
                                // show the new binding.
                                if (result.isSuccess()) {
                                    mView.changePhoneSuccess(uid, phone);
                                } else {
                                    // Server refusals to move the binding appear in a dialog,
                                    // while errors in the SMS step use toasts.
                                    mView.showDialog(result.getError_msg());
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                if (mView != null) {
                                    mView.showDialog(ResourceManager.getString(mView.getActivity(), "kwai_change_phone_fail"));
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Exception e) {
                // Any failure of the code-login call shows the same verification-error text,
                // whatever the cause.
                if (mView != null) {
                    mView.showToast(ResourceManager.getString(mView.getActivity(), "kwai_channel_please_sms_verify_error"));
                }
            }
        });
    }
}
