/*
 * Lists sub-categories as image rows. Each row's image is decoded from the category image file in
 * the activity's files directory. Tapping a row asks the activity to load the products for that
 * main and sub category pair. Rows are recycled through a ViewHolder stored as the view's tag, so
 * the image and click listener are rebound on every getView call.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.model.CharacterSubCategoryModel;

import java.util.List;

/**
 * サブカテゴリアダプター<br>
 *
 */
public class CharaSubCategoryAdapter extends BaseAdapter {
	private BaseCharaCreateActivity activity;
	private List<CharacterSubCategoryModel> subCategories;
	private LayoutInflater inflater;
	private int layoutId;

	public CharaSubCategoryAdapter(BaseCharaCreateActivity activity, int layoutId,
			List<CharacterSubCategoryModel> subCategories) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.subCategories = subCategories;
	}

	public int getCount() {
		return subCategories.size();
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
		String path = activity.getFilesDir() + "/" + subCategories.get(position).cate_image;


		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// decodeFile returns null for a missing or unreadable file. That clears the image instead
		// of leaving a recycled row's previous picture.
		Bitmap bmpImg = BitmapFactory.decodeFile(path);
		holder.image.setImageBitmap(bmpImg);

		// The listener is replaced on each bind and reads the ids from the list when clicked, so a
		// recycled row calls loadProducts for its current position.
		final View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int main_category_id = subCategories.get(position).main_category_id;
				final int sub_category_id = subCategories.get(position).sub_category_id;

				activity.loadProducts(main_category_id, sub_category_id);
			}
		};
		convertView.setOnClickListener(onItemClickListener);

		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
