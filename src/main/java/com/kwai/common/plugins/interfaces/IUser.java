/*
 * Contract for the first account plugin; every call returns void, so no outcome comes back through
 * these calls themselves.
 */
package com.kwai.common.plugins.interfaces;

import android.app.Activity;

import com.kwai.common.internal.report.model.ReportModel;

/** The channel's account plugin: login, logout and the account UI. */
public interface IUser {
    void login();

    void logoff();

    void logoffAccount();

    void switchLogin();

    void showFloat(Activity activity);

    void hideFloat(Activity activity);

    void showAccountCenter(Activity activity);

    void realNameRegister();

    void queryAntiAddiction();

    void reportExtraData(ReportModel reportModel);
}
