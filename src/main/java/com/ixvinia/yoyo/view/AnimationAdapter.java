/*
 * Base list adapter for animation items: it answers getCount, getItem and getItemId from the
 * shared list and gives subclasses two actions, sending an animation to WeChat and opening a
 * preview screen. Both actions branch on wxBundle. When it is null the app starts its own share;
 * when it is set, the animation is sent as a reply to the WeChat request held in that bundle.
 * Subclasses supply getView. doPreviewAnimation runs payment itself; doSendAnimation relies on its
 * caller, or on the exception it catches, for the balance check.
 */
package com.ixvinia.yoyo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.ResponseWeixinMsgToWxActivity;
import com.ixvinia.yoyo.SendMessageToWxActivity;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.pay.PayCertificateUtil;
import com.ixvinia.yoyo.pay.PayUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.List;

public abstract class AnimationAdapter extends BaseAdapter {

	/**
	 * 动画数据集合
	 */
	protected final List<? extends MYAnimation> mAnimationData;

	/**
	 * context对象
	 */
	protected final Context mCtx;

	/**
	 * 微信相关的before bundle , 可空
	 */
	protected Bundle wxBundle = null;

	/**
	 * 微信相关的api
	 */
	protected IWXAPI api;

	/**
	 * 构造器(处理WX相关流程)
	 * 
	 * @param context
	 *            context对象
	 * @param animations
	 *            动画数据集合
	 * @param wxBundle
	 *            微信相关的before bundle,可空
	 * @param wxApi
	 *            微信相关的api
	 */
	public AnimationAdapter(Context context,
			List<? extends MYAnimation> animations, Bundle wxBundle,
			IWXAPI wxApi) {
		super();
		this.mCtx = context;
		this.mAnimationData = animations;
		this.wxBundle = wxBundle;
		this.api = wxApi;
	}

	/**
	 * 获取动画数据个数
	 * 
	 * @return 动画数据个数
	 */
	@Override
	public int getCount() {
		return mAnimationData.size();
	}

	/**
	 * 根据下标获取动画数据
	 * 
	 * @param position
	 *            数据下标
	 * @return 动画数据
	 */
	@Override
	public MYAnimation getItem(int position) {
		return mAnimationData.get(position);
	}

	/**
	 * 获取动画数据的ID(即数据下标)
	 * 
	 * @return 动画数据的ID
	 */
	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever the list is reordered or
		// shrinks.
		return position;
	}

	/**
	 * 发送动画(处理WX相关流程)
	 * 
	 * @param aData
	 *            动画数据
	 * @param callback
	 *            微信发送之后的回调函数
	 */
	protected void doSendAnimation(MYAnimation aData,
			WeChatUtil.onWXMessageResponseCallBack callback) {
		// When WeChat is missing, the user is only guided to install it and nothing is sent.
		if (!WeChatUtil.isWeChatInstalled(mCtx)) {
			WeChatUtil.doGuideWeChatInstalled(mCtx);
		} else {
			try {
				// A null bundle means a fresh share; a non-null one means answering a WeChat
				// request, and only that path passes the callback on.
				if (wxBundle == null) {
					WeChatUtil.sendAnimationFromWeChatSticker(api, mCtx, aData);
				} else {
					WeChatUtil.responseAnimationFromWeChatSticker(api, mCtx,
							aData, wxBundle, callback);
				}
			} catch (PayCertificateUtil.BalanceNotEnoughException e) {
				// The send helpers can throw when the balance cannot cover the price; this turns
				// that into the balance dialog showing aData's price.
				WeChatUtil.showBalanceNotEnoughDialog(mCtx, aData.getPrice());
			}
		}
	}

	/**
	 * 预览动画(处理支付相关流程)
	 * 
	 * @param mData
	 *            动画数据
	 */
	public void doPreviewAnimation(MYAnimation mData) {
		// Free items skip payment; otherwise the result of payAnimation decides, and false leads
		// to the balance dialog instead of a preview.
		boolean isPayed = PayUtil.Instance().isFree(mData);
		if (!isPayed) {
			// do pay process
			isPayed = MiYouApp.Instance().getPayCertificateUtil()
					.payAnimation(mData);
		}
		if (!isPayed) {
			WeChatUtil.showBalanceNotEnoughDialog(mCtx, mData.getPrice());
		} else {
			if (wxBundle == null) {
				// In both branches, running Cocos2dx activities are torn down before the next
				// screen starts.
				MiYouApp.Instance().removeAndDestroyAllCocos2dxActivity();
				Intent intent = new Intent(mCtx, SendMessageToWxActivity.class);
				intent.putExtra("animation_data", mData);
				mCtx.startActivity(intent);
			} else {
				MiYouApp.Instance().removeAndDestroyAllCocos2dxActivity();
				Intent intent = new Intent(mCtx,
						ResponseWeixinMsgToWxActivity.class);
				// The reply screen also gets the WeChat bundle so it can answer the original
				// request.
				intent.putExtra("wx_bundle", wxBundle);
				intent.putExtra("animation_data", mData);
				mCtx.startActivity(intent);
			}
		}
	}
}
