/*
 * Feeds main character categories to a list view. Each row's image is drawn from the app's files
 * directory, and a tap passes the chosen category id to the creating activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.model.CharacterMainCategoryModel;

import java.util.List;

/**
 * メインカテゴリアダプター<br>
 *
 */
public class CategoryAdapter extends BaseAdapter {
	private BaseCharaCreateActivity activity;
	private List<CharacterMainCategoryModel> mainCategories;
	private LayoutInflater inflater;
	private int layoutId;

	public CategoryAdapter(BaseCharaCreateActivity activity, int layoutId,
			List<CharacterMainCategoryModel> mainCategories) {
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.mainCategories = mainCategories;
	}

	public int getCount() {
		return mainCategories.size();
	}

	public Object getItem(int position) {
		return mainCategories.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated only when none is passed in, and its image and
		// click listener are set again on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		// アプリの中にあるファイルパスのカテゴリ画像
		ImageView image = (ImageView) convertView.findViewById(R.id.common_chara_select_list_item_img);
		// Decoded from the internal files path on every bind; decodeFile returns null for a
		// missing file, which leaves the image empty.
		image.setImageBitmap(BitmapFactory.decodeFile(activity.getFilesDir() + "/" + mainCategories.get(position).cate_image));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener keeps the row's position and reads the category at click time; the
				// id is stored with setMainCategoryId before selectMainCategory runs.
				int main_category_id = mainCategories.get(position).main_category_id;
				activity.setMainCategoryId(main_category_id);
				activity.selectMainCategory(main_category_id);
			}
		});
		return convertView;
	}
}
