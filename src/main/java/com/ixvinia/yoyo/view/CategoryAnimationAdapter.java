/*
 * List adapter for the animations of one category. getView reuses rows through a ViewHolder kept
 * in the view tag, and the holder fills in the title, cover, favorite star, creation date,
 * favorite count and price. It also handles taps on the star and on the send button. The star
 * toggles the favorite in the database, broadcasts the change, updates the app-wide favorite set
 * and rebinds the list. The send path pays when the animation is not free, then shows a dialog
 * whose text edits change the animation's description before doSendAnimation hands it to WeChat
 * with the callback given to the constructor.
 */
package com.ixvinia.yoyo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.api.util.ResouceUtil;
import com.ixvinia.yoyo.pay.PayUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CategoryAnimationAdapter extends AnimationAdapter {

	/**
	 * 中间数据
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Date object that formatDate updates on each call.
	 */
	private Date date = new Date();
	/**
	 * 微信相关的回调函数
	 */
	private WeChatUtil.onWXMessageResponseCallBack cb;

	/**
	 * 构造器(处理WX相关流程)
	 * 
	 * @param context
	 *            context对象
	 * @param animations
	 *            动画数据集合
	 * @param wxBundle
	 *            微信相关的before bundle
	 * @param api
	 *            微信API
	 * @param cb
	 *            微信相关的回调
	 */
	public CategoryAnimationAdapter(Context context,
			List<? extends MYAnimation> animations, Bundle wxBundle,
			IWXAPI api, WeChatUtil.onWXMessageResponseCallBack cb) {
		super(context, animations, wxBundle, api);
		this.cb = cb;
	}

	/**
	 * 动画类别页面的ViewHolder
	 * 
	 * @param convertView
	 *            本ViewHolder的渲染对象
	 * @param position
	 *            本ViewHolder对应的动画数据下标
	 * 
	 * @return 本ViewHolder的渲染对象
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated and given a holder only when no recycled view is offered; recycled
		// rows keep their holder in the tag and are just rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.category_animation_item_layout, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.setData(this.getItem(position));
		return convertView;
	}

	/**
	 * 格式化时间
	 * 
	 * @param timeMillis
	 *            时间的long型(秒)
	 * @return 格式化后的时间String
	 */
	String formatDate(long timeMillis) {
		// The input is in seconds. For example, 1,000,000,000 becomes 1,000,000,000,000 ms and is
		// printed as a yyyy-MM-dd day in the device's default time zone.
		String strDate = "";
		long lTime = timeMillis * 1000L;
		try {
			// Zero or negative input shows today's date instead of the epoch.
			if (lTime <= 0) {
				lTime = System.currentTimeMillis();
			}
			this.date.setTime(lTime);
			strDate = sd.format(lTime);
		} catch (Exception e) {
			// Formatting errors are only printed, and the empty string is returned.
			e.printStackTrace();
		}
		return strDate;
	}

	/**
	 * 动画类别页面View的ViewHolder
	 **/
	private class ViewHolder implements View.OnClickListener {
		/**
		 * UI
		 */
		private ImageView ivCover;
		private TextView txtAnimationName;
		private TextView txtUpdateDate;
		private TextView txtDownloadCount;
		private TextView txtPrice;
		private ImageView ivDiamond;
		private View vNewFlag;
		private ImageView ivFav;
		private View btnSend;

		/**
		 * 数据
		 */
		private MYAnimation mData;

		ViewHolder(View v) {
			ivCover = (ImageView) v.findViewById(R.id.iv_screenshot);
			txtAnimationName = (TextView) v.findViewById(R.id.txt_animation_name);
			ivFav = (ImageView) v.findViewById(R.id.iv_fav);
			txtUpdateDate = (TextView) v.findViewById(R.id.txt_update_date);
			txtDownloadCount = (TextView) v.findViewById(R.id.txt_download_count);
			txtPrice = (TextView) v.findViewById(R.id.txt_price);
			ivDiamond = (ImageView) v.findViewById(R.id.iv_icon_diamond);
			vNewFlag = v.findViewById(R.id.v_new_flag);
			btnSend = v.findViewById(R.id.btn_send);
			btnSend.setVisibility(View.GONE);
			// One listener serves the send button and the star; onClick tells them apart by
			// comparing the view identity.
			btnSend.setOnClickListener(this);
			ivFav.setOnClickListener(this);
		}

		private void setData(MYAnimation data) {
			// A null item leaves the row showing its previous data.
			if (data != null) {
				mData = data;

				txtAnimationName.setText(data.getTitle());

				vNewFlag.setVisibility(data.isNewFlag() ? View.VISIBLE
						: View.GONE);
				String imageUrl;
				// Built-in animations take their cover from a path built from the id; all others
				// use the screenshot cover URL.
				if (MiYouApp.Instance().isBuiltinAnimation(data)) {
					imageUrl = PathUtil.getBuiltinCoverUrl(data.getId());
				} else {
					imageUrl = mData.getScreenShotCoverUrl();
				}

				Bitmap bmp = AsyncImageLoader.loadDrawable(mCtx, imageUrl,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									Object cbObj) {
								// The callback token is mData.hashCode(), so a late image is
								// applied only while the row's current item has the same hash, and
								// a recycled row does not show the previous item's cover.
								if (imageDrawable != null && cbObj != null
										&& cbObj instanceof Integer
										&& mData.hashCode() == ((Integer) cbObj)
												.intValue()) {
									ivCover.setImageBitmap(imageDrawable);
								}
							}
						}, mData.hashCode(), R.drawable.default_cover);
				if (bmp != null) {
					ivCover.setImageBitmap(bmp);
				}

				// The star's selected state mirrors the app-wide favorite set, keyed by the id as
				// a string.
				ivFav.setSelected(MiYouApp.Instance().isFavAnimation(
						"" + mData.getId()));

				// update date
				txtUpdateDate
						.setText(ResouceUtil
								.loadStringById(R.string.animation_update_info)
								+ formatDate(mData.getCreateDate()));

				long count = mData.getFavoriteCount();
				txtDownloadCount.setText(String.format(
						ResouceUtil
								.loadStringById(R.string.animation_favorite_info),
						count));

				// A price of zero or less shows the free label and hides the diamond; a positive
				// price is formatted into the price template and rendered as HTML.
				if (mData.getPrice() <= 0) {
					ivDiamond.setVisibility(View.GONE);
					txtPrice.setText(Html.fromHtml(ResouceUtil
							.loadStringById(R.string.price_free)));
				} else {
					ivDiamond.setVisibility(View.VISIBLE);
					String strPrice = ResouceUtil
							.loadStringById(R.string.animation_price);
					txtPrice.setText(Html.fromHtml(String.format(strPrice,
							mData.getPrice())));
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v == ivFav) {
				// The selected state decides between removing and adding. Each path updates the
				// database and broadcasts with the animation as obj: MSG_DELETE_FAVORITE after a delete, MSG_ADD_FAVORITE after
				// an add. It then updates the app-wide set, and notifyDataSetChanged rebinds so
				// the star reflects the new state.
				if (ivFav.isSelected()) {
					DBUtils.getIntstance(mCtx).mFavDelegateV2.delete(""
							+ mData.getId());
					Message msg = Message.obtain();
					msg.what = MessageCenter.MSG_DELETE_FAVORITE;
					msg.obj = mData;

					MessageCenter.broadcast(msg);
					Toast.makeText(mCtx, R.string.delete_favorite_success,
							Toast.LENGTH_SHORT).show();
					// global update
					MiYouApp.Instance().removeFavAnimation("" + mData.getId());

				} else {
					DBUtils.getIntstance(mCtx).mFavDelegateV2
							.insertOrUpdate(mData);
					Message msg = Message.obtain();
					msg.what = MessageCenter.MSG_ADD_FAVORITE;
					msg.obj = mData;

					MessageCenter.broadcast(msg);
					Toast.makeText(mCtx, R.string.add_favorite_success,
							Toast.LENGTH_SHORT).show();
					// global update
					MiYouApp.Instance().addFavAnimation("" + mData.getId());
				}
				notifyDataSetChanged();
			} else if (v == btnSend) { // 弹出确认发送的对话框
				// Payment happens before the dialog opens; dismissing the dialog without pressing
				// its button never reaches doSendAnimation.
				boolean isPayed = PayUtil.Instance().isFree(mData);
				if (!isPayed) {
					// do pay process
					isPayed = MiYouApp.Instance().getPayCertificateUtil()
							.payAnimation(mData);
				}
				if (!isPayed) {
					WeChatUtil.showBalanceNotEnoughDialog(mCtx,
							mData.getPrice());
				} else {
					final Dialog alertDialog = new Dialog(mCtx,
							R.style.dialog_noboder);
					alertDialog.setTitle(R.string.tip);
					alertDialog
							.setContentView(R.layout.animation_send_context_dialog_layout);
					EditText txtDescEdit = (EditText) alertDialog
							.findViewById(R.id.txt_desc_edit);
					txtDescEdit.setText(mData.getDesc());
					txtDescEdit.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							// Each edit writes straight into mData's description, so the send uses
							// the text present when the button is pressed, and the in-memory item
							// keeps the edit even if the dialog is dismissed.
							mData.setDesc(s.toString());
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

					View.OnClickListener clickLis = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes first, then the send flow runs with the adapter's
							// callback.
							alertDialog.dismiss();
							// 开始发送到微信流程
							doSendAnimation(mData, cb);
						}
					};
					alertDialog.findViewById(R.id.btn_send_weixin)
							.setOnClickListener(clickLis);
					alertDialog.show();
				}
			}
		}
	}
}
