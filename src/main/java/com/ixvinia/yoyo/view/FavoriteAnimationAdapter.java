/*
 * List adapter for the user's favorite animations. Rows are reused through a ViewHolder in the
 * view tag; each row shows the title, description and cover, and can open an inline panel for
 * editing the description. The adapter-level mEditData marks the single item whose panel is open,
 * so rebinding shows the panel on that row alone. Deleting asks for confirmation, then removes the
 * favorite from the database, the list and the app-wide set, re-sorts, broadcasts and refreshes.
 * Saving a description writes it to the item and the database.
 */
package com.ixvinia.yoyo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinia.yoyo.MiYouApp;
import com.ixvinia.yoyo.R;
import com.ixvinia.yoyo.api.beans.FavoriteAnimation;
import com.ixvinia.yoyo.api.beans.FavoriteAnimationV3;
import com.ixvinia.yoyo.api.content.AsyncImageLoader;
import com.ixvinia.yoyo.api.db.DBUtils;
import com.ixvinia.yoyo.api.message.MessageCenter;
import com.ixvinia.yoyo.api.server.beans.MYAnimation;
import com.ixvinia.yoyo.api.util.PathUtil;
import com.ixvinia.yoyo.pay.PayUtil;
import com.ixvinia.yoyo.util.WeChatUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoriteAnimationAdapter extends AnimationAdapter {

	/**
	 * The item whose description editor is open, or null; setData compares each row's item with
	 * it.
	 */
	private MYAnimation mEditData;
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
	public FavoriteAnimationAdapter(Context context,
			List<? extends MYAnimation> animations, Bundle wxBundle,
			IWXAPI api, WeChatUtil.onWXMessageResponseCallBack cb) {
		super(context, animations, wxBundle, api);
		this.cb = cb;
	}

	/**
	 * 排序收藏
	 */
	private void sortData() {
		// Newest favorites come first: two FavoriteAnimationV3 items compare by add date in
		// descending order, so add dates 5 and 9 end up as 9, then 5. Any other pair compares as
		// equal.
		Collections.sort(mAnimationData, new Comparator<MYAnimation>() {

			@Override
			public int compare(MYAnimation lhs, MYAnimation rhs) {
				if (lhs instanceof FavoriteAnimationV3
						&& rhs instanceof FavoriteAnimationV3) {
					FavoriteAnimationV3 fLhs = (FavoriteAnimationV3) lhs;
					FavoriteAnimationV3 fRhs = (FavoriteAnimationV3) rhs;
					if (fLhs.getAddDate() > fRhs.getAddDate())
						return -1;
					else if (fLhs.getAddDate() < fRhs.getAddDate())
						return 1;
					else
						return 0;
				}

				return 0;
			}

		});
	}

	/**
	 * 收藏动画列表项的ViewHolder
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
		// A row is inflated and given a holder only when no recycled view is offered; otherwise
		// the tagged holder is rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(
					R.layout.fav_animation_item_layout, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}

		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.setData(this.getItem(position));
		return convertView;
	}

	/**
	 * 收藏动画列表项的View
	 */
	private class ViewHolder implements View.OnClickListener {
		/**
		 * UI
		 */
		private ImageView ivCover;
		private TextView txtAnimationName;
		private View vNewFlag;
		private TextView txtDesc;
		private EditText txtEditDesc;
		private View btnFav;
		private View btnSend;
		private View btnSaveDesc;
		private View btnCancel;
		private View vEditDescPanel;

		/**
		 * 数据
		 */
		private MYAnimation mData;

		ViewHolder(View v) {
			ivCover = (ImageView) v.findViewById(R.id.iv_screenshot);
			txtAnimationName = (TextView) v
					.findViewById(R.id.txt_animation_name);
			txtDesc = (TextView) v.findViewById(R.id.txt_animation_desc);
			vNewFlag = v.findViewById(R.id.v_new_flag);
			btnSend = v.findViewById(R.id.btn_send);
			btnSaveDesc = v.findViewById(R.id.btn_save_desc);
			btnFav = v.findViewById(R.id.btn_fav);
			btnCancel = v.findViewById(R.id.btn_cancel_desc);
			vEditDescPanel = v.findViewById(R.id.v_edit_desc);
			txtEditDesc = (EditText) v.findViewById(R.id.txt_desc_edit);
			btnSend.setOnClickListener(this);
			btnSaveDesc.setOnClickListener(this);
			btnFav.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
			txtDesc.setOnClickListener(this);
			btnSend.setVisibility(View.GONE);

		}

		private void setData(MYAnimation data) {
			mData = data;

			txtAnimationName.setText(data.getTitle());
			txtDesc.setText(data.getDesc());

			// The new flag is always hidden in the favorites list.
			vNewFlag.setVisibility(View.GONE);
			String imageUrl;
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
							// The token is mData.hashCode(), so a late image lands only if the row
							// still shows an item with that hash.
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
			// The panel is visible only on the row whose item equals mEditData, so a recycled row
			// does not inherit another item's open editor.
			vEditDescPanel
					.setVisibility(mEditData != null
							&& mData.equals(mEditData) ? View.VISIBLE
							: View.GONE);
		}

		@Override
		public void onClick(View v) {
			if (v == btnFav) {
				// Both dialog buttons share this listener; either one dismisses the dialog, and
				// only BUTTON_POSITIVE deletes.
				DialogInterface.OnClickListener doDeleteFav = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == DialogInterface.BUTTON_POSITIVE) {
							DBUtils.getIntstance(mCtx).mFavDelegateV2
									.delete("" + mData.getId());
							FavoriteAnimation fa = new FavoriteAnimation(mData);
							// List.remove matches by equals, so this relies on a FavoriteAnimation
							// built from mData being equal to the stored element.
							mAnimationData.remove(fa);
							// global update
							MiYouApp.Instance().removeFavAnimation(
									"" + mData.getId());
							// The list is re-sorted before the refresh. Broadcasting MSG_DELETE_FAVORITE tells
							// listeners a favorite was removed.
							sortData();

							// 发送消息，收藏被删除
							Message msg = Message.obtain();
							msg.what = MessageCenter.MSG_DELETE_FAVORITE;
							msg.obj = mData;
							MessageCenter.broadcast(msg);

							notifyDataSetChanged();
						}
					}
				};

				new AlertDialog.Builder(mCtx)
						.setTitle(R.string.tip)
						.setMessage(R.string.delete_favorite_warning)
						.setPositiveButton(R.string.ok, doDeleteFav)
						.setNegativeButton(R.string.cancel, doDeleteFav).show();
			} else if (v == btnSend) {
				// 开始发送到微信流程
				boolean isPayed = PayUtil.Instance().isFree(mData);
				// Here a free or paid animation goes straight to doSendAnimation, with no
				// confirmation dialog.
				if (!isPayed) {
					// do pay process
					isPayed = MiYouApp.Instance().getPayCertificateUtil()
							.payAnimation(mData);
				}
				if (!isPayed) {
					WeChatUtil.showBalanceNotEnoughDialog(mCtx,
							mData.getPrice());
				} else {
					doSendAnimation(mData, cb);
				}

			} else if (v == txtDesc) { // 点击desc区域，弹出编辑区域
				// Opening the editor records this item and rebinds every row, which closes a panel
				// left open on another row.
				mEditData = mData;
				vEditDescPanel.setVisibility(View.VISIBLE);
				txtEditDesc.setText(mData.getDesc());
				notifyDataSetChanged();
			} else if (v == btnCancel) {
				// Cancel clears the marker without rebinding; the edit box is reset from the
				// description the next time the panel opens.
				mEditData = null;
				vEditDescPanel.setVisibility(View.GONE);
			} else if (v == btnSaveDesc) {
				vEditDescPanel.setVisibility(View.GONE);
				mEditData = null;
				// The panel closes and the marker clears before the typed text is stored.
				doSaveAnimationDesc(txtEditDesc.getText().toString());
			}
		}

		/**
		 * The description is updated on screen, in the item and, through insertOrUpdate, in the
		 * database; the list is not rebound here.
		 */
		private void doSaveAnimationDesc(String newDesc) {
			txtDesc.setText(newDesc);
			mData.setDesc(newDesc);
			DBUtils.getIntstance(mCtx).mFavDelegateV2.insertOrUpdate(mData);
		}
	}

}
