/*
 * Fills a purchase-history list. Each row shows gd_datetime, gd_balance and a title string chosen
 * by the entry's gd_event_type. Views are looked up once per inflated row and kept in a
 * HistoryHolder stored as the view's tag. Every bind also logs the event type through
 * AppLogger.info.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.PurchaseHistoryActivity;
import com.solnefen.R;
import com.solnefen.model.PurchaseHistoryModel;

import java.util.List;

public class PurchaseHistoryAdapter extends BaseAdapter
{

	private final String tag = this.getClass().getSimpleName();
	private LayoutInflater inflater;
	private int layoutResId;
	private PurchaseHistoryActivity activity;
	private List<PurchaseHistoryModel> history;
	private int count;

	public PurchaseHistoryAdapter(final PurchaseHistoryActivity activity, final int layoutResId,
			final List<PurchaseHistoryModel> history)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		this.history = history;
		this.count = history.size();
	}

	@Override
	public int getCount()
	{
		return this.history.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return null;
	}

	@Override
	public long getItemId(final int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		HistoryHolder historyHolder = null;

		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutResId, parent, false);

			historyHolder = new HistoryHolder();
			historyHolder.datetimeText = (TextView) convertView.findViewById(R.id.purchase_history_list_datetime);

			historyHolder.imageView = (ImageView) convertView.findViewById(R.id.purchase_history_list_img);

			// ダイヤの数
			historyHolder.contentsText = (TextView) convertView.findViewById(R.id.purchase_history_list_contents);

			//テキスト
			historyHolder.titleText = (TextView) convertView.findViewById(R.id.purchase_history_list_title);

			convertView.setTag(historyHolder);
		} else {
			historyHolder = (HistoryHolder) convertView.getTag();
		}

		// Runs on every bind, so scrolling logs each row again as it comes into view.
		AppLogger.info("UUUUUUUUUU:" + history.get(position).gd_event_type);

		//日付
		historyHolder.datetimeText.setText(history.get(position).gd_datetime);

		//GEM数
		historyHolder.contentsText.setText(String.valueOf(history.get(position).gd_balance));

		//履歴のタイプの判定
		switch (history.get(position).gd_event_type) {
			case "TWEET_CC":
				// ツイート
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_tweet_cc));
				break;
			case "AD_MOVIE":
				// 動画視聴
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_ad_movie));
				break;
			case "PURCHASE":
				//購入
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_purchase));
				break;
			case "ADJUSTMENT":
				//調整
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_adjustment));
				break;
			case "LOGIN":
				//ログイン
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_login));
				break;
			case "C_EXCHANGE":
				//C_EXCHANGE
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_c_exchange));
				break;
			case "I_EXCHANGE":
				//I_EXCHANGE
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_i_exchange));
				break;
			case "B_STORAGE":
				//B_STORAGE
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_b_storage));
				break;
			case "G_STORAGE":
				//G_STORAGE
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_g_storage));
				break;
			case "T_STORAGE":
				//T_STORAGE
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_t_storage));
				break;
			// Any unlisted type shows the no-data string, so the title is set on every bind and a
			// recycled row never keeps an old title.
			default:
				//データなし
				historyHolder.titleText.setText(activity.getString(R.string.str_history_msg_none_data));
				break;
		}
		return convertView;
	}

	/**
	 * Holder class holding view inflated from layout xml.
	 */
	class HistoryHolder
	{
		ImageView imageView;
		TextView datetimeText;
		TextView contentsText;
		TextView titleText;
	}
}
