/*
 * Binds animation items into home-list rows and handles each row's favorite and send buttons.
 * getView inflates a row once and reuses its ViewHolder through the view tag, so every bind goes
 * through setData. setData fills in the cover, title, date, favorite count and price, and guards
 * the asynchronous cover load with the item's hash code. A favorite tap writes to the database,
 * broadcasts a message, updates the app's in-memory favorite set and refreshes the list. A send
 * tap checks payment first, then opens a dialog whose edits go into the item before it is handed
 * to doSendAnimation.
 */
package com.ixvinia.yoyo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.Random;

public class HomeAnimationAdapter extends AnimationAdapter {

	private Random random = new Random(System.currentTimeMillis());
	/**
	 * One formatter is shared by every row, so formatDate reuses it instead of building one on
	 * each bind.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
	private Date date = new Date();
	
	public HomeAnimationAdapter(Context ctx, List<? extends MYAnimation> animationData,
			IWXAPI wxApi) {
		super(ctx, animationData, null, wxApi);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and given a holder; recycled rows already carry one in their
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.home_animation_item_layout, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		// Rebinding happens on every call, so each view set in setData must be set on every
		// branch, or a recycled row keeps the values of its previous item.
		ViewHolder vh = (ViewHolder) convertView.getTag();
		vh.setData(getItem(position));
		return convertView;
	}

	/**
	 * Takes seconds since the epoch and multiplies by 1000, so 86400 becomes 86400000 ms, which is
	 * 1970-01-02 in UTC; if formatting throws, the result is an empty string.
	 */
	String formatDate(long time) {
		String strDate = "";
		try {
			long l = time;
			l = l * 1000;
			// A missing create date of 0, or any negative value, shows today's date instead of
			// 1970.
			if (l <= 0) {
				l = System.currentTimeMillis();
			}
			date.setTime(l);
			strDate = sd.format(l);
		}  catch (Exception e) {
			e.printStackTrace();
		}

		return strDate;
	}
	
	/**
	 * Caches one row's child views and the item last bound to it, and also listens for clicks on
	 * the send and favorite buttons, so a click always acts on mData.
	 */
	private class ViewHolder implements OnClickListener{
		private ImageView ivCover;
		private TextView txtAnimationName;
		private View btnSend;
		private View btnFav;
		private MYAnimation mData;
		private TextView txtUpdateDate;
		private TextView txtDownloadCount;
		private TextView txtPrice;
		private ImageView ivDiamond;
		private View vNewFlag;

		ViewHolder(View v) {
			ivCover = (ImageView) v.findViewById(R.id.iv_screenshot);			
			txtAnimationName = (TextView) v.findViewById(R.id.txt_animation_name);			
			btnSend = v.findViewById(R.id.btn_send);
			btnFav = (ImageView) v.findViewById(R.id.iv_fav);
			txtUpdateDate = (TextView) v.findViewById(R.id.txt_update_date);
			txtDownloadCount = (TextView) v.findViewById(R.id.txt_download_count);			
			vNewFlag = v.findViewById(R.id.v_new_flag);
			txtPrice = (TextView) v.findViewById(R.id.txt_price);
			ivDiamond = (ImageView) v.findViewById(R.id.iv_icon_diamond);
			btnSend.setOnClickListener(this);
			btnFav.setOnClickListener(this);
			// The send button starts hidden even though its listener is attached.
			btnSend.setVisibility(View.GONE);
		}
		
		private void setData(MYAnimation data){
			mData = data;
			vNewFlag.setVisibility(data.isNewFlag() ? View.VISIBLE : View.GONE);
			
			String imageUrl;
			// Built-in animations take their cover from a path derived from the id, and the others
			// use the screenshot URL on the item.
			if (MiYouApp.Instance().isBuiltinAnimation(data)) {
				imageUrl = PathUtil.getBuiltinCoverUrl(data.getId());
			} else {
				imageUrl = mData.getScreenShotCoverUrl();
			}
			
			if (MiYouApp.Instance().isBuiltinAnimation(data)) {
				txtAnimationName.setText(data.getTitle());
			} else {
				txtAnimationName.setText(data.getTitle());
			}
			 
			// A bitmap returned at once is set just below, and a later delivery goes through the
			// callback, tagged with mData's hash code so that a rebound row ignores stale images.
			Bitmap bmp = AsyncImageLoader.loadDrawable(mCtx, imageUrl, new AsyncImageLoader.ImageCallback(){
				// Only apply the bitmap if this holder still shows the item it was requested for
				@Override
				public void imageLoaded(Bitmap imageDrawable, Object cbObj) {
					if (imageDrawable != null && cbObj != null && cbObj instanceof Integer 
							&& mData.hashCode() == ((Integer)cbObj).intValue())
						ivCover.setImageBitmap(imageDrawable);
				}				
			}, mData.hashCode(), R.drawable.default_cover);
			
			if (bmp != null) {
				ivCover.setImageBitmap(bmp);
			}
			// The favorite state is read from the app's set of id strings, which the favorite
			// toggle below updates before it refreshes the list.
			btnFav.setSelected(MiYouApp.Instance().isFavAnimation(""+mData.getId()));
			
			txtUpdateDate.setText(ResouceUtil.loadStringById(R.string.animation_update_info) + formatDate(mData.getCreateDate() ));
			
			long count = mData.getFavoriteCount();
			txtDownloadCount.setText(String.format(ResouceUtil.loadStringById(R.string.animation_favorite_info), count));
			// A price of zero or less counts as free: the diamond icon is hidden and the free
			// label is shown; otherwise the price is formatted into its string, and both are
			// rendered as HTML.
			if (mData.getPrice() <= 0) {
				ivDiamond.setVisibility(View.GONE);	
				txtPrice.setText(Html.fromHtml(ResouceUtil.loadStringById(R.string.price_free)));
			} else {
				ivDiamond.setVisibility(View.VISIBLE);
				String strPrice = ResouceUtil.loadStringById(R.string.animation_price);
				txtPrice.setText(Html.fromHtml(String.format(strPrice, mData.getPrice())));
			}
		}
		
		@Override
		public void onClick(View v) {
			if (v == btnSend) {
				// PayUtil is asked first, and only a non-free item goes to payAnimation; if both
				// return false, the balance dialog shows the item's price.
				boolean isFree = PayUtil.Instance().isFree(mData);
				if (!isFree) {
					isFree = MiYouApp.Instance().getPayCertificateUtil()
							.payAnimation(mData);
				}
				if (!isFree) {
					WeChatUtil.showBalanceNotEnoughDialog(mCtx, mData.getPrice());
				} else {
					final Dialog alertDialog = new Dialog(mCtx, R.style.dialog_noboder);
					alertDialog.setTitle(R.string.tip);
					alertDialog.setContentView(R.layout.animation_send_context_dialog_layout);
					EditText txtDescEdit = (EditText) alertDialog.findViewById(R.id.txt_desc_edit);
					txtDescEdit.setText(mData.getDesc());
					// Every keystroke writes the text into mData's description, so the shared item
					// keeps the edit even if the dialog is dismissed without sending.
					txtDescEdit.addTextChangedListener(new TextWatcher(){

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
							mData.setDesc(s.toString());
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
						
					});
					OnClickListener l = new OnClickListener(){
	
						@Override
						public void onClick(View v) {
							// The dialog is dismissed first, then the item is sent with its
							// possibly edited description.
							alertDialog.dismiss();
							HomeAnimationAdapter.this.doSendAnimation(mData, null);
							
						}
						
					};
					alertDialog.findViewById(R.id.btn_send_weixin).setOnClickListener(l);
					alertDialog.show();
				}
			} else if (v == btnFav) {
				// The selected state picks the direction, and both branches run in the same order:
				// database, broadcast with the item as obj, toast, then the in-memory favorite
				// set.
				if (btnFav.isSelected()) {
					DBUtils.getIntstance(mCtx).mFavDelegateV2.delete(""+mData.getId());
					Message msg = Message.obtain();
					msg.what = MessageCenter.MSG_DELETE_FAVORITE;
					msg.obj = mData;
					MessageCenter.broadcast(msg);
					Toast.makeText(mCtx, R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
					MiYouApp.Instance().removeFavAnimation(""+mData.getId());
				} else {
					DBUtils.getIntstance(mCtx).mFavDelegateV2.insertOrUpdate(mData);					
					Message msg = Message.obtain();
					msg.what = MessageCenter.MSG_ADD_FAVORITE;
					msg.obj = mData;
					MessageCenter.broadcast(msg);					
					Toast.makeText(mCtx, R.string.add_favorite_success, Toast.LENGTH_SHORT).show();
					MiYouApp.Instance().addFavAnimation(""+mData.getId());
				}
				// Rebinds the visible rows so that btnFav's selected state is read again from the
				// set updated above.
				HomeAnimationAdapter.this.notifyDataSetChanged();
			}
		}
	}

}
