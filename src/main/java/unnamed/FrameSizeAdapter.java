/*
 * Backs a spinner of frame sizes. The closed spinner shows each size's name in a view inflated
 * from the given layout. Dropdown rows use ArrayAdapter's own view, which shows the item's
 * toString text.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnefen.CharaLayoutActivity;
import com.solnefen.model.FrameSizeModel;

import java.util.List;

public class FrameSizeAdapter extends ArrayAdapter<FrameSizeModel> {
	private int count;
	private CharaLayoutActivity activity;
	private List<FrameSizeModel> sizes;
	private LayoutInflater inflater;
	private int layoutId;
	private String filter;

	private final String tag = getClass().getSimpleName();

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public FrameSizeAdapter(CharaLayoutActivity activity, int layoutId, List<FrameSizeModel> sizes) {
		super(activity, layoutId, sizes);

		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.sizes = sizes;
		count = sizes.size();
	}

	public int getCount() {
		return sizes.size();
	}

	class ViewHolder {
		FrameSizeModel frameSize;
	}

	/**
	 * Passing null as convertView makes ArrayAdapter inflate a fresh view for every dropdown row
	 * instead of reusing one.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, null, parent);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// The text and the holder's model are set on every call, so a recycled view shows the name
		// of its current position.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);

			holder = new ViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The cast requires that layoutId inflate a bare TextView as its root view; any other root
		// throws ClassCastException here.
		TextView tv = (TextView) convertView;
		tv.setText(sizes.get(position).name.toString());
		holder.frameSize = sizes.get(position);
		return convertView;
	}
}
