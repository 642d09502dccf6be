/*
 * Shows a quick game jump image popup whose width follows the screen size and the image's aspect
 * ratio. setBitmap supplies the image and triggers sizing, and the same sizing reruns on each
 * configuration change through a lifecycle listener that is registered in the constructor and
 * removed when the dialog is dismissed. A "repeat" checkbox toggles its selected state on tap.
 * Callers set their own check, click and dismiss callbacks through the chained setters and read
 * the checkbox through isRepeatCheck.
 */
package com.kwai.common.quickjump;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.kwai.common.ActivityLifeCycleListenerImpl;
import com.kwai.common.KwaiGameSDK;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.manager.ResourceManager;
import com.kwai.common.utils.KwaiUtil;
import com.kwai.common.view.AspectCornerLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 游戏快捷跳转图片弹窗
 */
public class GameJumpImageDialog extends Dialog {

  private static final String TAG = "GameJumpImageDialog";

  /**
   * Width divided by height; stays 0 until a bitmap with positive size is set, and is given a
   * default by setDialogSize if still 0.
   */
  private float aspectRatio;
  private ViewGroup checkLayout;
  private ImageView imageIV;
  private int closeType = 1;
  private DialogInterface.OnDismissListener onDismissListener;
  private View.OnClickListener onCheckListener;
  private ImageView ivCheck;
  private AspectCornerLayout rootLayout;
  private ActivityLifeCycleListenerImpl activityLifeCycleListener;

  public GameJumpImageDialog(final Activity context) {
    super(context, ResourceManager.findStyleId(context, "kwai_dialog"));
    setOwnerActivity(context);
    getWindow().setGravity(Gravity.CENTER);
    setContentView(ResourceManager.findLayoutByName(context, "kwai_quick_jump_dialog"));
    initView();
    activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
      @Override
      public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        setDialogSize();
      }
    };
    KwaiGameSDK.addActivityLifeCycleListener(activityLifeCycleListener);
    // Dismiss cleanup lives in this listener, so callers pass their own through
    // setProxyDismissListener; replacing it with setOnDismissListener would leave the lifecycle
    // listener registered.
    setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        if (onDismissListener != null) {
          onDismissListener.onDismiss(dialog);
        }
        if (activityLifeCycleListener != null) {
          KwaiGameSDK.removeActivityLifeCycleListener(activityLifeCycleListener);
        }
      }
    });
  }

  private void initView() {
    rootLayout = findViewById(ResourceManager.findIdByName(getContext(), "root_layout"));
    checkLayout = findViewById(ResourceManager.findIdByName(getContext(), "ll_check_layout"));
    ivCheck = findViewById(ResourceManager.findIdByName(getContext(), "iv_check"));
    checkLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
        // Icon and layout are toggled together before forwarding, so onCheckListener already sees
        // the new state and isRepeatCheck returns it.
        boolean selected = !ivCheck.isSelected();
        ivCheck.setSelected(selected);
        v.setSelected(selected);
        if (onCheckListener != null) {
          onCheckListener.onClick(v);
        }
      }
    });

    KwaiUtil.dp2px(15);
    imageIV = findViewById(ResourceManager.findIdByName(getContext(), "iv_image"));
    findViewById(ResourceManager.findIdByName(getContext(), "iv_close"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            cancel();
          }
        });
  }

  /**
   * 设置弹窗宽度：默认取屏幕宽度的0.8倍，按宽高比计算的高度超出屏幕高度时改按屏幕高度计算
   */
  private void setDialogSize() {
    if (rootLayout == null) {
      return;
    }
    int widthPix = getContext().getResources().getDisplayMetrics().widthPixels;
    int heightPix = getContext().getResources().getDisplayMetrics().heightPixels;
    boolean landScape = widthPix > heightPix;
    // Without an image ratio, landscape screens default to 1.6 and portrait ones to 0.8.
    if (aspectRatio == 0) {
      aspectRatio = landScape ? 1.6f : 0.8f;
    }
    int widthMax = (int) (widthPix * 0.8f);
    // Width starts at 80% of the screen; if the height it implies exceeds the screen, width is
    // recomputed from the screen height less 10dp. E.g. on 1080x1920 with ratio 0.8: 864 / 0.8 =
    // 1080 fits, so width is 864; on 2340x1080: 1872 / 0.8 = 2340 exceeds 1080, so width becomes
    // (1080 − 10dp) × 0.8.
    if (widthMax / aspectRatio > heightPix) {
      widthMax = (int) ((heightPix - KwaiUtil.dp2px(10)) * aspectRatio);
    }
    rootLayout.setWidth(widthMax);
    rootLayout.setAspectRatio(aspectRatio);
    rootLayout.invalidate();
  }

  public int getCloseType() {
    return closeType;
  }

  public boolean isRepeatCheck() {
    return ivCheck.isSelected();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    Window win = getWindow();
    if (hasFocus && win != null) {
      View decorView = win.getDecorView();
      // A focused window whose decor view still has zero size has not been measured yet, so a
      // layout pass is requested.
      if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
        decorView.requestLayout();
      }
    }
  }

  public GameJumpImageDialog setBitmap(Bitmap bitmap) {
    if (imageIV != null && bitmap != null) {
      imageIV.setImageBitmap(bitmap);
      // A bitmap with a zero side keeps the previous ratio instead of dividing by zero.
      if (bitmap.getHeight() > 0 && bitmap.getWidth() > 0) {
        aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
        Flog.d(TAG, "setAspectRatio: " + aspectRatio);
      }
      setDialogSize();
    }
    return this;
  }

  public GameJumpImageDialog setCheckLayoutVisibility(boolean visible) {
    if (checkLayout != null) {
      checkLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    return this;
  }

  public GameJumpImageDialog setCheckListener(View.OnClickListener checkListener) {
    this.onCheckListener = checkListener;
    return this;
  }

  public GameJumpImageDialog setClickListener(View.OnClickListener listener) {
    if (imageIV != null && listener != null) {
      imageIV.setOnClickListener(listener);
    }
    return this;
  }


  public void setCloseType(int closeType) {
    this.closeType = closeType;
  }

  public GameJumpImageDialog setProxyDismissListener(
      OnDismissListener onDismissListener) {
    this.onDismissListener = onDismissListener;
    return this;
  }
}
