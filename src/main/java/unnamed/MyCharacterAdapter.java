/*
 * Lists the user's saved characters as thumbnail rows in the main activity. Each row decodes the
 * character's thumbnail file from the activity's files directory. A tap logs the character's id,
 * type and name, then opens a modal fragment for that character on the activity's fragment
 * manager. Rows are recycled through a ViewHolder stored as the tag, and the thumbnail and click
 * listener are rebound on each getView call.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.fragment.ModalMyCharacterFragment;
import com.solnefen.model.MyCharacterModel;

import java.util.List;

/**
 * マイキャラ用アダプター<br>
 *
 */
public class MyCharacterAdapter extends BaseAdapter {
	private int count;
	private MainActivity activity;
	private List<MyCharacterModel> items;
	private LayoutInflater inflater;
	private int layoutId;

	private final String tag = getClass().getSimpleName();

	public MyCharacterAdapter(MainActivity activity, int layoutId, List<MyCharacterModel> items) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.items = items;
		count = items.size();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

        // アプリの中にあるファイルパスを算出
		String path = activity.getFilesDir() + "/" + items.get(position).thumnail_file;

		// Inflation happens only when there is no view to recycle. The holder then caches the
		// three views once, so later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.common_chara_select_list_item_name);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.product_image_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// decodeFile returns null when the thumbnail file is missing or unreadable, which clears
		// the image in a recycled row.
		Bitmap bmpImg = BitmapFactory.decodeFile(path);
		holder.thumbnail.setImageBitmap(bmpImg);

		final View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures position and reads the character at click time, so a
				// recycled row opens the dialog for the character now at that position.
				int my_character_id = items.get(position).my_character_id;

				Log.v(tag, "my_character_id:"
						+ items.get(position).my_character_id
						+ " my_character_type:"
						+ items.get(position).my_character_type
						+ " my_character_name:"
						+ items.get(position).my_character_name);

				// フラグメントのクリエイションを実行
				new ModalMyCharacterFragment(items.get(position), activity).show(activity.getFragmentManager(), null);

			}
		};
		convertView.setOnClickListener(onItemClickListener);

		return convertView;
	}

	class ViewHolder {
		ImageView thumbnail;
		TextView name;
		ProgressBar loading;
	}
}
