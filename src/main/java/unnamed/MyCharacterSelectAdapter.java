/*
 * Fills a selection list with the user's characters. Each row shows a name and a thumbnail decoded
 * from the app's files directory. Tapping a row asks CharaLayoutActivity to show that character,
 * then dismisses the activity's selection fragment. Views are looked up once per inflated row and
 * kept in a NameHolder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.CharaLayoutActivity;
import com.solnefen.R;
import com.solnefen.model.MyCharacterModel;

import java.util.List;

public class MyCharacterSelectAdapter extends BaseAdapter
{

	private final String tag = this.getClass().getSimpleName();
	private LayoutInflater inflater;
	private int layoutResId;
	private CharaLayoutActivity activity;
	private List<MyCharacterModel> characters;
	private int count;

	public MyCharacterSelectAdapter(final CharaLayoutActivity activity, final int layoutResId,
			final List<MyCharacterModel> characters)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutResId = layoutResId;
		this.characters = characters;
		// Taken once here, while getCount reads the list size on each call.
		this.count = characters.size();
	}

	@Override
	public int getCount()
	{
		return this.characters.size();
	}

	@Override
	public Object getItem(final int position)
	{
		// getItem and getItemId return null and 0 for every position; rows are reached only by
		// position inside getView.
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

		NameHolder nameHolder = null;

		// A recycled row reuses the holder stored in its tag.
		if (convertView == null) {

			convertView = this.inflater.inflate(this.layoutResId, parent, false);

			nameHolder = new NameHolder();
			nameHolder.nameView = (TextView) convertView.findViewById(R.id.common_chara_select_list_item_name);
			nameHolder.imageView = (ImageView) convertView.findViewById(R.id.common_chara_select_list_item_img);
			convertView.setTag(nameHolder);
		} else {
			nameHolder = (NameHolder) convertView.getTag();
		}
		nameHolder.nameView.setText(characters.get(position).my_character_name);
		// The path is the files directory, a slash and thumnail_file. If decodeFile cannot decode
		// that file it returns null, and the image is left empty.
		nameHolder.imageView.setImageBitmap(BitmapFactory.decodeFile(activity.getFilesDir() + "/" + characters.get(position).thumnail_file));

		// A new listener replaces the old one on every bind, so a recycled row acts on its current
		// position, not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				//タップしたポジション
				int my_character_id = characters.get(position).my_character_id;

				activity.showCharaImage(characters.get(position).my_character_id);

				Log.v(tag, "my_character_id:" + characters.get(position).my_character_id + " " + "my_character_type:" + characters.get(position).my_character_type + " " + "my_character_name:" + characters.get(position).my_character_name);

				activity.getCharaSelectFragment().dismiss();

			}
		});

		return convertView;
	}

	/**
	 * Holder class holding view inflated from layout xml.
	 */
	class NameHolder
	{
		TextView nameView;
		ImageView imageView;
	}
}
