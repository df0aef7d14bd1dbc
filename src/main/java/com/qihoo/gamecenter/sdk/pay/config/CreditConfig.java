package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.PayStatusTask.PayStatusResult;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CreditConfig {
	public static final int STATE_NONE = 0;
	/**
	 * States rise from 0: NONE 0, PENDING 1, DONE 2.
	 */
	public static final int STATE_PENDING = STATE_NONE + 1;
	public static final int STATE_DONE = STATE_NONE + 2;

	private static boolean bindQuerySucc;
	private static boolean reloadRequired;
	/**
	 * Every access to the list except reset and hasMultipleCards locks on the list itself.
	 */
	private static LinkedList<BoundCardInfo> cardList = new LinkedList<BoundCardInfo>();

	/**
	 * reset leaves reloadRequired unchanged.
	 */
	public static void reset() {
		bindQuerySucc = false;
		cardList.clear();
	}

	public static void setReloadRequired(boolean reloadRequired) {
		CreditConfig.reloadRequired = reloadRequired;
	}

	/**
	 * Check if the user has multiple bound cards.
	 * @return If true, the user has multiple bound cards.
	 */
	public static boolean hasMultipleCards() {
		return cardList.size() > 1;
	}

	/**
	 * Check if we need to reload bind cards manually.
	 * @return If true, we need to reload bind cards manually.
	 */
	public static boolean getReloadRequired() {
		return reloadRequired;
	}

	/**
	 * Get bound cards info.
	 * @return {@link ArrayList} with {@link BoundCardInfo} elements.
	 */
	public static ArrayList<BoundCardInfo> getCards() {
		// Returns a copy taken under the lock, so callers can iterate while the list is being
		// changed.
		ArrayList<BoundCardInfo> cardsList = new ArrayList<BoundCardInfo>();
		synchronized (cardList) {
			for (BoundCardInfo bcinfo : cardList) {
				cardsList.add(bcinfo);
			}
		}
		return cardsList;
	}

	/**
	 * Clear bound cards info.
	 */
	public static void clearCards() {
		setCards(null);
	}

	/**
	 * Get bind card query succeeded or not.
	 * @return If it is true, then query of bound cards has not failed.
	 */
	public static boolean getBindQuerySucc() {
		return bindQuerySucc;
	}

	/**
	 * Set bind card query state.
	 * @param succ
	 */
	public static void setBindQuerySucc(boolean succ) {
		bindQuerySucc = succ;
	}

	/**
	 * Add a new card to card list.
	 * @param card
	 */
	public static void addCard(BoundCardInfo card) {
		if (card == null) {
			return;
		}
		synchronized (cardList) {
			// Active cards (active == 1) go to the front, so the most recent active card comes
			// first; all others are appended.
			if (card.getActive() == 1) {
				cardList.add(0, card);
			} else {
				cardList.add(card);
			}
		}
	}

	/**
	 * Remove a specific card from card list.
	 * @param bindId
	 */
	public static void removeCard(String bindId) {
		if (TextUtils.isEmpty(bindId)) {
			return;
		}
		synchronized (cardList) {
			// Searches from the end and removes only the last card with a matching bindId.
			for (int i = cardList.size() - 1; i >= 0; --i) {
				BoundCardInfo bcinfo = cardList.get(i);
				String bindid = bcinfo.getBindId();
				if (bindId.equals(bindid)) {
					cardList.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Set bound cards info.
	 * @param cards
	 */
	public static void setCards(List<BoundCardInfo> cards) {
		synchronized (cardList) {
			cardList.clear();
			if (cards != null) {
				cardList.addAll(cards);
			}
		}
	}

	/**
	 * Load bind cards of specific user.
	 * @param context
	 * @param userId
	 * @param accessToken
	 * @param page
	 * @param callback
	 */
	public static void loadBindCards(Context context, String userId,
			String accessToken, String page,
			BaseTask.ResponseCallback<BindCardsResult> callback) {
		SdkLog.logDebug("CreditConfig", "@CreditConfig: Get bind cards!");
		BindCardsTask bcTask= new BindCardsTask(context,
				new BaseTask.ResponseCallback<BindCardsTask.BindCardsResult>() {

					@Override
					public void onResponse(int code, String message, BindCardsResult result) {
						boolean bindQuerySucc = false;
						if (code == 0 && result != null && result.getErrorCode() == 0) {
							bindQuerySucc = true;
							// The stored list is replaced only on success; on failure the old
							// cards remain but bindQuerySucc becomes false.
							CreditConfig.setCards(result.getCards());
						}
						CreditConfig.setBindQuerySucc(bindQuerySucc);
						if (callback != null) {
							callback.onResponse(code, message, result);
						}
					}
		});
		bcTask.execute(new String[] {userId, accessToken, page});
	}

	/**
	 * Query pay status of specific user. This will try at most five times
	 * while the status code is 11.
	 * @param context
	 * @param userId
	 * @param orderId
	 * @param accessToken
	 * @param callback
	 */
	public static void queryCredit(final Context context, final String userId,
			final String orderId, final String accessToken,
			final QueryCallback callback) {
		BaseTask.ResponseCallback<PayStatusTask.PayStatusResult> stuCallback = new BaseTask.ResponseCallback<PayStatusResult>() {

			// One stateful callback serves every attempt, so the count covers the first query and
			// its retries.
			private static final int MAX_RETRY = 5;
			private int retryCount = 0;
			private String flag = "0";

			@Override
			public void onResponse(int code, String message, PayStatusResult result) {
				++retryCount;
				SdkLog.logDebug("CreditConfig", "onResult_retryCount" + retryCount);
				if (code == 0 && result != null) {
					boolean credit = result.isBound();
					int stuCode = result.getStatusCode();
					String stuText = result.getStatusText();
					if (result.getErrorCode() == 0) {
						// Result codes sent to the caller: 0 for status 0, 2 for 22 or any
						// failure, 1 for every other status.
						switch (stuCode) {
						case 0:
							// An unbound status still counts as credit when multi-bind refresh is
							// on and more than one card is stored.
							credit = credit ? true : (PayConfig.getShouldRefreshMultiBind() && hasMultipleCards());
							notifyResult(credit, 0, stuText, result);
							break;
						case 11:
							if (retryCount < MAX_RETRY) {
								// retry, the last attempt with flag "1"
								if (retryCount == 4) {
									flag = "1";
								}
								new PayStatusTask(context, this).execute(new String[] {userId, orderId, flag});
							} else {
								notifyResult(false, 2, stuText, result);
							}
							break;
						case 22:
							notifyResult(credit, 2, stuText, result);
							break;
						default:
							notifyResult(credit, 1, stuText, result);
							break;
						}
					} else {
						notifyResult(false, 2, stuText, result);
					}
				} else {
					notifyResult(false, 2, message, result);
				}
			}

			private void notifyResult(boolean credit, int code, String message, PayStatusResult result) {
				if (credit) {
					BindCardsTask bcTask= new BindCardsTask(context,
							new BaseTask.ResponseCallback<BindCardsTask.BindCardsResult>() {

								@Override
								public void onResponse(int code, String message, BindCardsResult result) {
									boolean bindQuerySucc = false;
									if (code == 0 && result != null && result.getErrorCode() == 0) {
										bindQuerySucc = true;
										CreditConfig.setCards(result.getCards());
									}
									CreditConfig.setBindQuerySucc(bindQuerySucc);
								}
					});
					// The card reload runs in the background; dispatch does not wait for it, so
					// the caller may read the card list before the refresh finishes.
					bcTask.execute(new String[] {userId, accessToken, "pay_reload"});
					dispatch(code, message, result);
				} else {
					dispatch(code, message, result);
				}
			}

			private void dispatch(int code, String message, PayStatusResult result) {
					if (callback != null) {
						callback.onResult(code, message, result);
					}
			}
		};

		PayStatusTask psTask = new PayStatusTask(context, stuCallback);
		psTask.execute(new String[] {userId, orderId, "0"});
	}

	public interface QueryCallback {
		public void onResult(int code, String message, PayStatusResult result);
	}
}
