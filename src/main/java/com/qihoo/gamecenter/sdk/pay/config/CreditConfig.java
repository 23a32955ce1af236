/*
 * Holds process-wide credit-card payment state in static fields and runs the two queries that fill
 * it. queryBindCards and the reload inside queryCreditWithRetry both write the bound-card list and
 * the query-success flag, and PayConfig.parseConfig sets them too. Readers take a copy through
 * getBindCards. queryCreditWithRetry polls CreditTask again while the status is 11. It then maps
 * the final status to a listener code of 0, 1 or 2, and may refresh the bound cards in the
 * background.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * @ClassName CreditConfig
 * @Description 信用卡配置
 */
public class CreditConfig {
    private static boolean bindQuerySucc = false;
    private static boolean bindCardsLoaded = false;
    /**
     * Guarded by its own monitor in setBindCards and getBindCards; its contents are always
     * replaced as a whole, never merged.
     */
    private static LinkedList bindCards = new LinkedList();

    public interface CreditResultListener {
        void onResult(int errorCode, String errmsg, CreditTask.CreditTaskResult result);
    }

    public static void queryBindCards(Context context, String qihooAccessToken, String orderid, String amount, final HttpTask.HttpCallback callback) {
        PayLogger.log("CreditConfig", "@CreditConfig: Get bind cards!");
        new BindCardsTask(context, new HttpTask.HttpCallback<BindCardsTask.BindCardsResult>() {
            @Override
            public void onResult(int errorCode, String errmsg, BindCardsTask.BindCardsResult result) {
                boolean bindQuerySuccess = false;
                // Only a fully successful reply replaces the card list; on failure the earlier
                // cards stay while the success flag is set to false.
                if (errorCode == 0 && result != null && result.getErrorCode() == 0) {
                    bindQuerySuccess = true;
                    CreditConfig.setBindCards(result.getCards());
                }
                CreditConfig.setBindQuerySucc(bindQuerySuccess);
                // The caller's callback gets the task's outcome as it came, whether or not the
                // cards were stored.
                if (callback != null) {
                    callback.onResult(errorCode, errmsg, result);
                }
            }
        }).execute(new String[]{qihooAccessToken, orderid, amount});
    }

    public static void queryCreditWithRetry(final Context context, final String userId, final String orderId, final String qihooAccessToken, final CreditResultListener listener) {
        HttpTask.HttpCallback<CreditTask.CreditTaskResult> callback = new HttpTask.HttpCallback<CreditTask.CreditTaskResult>() {
            // Lives on the callback object, which each retry receives as this, so the count
            // carries across the whole polling sequence.
            private int retryCount = 0;
            private String retryFlag = "0";

            @Override
            public void onResult(int errorCode, String errmsg, CreditTask.CreditTaskResult result) {
                boolean reload = true;
                // Counted before any check, so the first reply sees 1. If status is 11 every time,
                // replies 1 to 3 retry with flag "0", reply 4 sets the flag to "1" and retries,
                // and reply 5 breaks out and reports code 2: five requests in all.
                this.retryCount = this.retryCount + 1;
                PayLogger.log("CreditConfig", "onResult_retryCount" + this.retryCount);
                if (errorCode == 0 && result != null) {
                    reload = result.shouldReload();
                    int status = result.getStatus();
                    String msg = result.getMessage();
                    if (result.getErrorCode() == 0) {
                        boolean reloadBindCards;
                        switch (status) {
                            case 0:
                                // Cards are reloaded when the server asks for it, or when
                                // multi-bind refresh is on and more than one card is currently
                                // held.
                                if (reload || (PayConfig.isRefreshMultiBind() && CreditConfig.hasMultipleCards())) {
                                    reloadBindCards = true;
                                } else {
                                    reloadBindCards = false;
                                }
                                deliver(reloadBindCards, 0, msg, result);
                                return;
                            case 11:
                                // status 11: query again up to four times, flagging the last attempt with "1"
                                if (this.retryCount < 5) {
                                    if (this.retryCount == 4) {
                                        this.retryFlag = "1";
                                    }
                                    new CreditTask(context, this).execute(new String[]{userId, orderId, this.retryFlag});
                                    return;
                                }
                                break;
                            case 22:
                                deliver(reload, 2, msg, result);
                                return;
                            default:
                                deliver(reload, 1, msg, result);
                                return;
                        }
                    }
                    // Reached when the result has a nonzero error code or when the status-11
                    // retries run out; both report code 2 without reloading cards.
                    deliver(false, 2, msg, result);
                    return;
                }
                // Task failure or null result: the task's own message is passed on as code 2.
                deliver(false, 2, errmsg, result);
            }

            // The reload runs asynchronously, and the listener is told right after it starts, so
            // the listener may run before the new cards are stored.
            private void deliver(boolean shouldReloadBindCards, int errorCode, String errmsg, CreditTask.CreditTaskResult result) {
                if (shouldReloadBindCards) {
                    new BindCardsTask(context, new HttpTask.HttpCallback<BindCardsTask.BindCardsResult>() {
                        @Override
                        public void onResult(int errorCode, String errmsg, BindCardsTask.BindCardsResult result) {
                            boolean bindQuerySuccess = false;
                            if (errorCode == 0 && result != null && result.getErrorCode() == 0) {
                                bindQuerySuccess = true;
                                CreditConfig.setBindCards(result.getCards());
                            }
                            CreditConfig.setBindQuerySucc(bindQuerySuccess);
                        }
                    }).execute(new String[]{qihooAccessToken, orderId, "pay_reload"});
                    notifyListener(errorCode, errmsg, result);
                    return;
                }
                notifyListener(errorCode, errmsg, result);
            }

            private void notifyListener(int errorCode, String errmsg, CreditTask.CreditTaskResult result) {
                if (listener != null) {
                    listener.onResult(errorCode, errmsg, result);
                }
            }
        };
        // The first request always sends flag "0"; later flags come only from the status-11
        // branch.
        new CreditTask(context, callback).execute(new String[]{userId, orderId, "0"});
    }

    /**
     * Passing null just empties the list, which happens when PayConfig finds no cards array in the
     * config.
     */
    public static void setBindCards(List list) {
        synchronized (bindCards) {
            bindCards.clear();
            if (list != null) {
                bindCards.addAll(list);
            }
        }
    }

    public static void setBindCardsLoaded(boolean loaded) {
        bindCardsLoaded = loaded;
    }

    public static boolean isBindCardsLoaded() {
        return bindCardsLoaded;
    }

    public static void reset() {
        bindQuerySucc = false;
        bindCards.clear();
    }

    public static void setBindQuerySucc(boolean succ) {
        bindQuerySucc = succ;
    }

    public static boolean isBindQuerySucc() {
        return bindQuerySucc;
    }

    /**
     * Builds a fresh copy under the lock, so callers can iterate or change it without touching the
     * shared list.
     */
    public static ArrayList getBindCards() {
        ArrayList cards = new ArrayList();
        synchronized (bindCards) {
            Iterator it = bindCards.iterator();
            while (it.hasNext()) {
                cards.add(it.next());
            }
        }
        return cards;
    }

    public static boolean hasMultipleCards() {
        return bindCards.size() > 1;
    }
}
