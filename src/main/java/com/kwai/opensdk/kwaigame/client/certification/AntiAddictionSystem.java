/*
 * Holds, in one process-wide instance, the game's logout and bind callbacks for the anti-addiction
 * screens, and checks a login's addiction info. checkAddiction reads the token's AddictionInfo; no
 * info or status 0 means there is nothing to show. Otherwise it opens the anti-addiction view
 * through the router with the tip, closability, status, tourist flag and remind flag, and returns
 * true. The callbacks are plain settable fields with no defaults, so they stay null until the game
 * sets them.
 */
package com.kwai.opensdk.kwaigame.client.certification;

import com.kwai.common.antiaddict.AddictionInfo;
import com.kwai.common.internal.router.KwaiRouter;
import com.kwai.common.internal.router.KwaiRouterCatalog;
import com.kwai.common.login.GameToken;

/**
 * The anti-addiction rules of a logged-in player: shows the server's tip ({@code VIEW_ANTI}) when
 * the player's play is limited, and knows what a forced logout and a tourist's bind do.
 */
public class AntiAddictionSystem {
    private static final AntiAddictionSystem INSTANCE = new AntiAddictionSystem();

    /** Ends the player's session when the rules (or a ban) say so. */
    public interface GamingStatusCallBack {
        void onForceLogout();
    }

    /** Opens the binding of a tourist account to a real one. */
    public interface BindAccountListener {
        void gotoBind(boolean fromAntiAddiction, OnBindListener listener);
    }

    /**
     * Neither callback is invoked in this class; the getters hand them to the screens that need
     * them.
     */
    private GamingStatusCallBack mGamingStatusCallBack;
    private BindAccountListener mBindAccountListener;

    private AntiAddictionSystem() {
    }

    public static AntiAddictionSystem getInstance() {
        return INSTANCE;
    }

    public GamingStatusCallBack getGamingStatusCallBack() {
        return mGamingStatusCallBack;
    }

    public void setGamingStatusCallBack(GamingStatusCallBack callBack) {
        mGamingStatusCallBack = callBack;
    }

    public BindAccountListener getBindAccountListener() {
        return mBindAccountListener;
    }

    public void setBindAccountListener(BindAccountListener listener) {
        mBindAccountListener = listener;
    }

    /**
     * After a login: a status other than 0 in the server's addiction info shows its message; a
     * player who cannot close it is logged out by its button.
     */
    public boolean checkAddiction(GameToken gameToken) {
        AddictionInfo info = gameToken != null ? gameToken.getAddictionInfo() : null;
        if (info == null || info.getStatus() == 0) {
            return false;
        }
        // A tip that cannot be closed also asks for a forced logout, so extra_need_force_logout is
        // always the opposite of extra_can_close. extra_is_remind is true for any non-zero remind
        // status.
        KwaiRouter.getInstance().get(KwaiRouterCatalog.VIEW_ANTI)
                .with("extra_tip_info", info.getMessage())
                .with("extra_can_close", info.isCanClose())
                .with("extra_status", info.getStatus())
                .with("extra_anonymous", gameToken.isTourist())
                .with("extra_need_force_logout", !info.isCanClose())
                .with("extra_is_remind", info.getRemindStatus() != 0)
                .request();
        // True tells the caller a tip was shown. For example, status 2 with canClose false opens a
        // tip that forces a logout.
        return true;
    }
}
