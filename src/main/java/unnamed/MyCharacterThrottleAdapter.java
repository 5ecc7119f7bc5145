/*
 * Fills a grid of character slots for MainActivity. Each bind shows the slot's thumbnail from the
 * files directory, or clears it for slots typed "empty" or without a file. A tap branches on the
 * activity's current page. On page 1 it either writes the activity's current character into the
 * slot when slot-move mode is pending, or opens ModalMyCharacterThrottleFragment for a filled
 * slot. On page 2 it passes a filled slot to the caller fragment's updateSelectedChara. The
 * fragment is cast to MyCharaFragment for page 1 taps and to MainCharaFragment for page 2 taps, so
 * it must be the matching type.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.fragment.ModalMyCharacterThrottleFragment;
import com.solnefen.model.MyCharacterThrottleModel;

import java.util.List;

/**
 * Class for throttle adapter
 */
public class MyCharacterThrottleAdapter extends BaseAdapter
{
	private final String tag = this.getClass().getSimpleName();
	private LayoutInflater inflater;
	private int layoutResId;
	private MainActivity activity;
	private List<MyCharacterThrottleModel> characters;
	/**
	 * Holds the page read at the most recent tap; it is overwritten before each use.
	 */
	private int page;
	private int count;
	// 呼び出し元のFragment
	private Fragment fragment;

	public MyCharacterThrottleAdapter(final MainActivity activity, final Fragment fragment, final int layoutResId,
			final List<MyCharacterThrottleModel> characters)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		this.characters = characters;
		this.count = characters.size();
		this.fragment = fragment;

	}

	@Override
	public int getCount()
	{

		return this.characters.size();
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
		ThrottleItemHolder throttleItemHolder = null;
		// Built for every slot, but decoded only when the slot is not "empty" and has a thumbnail
		// file.
		String fileDirStr = activity.getFilesDir() + "/" + characters.get(position).thumnail_file;

		if (convertView == null) {
			convertView = this.inflater.inflate(this.layoutResId, parent, false);

			throttleItemHolder = new ThrottleItemHolder();
			throttleItemHolder.thumbnailView

			= (ImageView) convertView.findViewById(R.id.common_chara_select_list_item_img);

			throttleItemHolder.filterView

			= (ImageView) convertView.findViewById(R.id.common_chara_select_list_item_img_filter);

			// 背景フィルター
			throttleItemHolder.filterView.setVisibility(ImageView.VISIBLE);

			throttleItemHolder.nameView

			= (TextView) convertView.findViewById(R.id.common_chara_select_list_item_name);

			throttleItemHolder.loadingBar

			= (ProgressBar) convertView.findViewById(R.id.product_image_loading);

			convertView.setTag(throttleItemHolder);

		} else {
			throttleItemHolder = (ThrottleItemHolder) convertView.getTag();
		}
		// A type of "empty" marks an unused slot, and its thumbnail is cleared, as is that of a
		// non-empty slot with no thumbnail file.
		if (!this.characters.get(position).my_character_type.equals("empty")) {
			// ライブラリデータが存在する場合
			if (characters.get(position).thumnail_file != null) {
				// サムネイル情報が存在する場合
				Bitmap imageBitmap = BitmapFactory.decodeFile(fileDirStr);
				throttleItemHolder.thumbnailView.setImageBitmap(imageBitmap);

			} else {
				throttleItemHolder.thumbnailView.setImageBitmap(null);
			}
		} else {
			// 未使用
			throttleItemHolder.thumbnailView.setImageBitmap(null);
		}

		// Final alias so the click listener can redraw this row's thumbnail after a slot move.
		final ThrottleItemHolder rowHolder = throttleItemHolder;

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The page is read at tap time, not bind time, so the same row acts by the page
				// shown when tapped. Any value other than 1 or 2 does nothing; for example, page 0
				// or 3 reaches the default branch.
				page = activity.getCurrentPosition();
				AppLogger.verbose("マイキャラ->Top用スロットルクリック: " + "現在のページNO:" + page);
				switch (page) {
					case 1:
						// In slot-move mode, the activity's current character model is written
						// into this slot and saved, the thumbnail is redrawn, and slot-move mode
						// is cleared.
						if (activity.isSlotMovePending()) {
							//スロットルが設定されている場合→メイン画面に設定する
							characters.get(position).convertToThrottleModel(activity.getCharacterModel());

							// Saved after convertToThrottleModel, so the stored slot holds the
							// moved character.
							characters.get(position).save();

							if (characters.get(position).thumnail_file != null) {
								// サムネイル情報が存在する場合
								String fileDirStr = activity.getFilesDir() + "/"
								+ characters.get(position).thumnail_file;

								//デバッグ
								Log.v("マイキャラスロットル移動先",
								"member_id->" + characters.get(position).member_id
								+ " my_character_id->"
								+ characters.get(position).mycharacter_id + " thumnail_file->"
								+ characters.get(position).thumnail_file);
								// The path is rebuilt from the slot's updated thumnail_file,
								// because the one built at bind time may name the slot's previous
								// file.
								Bitmap bmp = BitmapFactory.decodeFile(fileDirStr);
								rowHolder.thumbnailView.setImageBitmap(bmp);
								rowHolder.thumbnailView.invalidate();
								rowHolder.thumbnailView.invalidate();
							}
							// Clearing the mode and resetting the grid background makes the next
							// page 1 tap open the modal instead of moving again.
							activity.setSlotMovePending(false);
							GridView throttleGridView = ((GridView) activity
							.findViewById(R.id.fragment_mychara_throttle_gridview));
							throttleGridView.setBackgroundColor(Color.TRANSPARENT);
						} else {
							// スロットル画像が選択されていない場合
							if (!characters.get(position).my_character_type.equals("empty")) {
								Log.v(tag, "my_character_id:" + characters.get(position).mycharacter_id + " " + "my_character_type:" + characters.get(position).my_character_type + " " + "my_character_name:" + characters.get(position).my_character_name);

								// throttleの選択
								new ModalMyCharacterThrottleFragment(characters.get(position),
								(MyCharaFragment) fragment).show(activity.getFragmentManager(), null);
							}
						}
						break;
					case 2:

						// 未設定アイテムがタッチされた場合はタッチ動作を実行しない
						if (!characters.get(position).my_character_type.equals("empty")) {
							((MainCharaFragment) fragment)
							.updateSelectedChara(characters.get(position), activity);
						}
						break;
					default:
						break;
				}
			}
		});

		return convertView;

	}

	/**
	 * Holder class holding view inflated from layout xml.
	 */
	class ThrottleItemHolder
	{
		ImageView thumbnailView;
		ImageView filterView;
		TextView nameView;
		ProgressBar loadingBar;
	}
}
