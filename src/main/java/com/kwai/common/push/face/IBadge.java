/*
 * Launcher badge contract: a support check and a change call, both given a Context.
 */
package com.kwai.common.push.face;

import android.content.Context;

import com.kwai.common.task.AllInTaskListener;

/**
 * The number shown on the app's launcher icon.
 */
public interface IBadge {

  boolean isSupport(Context context);

  /**
   * @return whether the launcher took the new number
   */
  boolean changeBadge(Context context, int num, AllInTaskListener listener);
}
