/*
 * Fans app lifecycle and SDK events out to every registered Task. Callers register Task
 * subclasses, which override only the hooks they need, and other SDK code calls the static on*
 * methods. Each of those methods walks the shared CopyOnWriteArrayList on a thread handed out by
 * ThreadUtil and wraps every callback in its own try/catch, so one failing task cannot stop the
 * rest. Loading the class in the main process hooks foreground/background changes and permission
 * results into the same dispatch, and onReceive turns connectivity broadcasts into network-connect
 * callbacks.
 */
package com.kwai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kwai.allin.annotation.Check;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.AllInSdkUtil;
import com.kwai.common.utils.DataUtil;
import com.kwai.common.utils.NetworkUtil;
import com.kwai.common.utils.ThreadUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 任务分发管理类
 */
public class TaskDespatchManager {
    /**
     * 1000 * 1200 = 1,200,000 ms, i.e. 20 minutes: the minimum gap between two foreground events
     * before the delayed foreground hook is dispatched again.
     */
    private static final int INTERVAL = 1000 * 1200;
    private static final String TAG = "TaskDespatchManager";

    /**
     * Time of the last foreground event in epoch ms. It starts at 0, so the first foreground after
     * class load always exceeds INTERVAL. Only the foreground listener writes it.
     */
    private static long sLastTime;
    /**
     * Shared by all dispatch methods. Iteration works on a snapshot, so a task added while a
     * dispatch is running is not called by that dispatch, and iterating never throws
     * ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList<Task> tasks = new CopyOnWriteArrayList();

    /**
     * 添加任务
     * @param task
     */
    public static void addTask(Task task) {
        // Duplicates are kept, so a task added twice receives every event twice. Same effect as
        // registerTask.
        tasks.add(task);
    }

    /**
     * Every hook is an empty default, so a subclass overrides only the events it needs. Each hook
     * is called from the dispatch method of the same name, except onLogout (called from onLogoff)
     * and onNetworkConnectMaiProcess (called from onNetworkConnect).
     */
    public static abstract class Task {
        public void onAppStartMainProcess() {
        }

        public void onBackground() {
        }

        public void onConfigSync() {
        }

        public void onForeground() {
        }

        public void onForegroundDelay20SecondMainProcess() {
        }

        public void onInitSuccess() {
        }

        public void onLoginFail(int errorCode, String errorMsg) {
        }

        public void onLoginSuccess() {
        }

        public void onLogout() {
        }

        public void onNetworkConnectMaiProcess() {
        }

        public void onPrivacyAgree() {
        }

        public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        }
    }

    /**
     * Returns the live list itself, so callers that add or remove through it change who receives
     * later dispatches.
     */
    public static CopyOnWriteArrayList<Task> getTasks() {
        return tasks;
    }

    static {
        // Runs once, on first class load. Outside the main process no listeners are hooked, so
        // foreground, background and permission events are never dispatched automatically there.
        if (AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            AppForegroundStatusManager.getInstance().registerForegroundChangeListener(new AppForegroundStatusManager.AppForegroundChangeListener() {
                @Override
                public void onForegroundChanged(boolean foreground, int appNum, long durationMs, Activity currentActivity) {
                    if (foreground) {
                        long current = System.currentTimeMillis();
                        // Example: a foreground at T, then another at T+1,000,000 does not fire
                        // the hook, while one at T+1,300,000 does. sLastTime is reset on every
                        // foreground, so the gap is measured between consecutive foregrounds, not
                        // from the last time the hook fired.
                        if (current - sLastTime > INTERVAL) {
                            onForegroundDelay20SecondMainProcess();
                        }
                        sLastTime = current;
                        // Every foreground dispatches onForeground, whether or not the delayed
                        // hook fired.
                        onForeground();
                    } else {
                        onBackground();
                    }
                }
            });
            GlobalData.addActivityLifeCycleListener(new ActivityLifeCycleListenerImpl() {
                @Override
                public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                    // The class prefix is required because this anonymous listener has its own
                    // method with the same signature, and an unqualified call would recurse into
                    // it.
                    TaskDespatchManager.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                }
            });
        }
    }

    public static void onAppStart() {
        // This dispatcher checks the process itself, so onAppStartMainProcess is only delivered in
        // the main process.
        if (!AllInSdkUtil.isMainProcess(GlobalData.getContext())) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onAppStartMainProcess();
                    } catch (Throwable t) {
                        // Only the message is logged, not the stack trace, and the loop continues
                        // with the next task.
                        Flog.e(TaskDespatchManager.TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onBackground() {
        // Background and foreground go through ThreadUtil.executeUI, while the other events use
        // ThreadUtil.execute.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onBackground();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onConfigSync() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onConfigSync();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onForeground() {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForeground();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onForegroundDelay20SecondMainProcess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onForegroundDelay20SecondMainProcess();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onInitSuccess() {
        // Writes a fixed init-success marker through Check before the tasks are dispatched.
        Check.write("{\"expect\":[\"init_success\"],\"current\":\"init_success\",\"_method\":\"onInitSuccess\",\"function\":\"init\",\"model\":\"初始化\"}");
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onInitSuccess();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onLoginFail(final int errorCode, final String errorMsg) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLoginFail(errorCode, errorMsg);
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onLoginSuccess() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLoginSuccess();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onLogoff() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onLogout();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onNetworkConnect() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onNetworkConnectMaiProcess();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onPrivacyAgree() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (Task task : tasks) {
                    try {
                        task.onPrivacyAgree();
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void onReceive(Context context, Intent intent) {
        // The signal level is refreshed on every broadcast, including ones where the network has
        // been lost.
        DataUtil.updateSignalLevel();
        // 网络连接时触发回调
        if (NetworkUtil.hasNetwork(context) && AllInSdkUtil.isMainProcess(context)) {
            // There is no check against the previous state, so tasks can receive
            // onNetworkConnectMaiProcess several times without a disconnect in between.
            onNetworkConnect();
        }
    }

    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (final Task task : tasks) {
                    try {
                        task.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
                    } catch (Throwable t) {
                        Flog.e(TAG, t.getMessage());
                    }
                }
            }
        });
    }

    public static void registerNetworkStateReceiver(Context context) {
        // Each call creates and registers a new receiver for the connectivity-change action, so
        // calling this twice registers two receivers.
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, intentFilter);
    }

    public static void registerTask(Task task) {
        // Same as addTask, with no duplicate check.
        tasks.add(task);
    }
}
