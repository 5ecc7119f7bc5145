/*
 * Backs a spinner of plain strings. The closed spinner always inflates the platform
 * simple_spinner_item layout, ignoring the given resource and convertView, and shows the string at
 * its position. Dropdown rows use ArrayAdapter's view for the given resource.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter<String> {

	private String selected = "";
	List<String> items;

	public StringSpinnerAdapter(Context context, int resource, List<String> items){
		super(context,resource,items);
		this.items = items;
	}

	public void setSelected(String selected){
		this.selected = selected;
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		return super.getView(position, null, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) LayoutInflater.from(getContext())
				.inflate(android.R.layout.simple_spinner_item, parent, false);

		// selected is overwritten with the string at each drawn position before it becomes the
		// text.
		setSelected(items.get(position));
		tv.setText(selected);

		return tv;
	}

}
