/*
 * Shows the current user's G-coin balance and the recharge products from GiftManager, and runs a
 * two-step payment for the product the user picks. A guarded tap opens the detail dialog, whose
 * pay button calls pay to send the order request. excute receives 20106 and sends the trade query,
 * then receives 20107 and redraws the balance line on success. The progress dialog opened in pay
 * stays up across both requests and closes on whichever reply ends the chain.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Alipay;
import com.ellenex.ggtalk.model.GiftManager;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.RechargeProduct;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.GChargeDetailDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * G-coin / VIP recharge: lists the server's recharge products; a tap opens GChargeDetailDialog,
 * whose pay button places the order with Alipay (20106) and then asks the server for the trade's
 * result (20107). Whether it was paid is the server's answer alone.
 */
public class GChargeActivity extends BaseActivity implements INotificationListener {

	/**
	 * Pay type sent with the order: Alipay, the only billing the model has.
	 */
	private static final int PAY_TYPE_ALIPAY = 1;
	/**
	 * Transaction result of a paid trade.
	 */
	private static final int TRANSACTION_PAID = 1;

	private TextView mTextBalance;
	private ListView mListView;
	private ArrayList<RechargeProduct> mProducts;
	/**
	 * The login user when the screen was created; its wallet and Alipay object serve for the rest
	 * of this screen.
	 */
	private User mUser;
	/**
	 * Kept from pay, so excute reads the transaction id and the result from this same object.
	 */
	private Alipay mAlipay;
	private GChargeDetailDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcharge);
		mUser = UserManager.shareInstance().getCurrentLoginUser();

		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.gcharge_titlebar);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.GChargeTitle));
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishAnim();
			}
		});

		mTextBalance = (TextView) findViewById(R.id.gcharge_balance);
		mAutoFitProxy.autoFitTextSize(mTextBalance, 42);
		mAutoFitProxy.autoFitPadding(mTextBalance, 42, 40, 42, 40);
		refreshBalance();

		// The list is read once at creation; the adapter and the item clicks both index this same
		// list.
		mProducts = GiftManager.shareInstance().getRechargeProductList();
		mListView = (ListView) findViewById(R.id.gcharge_list);
		mListView.setAdapter(new ProductAdapter(this));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Fast repeated taps are dropped, so one tap opens one dialog.
				if (!Utils.isFastRepeatClick()) {
					showProduct(mProducts.get(position));
				}
			}
		});
	}

	private void refreshBalance() {
		mTextBalance.setText(getString(R.string.GChargeBalance, mUser.getWallet().getGcoins()));
	}

	private void showProduct(final RechargeProduct product) {
		// Each tap builds a new dialog; mDialog points to the latest one, so its buttons dismiss
		// that dialog.
		mDialog = new GChargeDetailDialog(this);
		mDialog.setTitle(product.getProductName(), "ic_charge_gold");
		mDialog.setMessage(getString(R.string.GChargeNote, product.getSpendRmb(), product.getProductName()));
		mDialog.setPositiveButton(getString(R.string.GChargeAlipay), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail dialog closes before the request, so only the progress dialog shows
				// during the payment.
				mDialog.dismiss();
				pay(product);
			}
		});
		mDialog.setCloseButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	private void pay(RechargeProduct product) {
		mAlipay = mUser.getAlipay();
		mProgressDialog.show();
		mAlipay.ReqAndroidPayOne(PAY_TYPE_ALIPAY, product.getProductName(), 1, this);
	}

	/**
	 * 20106 places the order, 20107 reports the trade. No payment client is built in, so the
	 * trade is checked as soon as the order is placed.
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
			Object params) {
		if (notificationCode == 20106) {
			if (errcode == 0) {
				// The order's transaction id is passed on to the trade query, and the progress
				// dialog stays up.
				mAlipay.ReqAndroidPayTwo(mAlipay.getTransactionId(), this);
			} else {
				// A failed order ends the chain at the first step and counts as unpaid.
				mProgressDialog.cancel();
				Toast.makeText(this, getString(R.string.GChargeUnpaid), Toast.LENGTH_SHORT).show();
			}
		} else if (notificationCode == 20107) {
			mProgressDialog.cancel();
			// Example: errcode 0 with transaction result 1 counts as paid and redraws the balance.
			// errcode 0 with any other result, or a non-zero errcode, shows unpaid and leaves the
			// balance line unchanged.
			if (errcode == 0 && mAlipay.getTransactionResult() == TRANSACTION_PAID) {
				Toast.makeText(this, getString(R.string.GChargeSucceed), Toast.LENGTH_SHORT).show();
				refreshBalance();
			} else {
				Toast.makeText(this, getString(R.string.GChargeUnpaid), Toast.LENGTH_SHORT).show();
			}
		}
		return 0;
	}

	/**
	 * Rows are the products in list order, and each row's id is its position.
	 */
	class ProductAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		ProductAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Object getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and auto-fitted once per row view; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_gcharge, parent, false);
				holder.textName = (TextView) convertView.findViewById(R.id.item_gcharge_name);
				holder.textPrice = (TextView) convertView.findViewById(R.id.item_gcharge_price);
				mAutoFitProxy.autoFitTextSize(new TextView[]{holder.textName, holder.textPrice}, 42);
				mAutoFitProxy.autoFitPadding(convertView, 42, 40, 42, 40);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RechargeProduct product = mProducts.get(position);
			holder.textName.setText(product.getProductName());
			// The price line formats the product's RMB cost with the GChargePrice string.
			holder.textPrice.setText(getString(R.string.GChargePrice, product.getSpendRmb()));
			return convertView;
		}
	}

	class ViewHolder {
		TextView textName;
		TextView textPrice;
	}
}
