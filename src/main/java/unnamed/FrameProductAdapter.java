/*
 * Shows frame products as image rows for the layout activity. Each row decodes the product's list
 * image from the activity's files directory. A click sets the activity's product id and has it
 * show that product's image. Views are inflated once and recycled through a ViewHolder in the tag,
 * while the image and click listener are rebound on each getView call.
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

import com.solnefen.CharaLayoutActivity;
import com.solnefen.R;
import com.solnefen.model.FrameProductModel;

import java.util.List;

public class FrameProductAdapter extends BaseAdapter {
	private int count;
	private CharaLayoutActivity activity;
	private List<FrameProductModel> products;
	private LayoutInflater inflater;
	private int layoutId;

	private final String tag = getClass().getSimpleName();

	public FrameProductAdapter(CharaLayoutActivity activity, int layoutId, List<FrameProductModel> products) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.products = products;
		count = products.size();
	}

	public int getCount() {
		return products.size();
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
		String path = activity.getFilesDir() + "/" + products.get(position).main_list_image;


		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing or undecodable file yields a null bitmap, which empties the image view, so a
		// recycled row does not keep the previous frame.
		Bitmap bmpImg = BitmapFactory.decodeFile(path);
		holder.image.setImageBitmap(bmpImg);

		final View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The product is read from the list when clicked, not when bound, so it matches
				// the row's current position. The id is set on the activity before
				// showProductImage receives the same product. The verbose log then records the id,
				// name and frame size id.
				int product_id = products.get(position).product_id;

				activity.setProductId(product_id);
				activity.showProductImage(products.get(position));

				Log.v(tag, "product_id:" + products.get(position).product_id
						+ " name:" + products.get(position).name
						+ " frame_size_id:" + products.get(position).frame_size_id
				);
			}
		};
		convertView.setOnClickListener(onItemClickListener);

		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
