/*
 * Keeps one shared instance that decides which login option is shown as the main one and which
 * appear as secondary buttons. peekTopMainLoginType checks config flags and installed platforms in
 * a fixed priority order. For phone options it first waits for an asynchronous number lookup, then
 * hands the chosen type to decideMainLoginType, which pushes it onto the stack, may push a
 * history-account type above it, and notifies the listener. The stack lets popTopMainLoginType
 * step back to earlier main types. mSupportLoginType tracks the set of types currently offered,
 * and getSubLoginTypes reports it to statistics. getPhonePWFreeLoginManager returns null until
 * init has run, and release empties both collections.
 */
package com.kwai.opensdk.kwaigame.client.login.logintype;

import android.app.Activity;
import android.content.Intent;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.internal.report.Statics;
import com.kwai.common.internal.view.FrameView;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.allin.internal.log.Log;
import com.kwai.opensdk.allin.login.KwaiLoginType;
import com.kwai.opensdk.data.KwaiAccountHistoryBean;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginPresenter;
import com.kwai.opensdk.kwaigame.client.login.KwaiLoginView;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BaseLoginType;
import com.kwai.opensdk.kwaigame.client.login.logintype.base.BasePhoneLoginType;
import com.kwai.opensdk.phonelogin.PhonePWFreeLoginManager;
import com.kwai.opensdk.platform.PlatformManager;
import com.kwai.opensdk.view.PhoneBindView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class KwaiLoginTypeManager {

    private static final String TAG = "login";

    /**
     * Written by currentPhoneLoginType and read by getCurrentPhoneLoginType and
     * isCurrentLoginByBlackTag; this class never sets it itself.
     */
    private KwaiLoginType mCurrentPhoneLoginType;

    /**
     * Types currently offered, main and secondary together. Being a HashSet, adding a type twice
     * keeps one entry, so removing it once drops it even if two offered options share that type.
     */
    private Set<KwaiLoginType> mSupportLoginType = new HashSet<>();
    /**
     * Main login types in the order they were chosen; the top is the one shown now and lower
     * entries are what popTopMainLoginType returns to.
     */
    private Stack<BaseLoginType> mMainLoginTypeStack = new Stack<>();

    /**
     * Notified only by changeMainLoginType; peekTopMainLoginType takes its listener as a parameter
     * instead.
     */
    private MainLoginTypeChangeListener mMainLoginTypeChangeListener;

    private PhonePWFreeLoginManager mPhonePWFreeManager;

    private KwaiLoginTypeManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static class KwaiLoginTypeManagerHolder {
        private static KwaiLoginTypeManager INSTANCE = new KwaiLoginTypeManager();
    }

    public static KwaiLoginTypeManager getInstance() {
        return KwaiLoginTypeManagerHolder.INSTANCE;
    }

    /**
     * Each call builds a fresh PhonePWFreeLoginManager bound to the given activity, replacing the
     * field's previous value.
     */
    public void init(Activity activity) {
        mPhonePWFreeManager = new PhonePWFreeLoginManager();
        mPhonePWFreeManager.init(activity);
    }

    /**
     * Forwards results to the phone manager; before init there is nothing to forward to and the
     * call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhonePWFreeManager != null) {
            mPhonePWFreeManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Acts only when the stack is empty; otherwise it returns without calling the listener.
     * Priority is black-tag phone, then Kwai app or phone, then tourist, WeChat, QQ, TapTap. If
     * none applies, the listener is never called.
     */
    public void peekTopMainLoginType(final FrameView frameView, final MainLoginTypeChangeListener mainLoginTypeChangeListener) {
        if (mMainLoginTypeStack.isEmpty()) {
            if (CommonConfig.getInstance().isShowBlackTagLogin()) {
                frameView.showLoading();

                // The quick type is added to the supported set before the lookup, so it counts as
                // offered while loading. On error it is swapped for the plain BLACK_TAG phone
                // type.
                final PhoneQuickLoginType phoneQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.BLACK_TAG_QUICK_LOGIN);
                mSupportLoginType.add(phoneQuickLoginType.getLoginType());
                phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                    @Override
                    public void onGetPhone(String phoneNum) {
                        Log.d(TAG, "peekTopMainLoginType->onGetPhone");
                        frameView.dismissLoading();
                        decideMainLoginType(mainLoginTypeChangeListener, phoneQuickLoginType);
                    }

                    @Override
                    public void error() {
                        // Lookup failed: drop the quick type, hide the loading state and fall back
                        // to number entry in the same black-tag family.
                        mSupportLoginType.remove(phoneQuickLoginType.getLoginType());
                        frameView.dismissLoading();
                        final PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.BLACK_TAG);
                        decideMainLoginType(mainLoginTypeChangeListener, phoneLoginType);
                        mSupportLoginType.add(phoneLoginType.getLoginType());
                    }
                });
            } else if (CommonConfig.getInstance().isShowKwaiLogin()) {
                // With the Kwai app available no phone lookup is needed, so the decision is made
                // synchronously.
                if (isKwaiAppInstall()) {
                    decideMainLoginType(mainLoginTypeChangeListener, new KwaiAppLoginType(frameView));
                } else {
                    frameView.showLoading();
                    final PhoneQuickLoginType phoneQuickLoginType = new PhoneQuickLoginType(frameView, KwaiLoginType.PHONE_QUICK);
                    mSupportLoginType.add(phoneQuickLoginType.getLoginType());
                    phoneQuickLoginType.getPhoneNum(new BasePhoneLoginType.GetPhoneNumListener() {
                        @Override
                        public void onGetPhone(String phoneNum) {
                            Log.d(TAG, "peekTopMainLoginType->onGetPhone");
                            frameView.dismissLoading();
                            decideMainLoginType(mainLoginTypeChangeListener, phoneQuickLoginType);
                        }

                        @Override
                        public void error() {
                            mSupportLoginType.remove(phoneQuickLoginType.getLoginType());
                            frameView.dismissLoading();

                            final PhoneLoginType phoneLoginType = new PhoneLoginType(frameView, KwaiLoginType.PHONE);
                            decideMainLoginType(mainLoginTypeChangeListener, phoneLoginType);
                            mSupportLoginType.add(phoneLoginType.getLoginType());
                        }
                    });
                }
            } else if (mTouristAllow) {
                // Reached only if allowTouristLogin(true) was called earlier, since mTouristAllow
                // starts false.
                decideMainLoginType(mainLoginTypeChangeListener, new TouristLoginType(frameView));
            } else if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())) {
                decideMainLoginType(mainLoginTypeChangeListener, new WeixinLoginType(frameView));
            } else if (PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())) {
                decideMainLoginType(mainLoginTypeChangeListener, new QQLoginType(frameView));
            } else if (PlatformManager.getInstance().isSupport(KwaiLoginType.TapTap, KwaiAPIFactory.getContext())) {
                decideMainLoginType(mainLoginTypeChangeListener, new TapTapLoginType(frameView));
            }
        }
    }

    /**
     * Pushes the default, records its type, and then lets getHistoryLoginType possibly push a
     * history type on top. The listener receives the history type when one exists. Example: WeChat
     * default plus two saved accounts gives stack [Weixin, History]; the listener gets History,
     * and popTopMainLoginType later returns Weixin.
     */
    private void decideMainLoginType(MainLoginTypeChangeListener mainLoginTypeChangeListener, BaseLoginType defaultLoginType) {
        if (defaultLoginType != null) {
            mMainLoginTypeStack.push(defaultLoginType);
            mSupportLoginType.add(defaultLoginType.getLoginType());
            BaseLoginType historyLoginType = getHistoryLoginType(defaultLoginType.getFrameView());
            mainLoginTypeChangeListener.onMainLoginTypeChange(historyLoginType != null ? historyLoginType : defaultLoginType);
        }
    }

    private boolean mTouristAllow;

    /**
     * Returns null and pushes nothing when the view is not a KwaiLoginView, when its login type
     * equals H5's ordinal, or when the saved account list is empty. Otherwise the history type
     * goes on the stack above the caller's default.
     */
    private BaseLoginType getHistoryLoginType(FrameView frameView) {
        KwaiHistoryAccountLoginType kwaiHistoryAccountLoginType = null;
        if (frameView != null && frameView instanceof KwaiLoginView) {
            if (((KwaiLoginView) frameView).getLoginType() == KwaiLoginType.H5.ordinal()) {
                return null;
            }
            List<KwaiAccountHistoryBean> accountInfoList = KwaiLoginPresenter.getInstance().getLoginAccountInfo(); //历史列表
            if (!accountInfoList.isEmpty()) {
                kwaiHistoryAccountLoginType = new KwaiHistoryAccountLoginType(frameView);
                kwaiHistoryAccountLoginType.setAccountHistoryBeanList(accountInfoList);
                mMainLoginTypeStack.push(kwaiHistoryAccountLoginType);
                mSupportLoginType.add(kwaiHistoryAccountLoginType.getLoginType());
            }
        }
        return kwaiHistoryAccountLoginType;
    }

    /**
     * Removes the top entry and its type from the supported set, then returns the new top. It
     * returns null both when the stack was already empty and when this pop emptied it.
     */
    public BaseLoginType popTopMainLoginType() {
        if (mMainLoginTypeStack.isEmpty()) {
            return null;
        }

        BaseLoginType baseLoginType = mMainLoginTypeStack.pop();
        mSupportLoginType.remove(baseLoginType.getLoginType());

        if (!mMainLoginTypeStack.isEmpty()) {
            return mMainLoginTypeStack.peek();
        }

        return null;
    }

    public void allowTouristLogin(boolean allow) {
        mTouristAllow = allow;
    }

    /**
     * Builds secondary buttons only for types not already on the main stack, adds their types to
     * the supported set, and reports the whole set. The Kwai app button is preferred; plain phone
     * is offered only when the app is missing and neither PHONE nor PHONE_QUICK is a main type.
     */
    public List<BaseLoginType> getSubLoginTypes(KwaiLoginView frameView) {
        List<BaseLoginType> subLoginType = new ArrayList<>();

        // Example: Kwai login enabled, app not installed, stack holding PHONE_QUICK; neither
        // branch adds a button, so no phone entry appears twice.
        if (CommonConfig.getInstance().isShowKwaiLogin() && !isMainLoginTypeContains(KwaiLoginType.APP)) {
            if (isKwaiAppInstall()) {
                subLoginType.add(new KwaiAppLoginType(frameView));
            } else if (!isMainLoginTypeContains(KwaiLoginType.PHONE) && !isMainLoginTypeContains(KwaiLoginType.PHONE_QUICK)) {
                subLoginType.add(new PhoneLoginType(frameView, KwaiLoginType.PHONE));
            }
        }

        if (mTouristAllow && !isMainLoginTypeContains(KwaiLoginType.VISITOR)) {
            subLoginType.add(new TouristLoginType(frameView));
        }

        if (PlatformManager.getInstance().isSupport(KwaiLoginType.WEIXIN, KwaiAPIFactory.getContext())
                && !isMainLoginTypeContains(KwaiLoginType.WEIXIN)) {
            subLoginType.add(new WeixinLoginType(frameView));
        }
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.QQ, KwaiAPIFactory.getContext())
                && !isMainLoginTypeContains(KwaiLoginType.QQ)) {
            subLoginType.add(new QQLoginType(frameView));
        }
        if (PlatformManager.getInstance().isSupport(KwaiLoginType.TapTap, KwaiAPIFactory.getContext())
                && !isMainLoginTypeContains(KwaiLoginType.TapTap)) {
            subLoginType.add(new TapTapLoginType(frameView));
        }

        for (BaseLoginType loginType : subLoginType) {
            mSupportLoginType.add(loginType.getLoginType());
        }

        // The report carries the set's toString, so it includes main types pushed earlier, not
        // just the buttons built here.
        HashMap<String, String> map = new HashMap<>();
        map.put("loginType", mSupportLoginType.toString());
        Statics.logLoginShowOrClick("allin_sdk_login_type_result", map);

        return subLoginType;
    }

    public boolean hasLegacyMainLoginType() {
        return !mMainLoginTypeStack.isEmpty();
    }

    /**
     * Counts every stacked entry, including a history-account type pushed by getHistoryLoginType.
     */
    public int getLegacyMainLoginTypeCount() {
        return mMainLoginTypeStack.size();
    }

    /**
     * Returns the field itself, so callers see later additions and removals.
     */
    public Set<KwaiLoginType> getSupportLoginType() {
        return mSupportLoginType;
    }

    /**
     * Leaves mSupportLoginType untouched, unlike release.
     */
    public void clearMainLoginTypeStack() {
        mMainLoginTypeStack.clear();
    }

    public void release() {
        if (mPhonePWFreeManager != null) {
            mPhonePWFreeManager.release();
        }
        mSupportLoginType.clear();
        mMainLoginTypeStack.clear();
    }

    public PhonePWFreeLoginManager getPhonePWFreeLoginManager() {
        return mPhonePWFreeManager;
    }

    /**
     * An entry counts as present when both its class and its KwaiLoginType match, anywhere in the
     * stack. A present entry causes no push and no notification. Otherwise the new type is pushed,
     * the supported set is reset to only its type, and the registered listener, if any, is told.
     */
    public void changeMainLoginType(BaseLoginType loginType) {
        boolean alreadyExist = false;
        Iterator<BaseLoginType> iterator = mMainLoginTypeStack.iterator();
        while (iterator.hasNext()) {
            final BaseLoginType next = iterator.next();
            // Comparing classes keeps PhoneBindType and PhoneLoginType distinct even when they
            // carry the same KwaiLoginType.
            if (next.getClass() == loginType.getClass() && next.getLoginType() == loginType.getLoginType()) {
                alreadyExist = true;
                break;
            }
        }

        if (!alreadyExist) {
            mMainLoginTypeStack.push(loginType);
            mSupportLoginType.clear();
            mSupportLoginType.add(loginType.getLoginType());
            if (mMainLoginTypeChangeListener != null) {
                mMainLoginTypeChangeListener.onMainLoginTypeChange(loginType);
            }
        }
    }

    /**
     * Returns the first stacked match in Stack iteration order, bottom to top. Otherwise it
     * creates and pushes a type for the phone, quick-phone, QQ or WeChat kinds, using bind
     * variants when the view is a PhoneBindView. Other kinds return null. The supported set is not
     * updated here.
     */
    public BaseLoginType getLoginType(KwaiLoginType type, FrameView view) {
        for (BaseLoginType baseLoginType : mMainLoginTypeStack) {
            if (baseLoginType.getLoginType() == type) {
                return baseLoginType;
            }
        }
        if (type == KwaiLoginType.BLACK_TAG || type == KwaiLoginType.PHONE) {
            PhoneLoginType phoneLoginType;
            if (view instanceof PhoneBindView) {
                phoneLoginType = new PhoneBindType(view, type);
            } else {
                phoneLoginType = new PhoneLoginType(view, type);
            }
            mMainLoginTypeStack.push(phoneLoginType);
            return phoneLoginType;
        } else if (type == KwaiLoginType.BLACK_TAG_QUICK_LOGIN || type == KwaiLoginType.PHONE_QUICK) {
            PhoneQuickLoginType phoneQuickLoginType;
            if (view instanceof PhoneBindView) {
                phoneQuickLoginType = new PhoneQuickBindType(view, type);
            } else {
                phoneQuickLoginType = new PhoneQuickLoginType(view, type);
            }
            mMainLoginTypeStack.push(phoneQuickLoginType);
            return phoneQuickLoginType;
        } else if (type == KwaiLoginType.QQ) {
            QQLoginType qqLoginType = new QQLoginType(view);
            mMainLoginTypeStack.push(qqLoginType);
            return qqLoginType;
        } else if (type == KwaiLoginType.WEIXIN) {
            WeixinLoginType weixinLoginType = new WeixinLoginType(view);
            mMainLoginTypeStack.push(weixinLoginType);
            return weixinLoginType;
        }
        return null;
    }

    /**
     * True only if the app validates, an API object can be created, and it reports API support.
     * Each call also logs result "1" or "0", including the calls made from peekTopMainLoginType
     * and getSubLoginTypes.
     */
    public boolean isKwaiAppInstall() {
        boolean kwaiSupport = KwaiAPIFactory.validateApp()
                && KwaiAPIFactory.createKwaiAPI() != null
                && KwaiAPIFactory.createKwaiAPI().isKwaiAppSupportAPI();
        Map<String, String> map = new HashMap<>();
        if (kwaiSupport) {
            map.put("result", "1");
        } else {
            map.put("result", "0");
        }
        // The cast holds because map was built as a HashMap above.
        Statics.logLoginShowOrClick("allin_sdk_login_kwai_check_result", (HashMap<String, String>) map);
        return kwaiSupport;
    }

    public void setMainLoginTypeChangeListener(MainLoginTypeChangeListener mainLoginTypeChangeListener) {
        mMainLoginTypeChangeListener = mainLoginTypeChangeListener;
    }

    public void currentPhoneLoginType(KwaiLoginType loginType) {
        mCurrentPhoneLoginType = loginType;
    }

    public KwaiLoginType getCurrentPhoneLoginType() {
        return mCurrentPhoneLoginType;
    }

    /**
     * True for BLACK_TAG only; BLACK_TAG_QUICK_LOGIN yields false.
     */
    public boolean isCurrentLoginByBlackTag() {
        return mCurrentPhoneLoginType != null && mCurrentPhoneLoginType == KwaiLoginType.BLACK_TAG;
    }

    private boolean isMainLoginTypeContains(KwaiLoginType type) {
        for (BaseLoginType baseLoginType : mMainLoginTypeStack) {
            if (baseLoginType.getLoginType() == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Top of the stack without removing it, or null when nothing has been chosen.
     */
    public BaseLoginType getCurrentMainLoginType() {
        if (!mMainLoginTypeStack.isEmpty()) {
            return mMainLoginTypeStack.peek();
        }
        return null;
    }

    public interface MainLoginTypeChangeListener {
        void onMainLoginTypeChange(BaseLoginType baseLoginType);
    }

    /**
     * String codes returned by value(), for example QQ_LOGIN gives "6".
     */
    public enum LoginType {
        KWAI_APP_LOGIN("1"),
        TOURIST_LOGIN("2"),
        PHONE_LOGIN("3"),
        WEIXIN_LOGIN("5"),
        QQ_LOGIN("6"),
        PHONE_QUICK_LOGIN("7");

        private String type;

        LoginType(String type) {
            this.type = type;
        }

        public String value() {
            return type;
        }
    }
}
