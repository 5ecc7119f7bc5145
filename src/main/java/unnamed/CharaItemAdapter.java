/*
 * Supplies list rows for a list of CharaListItem entries. Each row is inflated once from the given
 * layout, and its image and label views are cached in a ViewHolder kept as the view's tag. On
 * every getView call, the row's picture is decoded from the item's image path and its label text
 * is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.R;

import java.util.List;

public class CharaItemAdapter extends BaseAdapter {

	private List<CharaListItem> items;
	private LayoutInflater inflater;
	private int layoutId;

	public CharaItemAdapter(Context context, int layoutId, List<CharaListItem> items){
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.items = items;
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
		String path = items.get(position).getImagePath();

		// Inflation happens only when the list has no view to recycle. A recycled row reuses the
		// holder from its tag, so the layout passed in must contain both ids looked up here.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_img);
			holder.label = (TextView) convertView
					.findViewById(R.id.common_chara_select_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The file is decoded again on each bind, on the calling thread. If the file is missing or
		// unreadable, decodeFile returns null, which clears the image instead of keeping a
		// recycled row's old picture.
		Bitmap bmpImg = BitmapFactory.decodeFile(path);
		holder.image.setImageBitmap(bmpImg);
		holder.label.setText(items.get(position).getLabel());

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView label;
	}

}
